package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import com.sansec.device.local.Card;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bjca.util.MathUtil;

public class CryptoUtil extends SuperUtil{
	/**
	* @description 构造方法初始化
	*/
	public CryptoUtil(String appName){
		super(appName);
	}
	
	/**
    * @description 使用DES加密算法进行加密（ECB模式）
    */
    public String encryptData_des_ecb(long ALGID,long cryptoMode,byte[] key,byte[] iv,byte[] toBeEncryptedBlob) throws Base64Exception,EncryptDataException{
        Base64Util base64Util = new Base64Util(applicationName);
		try{
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
        	//生成密钥
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //加密
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(toBeEncryptedBlob);
            String outData = base64Util.BJS_EncodeBase64(data);
            return outData;
        } catch(Exception e) {
        	errorlog("Exception in symmetric encryption ,des_ecb",e);
    		debuglog("Exception in symmetric encryption ,des_ecb");
            return null;
        }
    }
	
	/**
     * @description 使用DES加密算法进行流加密
     */
    public boolean encryptData_des_ecb(long ALGID,long cryptoMode,byte[] key,byte[] iv,InputStream inputStream,OutputStream outData) throws Base64Exception,EncryptDataException{
        new Base64Util(applicationName);
		try{
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
        	//生成密钥
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //加密
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            CipherInputStream cis = new CipherInputStream(inputStream, cpher);
            //设置块读取
            int blockSize = 0x20000;
			byte [] inBytes = new byte [blockSize];
			int len = 0;
			while(true){
				len = cis.read(inBytes);
				if(len ==-1){
					break;
				}
				
				outData.write(inBytes, 0, len);
			}
			
			inputStream.close();
			cis.close();
			outData.close();
			return true;
        } catch(Exception e) {
        	errorlog("Exception in symmetric encryption ,des_ecb",e);
    		debuglog("Exception in symmetric encryption ,des_ecb");
            return false;
        }
    }	

