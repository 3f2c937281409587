/*
 * Exercises a security engine from a console main: it sets a root path, obtains a named engine
 * instance, and then makes and checks an attached PKCS#7 signature over "hello". It also makes a
 * detached signature and a timestamp over the same text, reads information from a fixed Base64
 * PKCS#7 value, and prints each result. Two static helpers each build a Triple-DES CBC cipher with
 * PKCS5 padding and a fixed IV, encrypt a fixed five-byte block, and return the ciphertext as
 * Base64. main calls neither helper.
 */
package test;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.FileUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class testP7 {

	public static void main(String[] args) {
		try {
			
			FileUtil cf = new FileUtil("");
			
			// The root path is set on the class before getInstance is called, and every later step
			// goes through the one instance sed.
			SecurityEngineDeal.setRootPath("D:\\2016年工作相关\\BJCASVS证书\\BJCAROOT");
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("BJCADevice");
			
			String normalP7 = sed.signDataPkcs7("hello");
			// Verifies the signature just produced, so the printed boolean reports the sign/verify
			// round trip on the same engine.
			boolean verified = sed.verifySignedDataPkcs7(normalP7);
			System.out.println(verified);
			System.out.println(normalP7);
			
			// Unlike the attached call above, this one takes bytes; getBytes uses the platform
			// default charset, which yields five bytes for this ASCII text in the usual charsets.
			String noOrignalData = sed.signDataPkcs7_detach("hello".getBytes());
			System.out.println(noOrignalData);
			
			String ts = sed.createTSByOriginalData("hello".getBytes());
			System.out.println(ts);
			
			String p7 = "MIIFwAYKKoEcz1UGAQQCAqCCBbAwggWsAgEBMQwwCgYIKoEcz1UBgxEwggKKBgoqgRzPVQYBBAIBoIICegSCAnY8P3htbCB2ZXWqyN2gPUArHpMzHYJsF08haZ5kVUIWECDsEAG/GxyZQLg+NMKCTJ7UGLJzCxqIoNM4Wq3huRL7hCF+GIE0C8AdJALpz2FxZJzrMP05N2CmAJN8gFK+CZE3C2WvtaIMtJTbFilVrK3tL3VjwRQ+PgWsChMaIGVcKzCqLMo9Q3DtoSERsVZdvL25SJM6NTM5sIS+NWkyTLF8LLU4oTC+QDLgkMWzqqrGf1VpKaNePMI9RdhsM73agDYomNPhFCL+KJGhwuaulY7kCkAySUspZsJkVVSrQDPeULR2LRldT2LbuJHcId7+VCEgxRStz0LLaDSmYkQnsSEswNWna9EojGE2XXH1GL6DGSD0FGY4CAvgPV24Q2JPKU5IKUSxAiaCTDllAe8lmB85LAFrMG7dl5RddRz+P7QqbTQgYnApav7le3sxbS8lJN8pAPGbVHGIZNCAYNTvIMJoTNd1AL52lVW4F1XhnyvwOn2NPSPvFfwAwTF2wXE+LWsaKhZuEUZ2Q2N9QHM4ai14FLNdqjtYcy4FHlKdWzQgXIGoBxieRC03ScpkAUwrKgOmSZM4QJRbLKDnXgXrKU6LaUMpiS1gMkoAn7d+0ePp8s1e7wNX08MI7s0W2flLDBWx5oZi6i2k9hQy8umX1qKX75AARXcVtFbWifapopj6uchHheocp+zQw+tqpJW3qrU7s+PPjBqmnwoabbkrh8Bpit4pnVTcvVT8I77sJq66MTRyCoI9oD4+SFncTBZhFdA5tT3+TCWaiUNKmZH1cLD+QDliOLRuGSa6K5FjlFXHiUC8yJS+WV7MCEmkHa7csA47Y0BVKJ8nfdSaDOEOLEPMGhPgYtXOZaTEJ9ovB3cjmrVdJNIMNtTnl6WAu1OGLQJoKPgbYWUCUCYOGbABAaVHMMpLM9GTLlrIN3cXVZIcXXOQDaFDXYCYNDLLCKAALSJYQO0UPXY8DLNeFGZhOUhaO4yIIEBrDCLmZTQpQFxtT7tdqdYkOqRXPzSETXPRJjAYLD6aTJMNBASXXDATEStCGdDtFUQAY4KDLeai2I+o0C9W72j70A0m9J+e7pJw128t68VM7sje5D+bGMYsDrMIHVYGDSgpm32qnQGjdzsgvaBqDiYHXuPIYLiEMpebFBBkMYInBsF4HUK2VVW3AZH9DVpEA8BOWsup0Klr2Gx68W+z5Qjn3T+p9jEg4pyL3apn022q11OK7elW7HkU8XUo9Ti36XTx9N+9UGinQpLVUeGAjb3LLDYKUmNpg4OHpo9WZhAZ+mWylya+uTMQoqMTQ6B8O3IEMnyz3IisGibyWA7Z17Fji0CHlkkv4AvZeh4sE0TlIxlku1Oj+0UJMhnb1iVC4lN+SStjGgJZAF8pZDyrXtORtRn8Vh9i+rEO5fGRUFiPy+mG/nTpZEEXUF9LYVVXWIFsKnq5VWdmvpeillPvU58t1HKgNNgIQ7PmQcMDYsOJ3EQdZhQILB1RPaQuMEGyURIphaifeWWdCo6nWPDqHTtfLvJkLhBuU5AppQWoR4SsGEhAEGjPPD2WBXW8WZZXXlEnTZCbA3BznqcO15HgpXRQTR7pK33CBj5KPqvNw64E0ev7G4uFNKZLVa+nx4fxR7ihxHN6x5PTkI8mpqj1sEUD8+1+Vvq8CBPaUNNkEePCHJruNABIFZbJN9CAUsTPI86hUmVSYjUONOrWLHVKJNJQMIKhSiLPQZCJUSrTQAwUZeJBHEKZS3jkR0nqrcWvLdYMMuQdj4SKwgXeGuHFKrHce6SAmf0FDPJsDJZxxNGEW/hgRF/aqWpm+DlZmYX0WnbBVDl37welQc3SJIuPBBKrJ6249HMTJUBntVS8Dx7UnRALpE/XXbt8nTtQ/IaE";
			// Reads the fixed value above rather than normalP7, so its output does not depend on
			// the signatures made earlier.
			String signDataInfo = sed.getP7SignDataInfo(p7, 1);
				System.out.println(signDataInfo);
				
		} catch (Exception e) {
			// All steps share one try, so the first exception skips every later step; the trace is
			// printed and main returns normally.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * bKey must hold at least 24 bytes, or DESedeKeySpec throws InvalidKeyException; only its
	 * first 24 bytes form the key. The plaintext and IV are fixed, so the key is the only input
	 * that changes the result.
	 */
	static String encrypt(byte[] bKey) throws Exception
	   {
		Base64Util base64U = new Base64Util("");

        byte[] iv = new byte[8];
         
           for (int i = 0; i < iv.length; i++) {
           	// Each IV byte is 2+i, so the IV is 2,3,4,...,9. decrypt builds the same IV with an
           	// identical loop.
           	iv[i]=(byte) (2+i);
           	
           }
           byte[] plainText = new byte[] {0x01,0x02,0x03,0x04,0x05};
          
           SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
           DESedeKeySpec keyspec = new DESedeKeySpec(bKey);
           SecretKey deskey =keyfactory.generateSecret(keyspec);
           
           Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
           IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE,deskey,ivPara);

            // PKCS5 padding adds three bytes to the five-byte block to make one 8-byte block, so
            // doFinal returns 8 bytes, which Base64-encode to 12 characters.
            byte[] data = cpher.doFinal(plainText);
            
            String ss = base64U.BJS_EncodeBase64(data);
            
            return ss;
	   }

	
	
	/**
	 * Obtains a second engine instance under a different name to supply the key. It then repeats
	 * encrypt's cipher setup on the same fixed block and returns the Base64 result.
	 */
	static String decrypt(String enData) throws Exception
	   {	
		SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SVSDefault");
		Base64Util base64U = new Base64Util("");

        byte[] iv = new byte[8];
         
           for (int i = 0; i < iv.length; i++) {
           	iv[i]=(byte) (2+i);
           	
           }
           byte[] plainText = new byte[] {0x01,0x02,0x03,0x04,0x05};
          
		// The argument is only Base64-decoded into y; the cipher below works on plainText.
		byte[] y=base64U.BJS_DecodeBase64(enData);
		
		// 随机生成的3DES密钥
		String bKey = sed2.genRandom(16);
		
		System.out.println("KEY == " + bKey);
          
           SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
           // bKey.getBytes() uses the default charset; the resulting array must reach 24 bytes, or
           // DESedeKeySpec throws InvalidKeyException.
           DESedeKeySpec keyspec = new DESedeKeySpec(bKey.getBytes());
           SecretKey deskey =keyfactory.generateSecret(keyspec);
           
           Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
           IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE,deskey,ivPara);

            byte[] data = cpher.doFinal(plainText);
            
            String ss = base64U.BJS_EncodeBase64(data);
            
            return ss;
	   }
   

}