	/**
    * @description 使用DES解密算法进行解密（ECB模式）
    */
     public byte[] decryptData_des_ecb(long ALGID,long cryptoMode,byte[] key,byte[] iv,String beDecryptedBlob) throws DecryptDataException,Base64Exception{
         Base64Util base64Util = new Base64Util(applicationName);
         byte[] inDataByte = base64Util.BJS_DecodeBase64(beDecryptedBlob);
         try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
        	//生成密钥
            DESKeySpec keyspec = new DESKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //解密
            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inDataByte);
            return data;
         } catch (Exception e) {
        	 errorlog("Exception in symmetric decryption,des_ecb",e);
     		 debuglog("Exception in symmetric decryption,des_ecb");
             return null;
         }
     }
     
    /**
     * 使用3DES加密的CBC模式
     * @param byte[] key
     * @param byte[8] iv
     * @param byte[] inData
     * @return byte[]
     */
    public byte[] encryptData_3des_cbc(byte[] key,byte[] iv,byte[] inData)
    {
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            //生成密钥
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //加密
            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec ivPara = new IvParameterSpec(iv);
            cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
            byte[] data = cpher.doFinal(inData);
            return data;
         } catch (Exception e) {
        	 errorlog("Exception in symmetric encryption,3des_cbc",e); 
        	 debuglog("Exception in symmetric encryption,3des_cbc"); 
             return null;
         }
    }

    /**
     * 使用3DES 解密的CBC模式
     * @param byte[] key
     * @param byte[] iv
     * @param byte[] inData
     * @return byte[]
     */
    public byte[] decryptData_3des_cbc(byte[] key,byte[] iv,byte[] inData)
    {
        try {
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            //生成密钥
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //解密
            Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec ivpara = new IvParameterSpec(iv);
            cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
            byte[] data = cpher.doFinal(inData);
            return data;
         } catch (Exception e) {
        	errorlog("Exception symmetric decryption,3des_cbc",e);
    		debuglog("Exception symmetric decryption,3des_cbc");
            return null;
         }
    }


	/**
    * @description 使用3DES加密算法加密 ECB模式
    * @param byte[] key,密钥
    * @param byte[] inData,原文数据
    * @return byte[] 密文数据
    */
    public byte[] encryptData_3des_ecb(byte[] key,byte[] inData) throws Base64Exception{
     	try{
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        	//生成密钥
            DESedeKeySpec keyspec = new DESedeKeySpec(key);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
            //加密
            Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] data = cpher.doFinal(inData);
            return data;
         }catch (Exception e){
        	errorlog("Exception in symmetric encryption,3des_ecb",e); 
   		    debuglog("Exception in symmetric encryption,3des_ecb");   
            return null;
         }
    }
    
    /**
     * @description 使用3DES加密算法进行流加密
     */
     public boolean encryptData_3des_ecb(byte[] key,InputStream inputStream,OutputStream outData) throws EncryptDataException{
  		try{
             SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
         	//生成密钥
             DESedeKeySpec keyspec = new DESedeKeySpec(key);
             SecretKey deskey = keyfactory.generateSecret(keyspec);
             //加密
             Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
             cpher.init(Cipher.ENCRYPT_MODE, deskey);
             CipherInputStream cis = new CipherInputStream(inputStream, cpher);
             //设置块读取
             int blockSize = 0x20000;
 			 byte [] inBytes = new byte [blockSize];
 			 int len = 0;
 			 while(true){
 				len = cis.read(inBytes);
 				if(len ==-1){
 					break;
 				}
 				
 				outData.write(inBytes, 0, len);
 			 }
 			
 			 inputStream.close();
 			 cis.close();
 			 outData.close();
 			 return true;
         } catch(Exception e) {
	       	errorlog("Exception in symmetric encryption ,des_ecb",e);
	    		debuglog("Exception in symmetric encryption ,des_ecb");
	    		e.printStackTrace();
            return false;
         }
     }
     
     /**
      * @description 使用3DES解密算法进行流解密
      */     
     public boolean decryptData_3des_ecb(byte[] key,InputStream inputStream,OutputStream outData) throws IOException{
 		try{
                 SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
             	//生成密钥
                 DESedeKeySpec keyspec = new DESedeKeySpec(key);
                 SecretKey deskey = keyfactory.generateSecret(keyspec);
                 //解密
                 Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                 cpher.init(Cipher.DECRYPT_MODE, deskey);
                 CipherInputStream cis = new CipherInputStream(inputStream, cpher);
                 //设置块读取
                 int blockSize = 0x20000;
     			 byte [] inBytes = new byte [blockSize];
     			 int len = 0;
     			 while(true){
     				len = cis.read(inBytes);
     				if(len ==-1){
     					break;
     				}
     				
     				outData.write(inBytes, 0, len);
     			 }
     			
     			 inputStream.close();
     			 cis.close();
     			 outData.close();
     			 return true;
             } catch(Exception e) {
  	         errorlog("Exception in symmetric decryption,3des_ecb",e);
  	         debuglog("Exception in symmetric decryption,3des_ecb");
		     return false;
             }
         }
    /**
    * @description 使用3DES解密算法解密 ECB模式
    * @param byte[] key,密钥
    * @param byte[] inData,密文数据
    * @return byte[] 原文数据
    */
    public byte[] decryptData_3des_ecb(byte[] key,byte[] inData) throws Base64Exception
    {
               try {
                    SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
                	//生成密钥
                    DESedeKeySpec keyspec = new DESedeKeySpec(key);
                    SecretKey deskey = keyfactory.generateSecret(keyspec);
                    //解密
                    Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                    cpher.init(Cipher.DECRYPT_MODE, deskey);
                    byte[] data = cpher.doFinal(inData);
                     return data;
                   } catch (Exception e) {
               	 errorlog("Exception in symmetric decryption,3des_ecb",e);
            		 debuglog("Exception in symmetric decryption,3des_ecb");
                    return null;
            }
   }
    
    /*
	 * @Method encryptData_sm1_ecb_pkcs5 
	 * @Description 使用SM1,ECB算法加密,数据填充方式为PKCS5模式
	 */
	public byte[] encryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData){
		byte[] enData = null;
		Card sanweiCard = Card.getInstance();
		
		//4097: SM1 ECB 算法标识
		byte[] outAllDataByte = sanweiCard.encrypt(4097, true, key, null, inData);
		int rv = MathUtil.byte2int(outAllDataByte, 0);         
		if(rv != 0)
		{       	
			return null;
		}
		
		//处理密文结果,去掉前面四个字节的返回码
		enData = new byte[outAllDataByte.length - 4];
		System.arraycopy(outAllDataByte, 4, enData, 0, enData.length);
		
		return enData;
	}

	/*
	 * @Method decryptData_sm1_ecb_pkcs5 
	 * @Description 使用SM1,ECB算法解密,数据填充方式为PKCS5模式
	 */
	public byte[] decryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData){
		byte[] outData = null;
		Card sanweiCard = Card.getInstance();		
		
		//4097: SM1 ECB 算法标识
		byte[] outAllDataByte = sanweiCard.decrypt(4097, true, key, null, inData);
		int rv = MathUtil.byte2int(outAllDataByte, 0);       
		if(rv != 0)
		{       	
			return null;
		}
		
		//处理明文结果,必须去掉前面四个字节再返回
		outData = new byte[outAllDataByte.length - 4];
		System.arraycopy(outAllDataByte, 4, outData, 0, outData.length);
		
		return outData;
	}    
	
	
     public static void main(String arg[]){
    	 try{
    		 Base64Util base64 = new Base64Util("");
    		 CryptoUtil cryU = new CryptoUtil("");
    		 NumberUtil numU = new NumberUtil("");
    		 
    		 String ran = "07ZsOw7xHpkD6LNQij7CRQ==";
    		 byte[] key = base64.BJS_DecodeBase64(ran);
    		 
    		 byte[] enData = cryU.encryptData_sm1_ecb_pkcs5(key,"hello".getBytes());
    		 
    		 byte[] outData = cryU.decryptData_sm1_ecb_pkcs5(key,enData);
    		 System.out.println(new String(outData));
    	 }catch(Exception e){}
     }
}
