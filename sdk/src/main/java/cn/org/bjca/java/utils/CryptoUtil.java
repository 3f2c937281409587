/*
 * Symmetric encryption and decryption helpers: DES and 3DES go through the JCE SecretKeyFactory
 * and Cipher, SM1 goes to a hardware card through Card, and SM4 goes to the software SM4Crypto
 * class. Each method builds its key and cipher afresh on every call, so instances share no cipher
 * state, only the application name from SuperUtil that the logging uses. Byte-array methods return
 * the result or null on a failure inside their try, and stream methods copy through a
 * CipherInputStream and return true or false. The DES-ECB byte methods exchange ciphertext as
 * Base64 text. Each encrypt method has a decrypt partner, and a round trip needs the same
 * algorithm, mode, padding, key and IV on both sides.
 */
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

import org.bjca.sm4soft.crypto.SM4Crypto;
import org.bjca.util.MathUtil;

public class CryptoUtil extends SuperUtil {
	public CryptoUtil(String applicationName) {
		super(applicationName);
	}

	/**
	 * Encrypts with single DES in ECB mode with PKCS#5 padding and returns the ciphertext as
	 * Base64 text, the form decryptData_des_ecb expects. Any failure inside the try is logged and
	 * yields null. Padding rounds the length up to the next multiple of 8, so 5 input bytes give 8
	 * cipher bytes, and 8 input bytes give 16.
	 */
	public String encryptData_des_ecb(long ALGID, long cryptoMode, byte[] key,
			byte[] iv, byte[] toBeEncryptedBlob) throws Base64Exception,
			EncryptDataException {

		Base64Util base64Util = new Base64Util(applicationName);
		try {
			// 生成DES密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			// DESKeySpec takes the first 8 bytes of key. A key shorter than 8 bytes makes it
			// throw, and the catch turns that into null.
			DESKeySpec keyspec = new DESKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			// 加密
			Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cpher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(toBeEncryptedBlob);
			String outData = base64Util.BJS_EncodeBase64(data);
			return outData;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption ,des_ecb", e);
			debuglog("Exception in symmetric encryption ,des_ecb");
			return null;
		}
	}

	/**
	 * Streams DES-ECB-PKCS#5 encryption from inputStream to outData and writes the raw cipher
	 * bytes, not Base64. It returns true on success, or false after logging any exception.
	 */
	public boolean encryptData_des_ecb(long ALGID, long cryptoMode, byte[] key,
			byte[] iv, InputStream inputStream, OutputStream outData)throws Base64Exception,
			EncryptDataException {
		
		Base64Util base64Util = new Base64Util(applicationName);
		// The try-with-resources header closes both caller streams on every exit, so the caller
		// cannot use them afterwards.
		try (inputStream; outData) {
			// 生成DES密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			DESKeySpec keyspec = new DESKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cpher.init(Cipher.ENCRYPT_MODE, deskey);
			
			// CipherInputStream encrypts as it is read and finishes the cipher, adding the padding
			// block, only once the source reaches end of stream. That is why the loop runs until
			// read returns -1.
			CipherInputStream cis = new CipherInputStream(inputStream, cpher);
			// The copy buffer is 131072 bytes (128 KiB). A read may return fewer bytes, so only
			// len bytes are written each time.
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			
			while(true) {
				int len = cis.read(inBytes);
				if(len == -1)
					break;
				outData.write(inBytes, 0, len);
			}
			inputStream.close();
			cis.close();
			outData.close();
			return true;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption ,des_ecb", e);
			debuglog("Exception in symmetric encryption ,des_ecb");
			return false;
		}
	}
	
	/**
	 * Reverses encryptData_des_ecb: it decodes the Base64 text, then decrypts with DES-ECB-PKCS#5
	 * and strips the padding. A wrong key or damaged data makes doFinal throw, which yields null.
	 */
	public byte[] decryptData_des_ecb(long ALGID, long cryptoMode, byte[] key,
			byte[] iv, String beDecryptedBlob) throws DecryptDataException,
			Base64Exception {

		Base64Util base64Util = new Base64Util(applicationName);
		// Decoding runs before the try, so an exception it throws leaves the method instead of
		// becoming a null return.
		byte[] inDataByte = base64Util.BJS_DecodeBase64(beDecryptedBlob);

		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			DESKeySpec keyspec = new DESKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cpher.init(Cipher.DECRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(inDataByte);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric decryption,des_ecb", e);
			debuglog("Exception in symmetric decryption,des_ecb");
			return null;
		}
	}

	/**
	 * 3DES (DESede) in CBC mode with PKCS#5 padding. The iv must be 8 bytes, the cipher block
	 * size, or init throws and null is returned.
	 */
	public byte[] encryptData_3des_cbc(byte[] key, byte[] iv, byte[] inData) {
		// Only a non-null key whose length is not 24 is rejected here. A null key passes this
		// check, then DESedeKeySpec throws, and the catch turns that into null.
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return null;
		}

		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			// des加密
			Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			IvParameterSpec ivPara = new IvParameterSpec(iv);
			cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption,3des_cbc", e);
			debuglog("Exception in symmetric encryption,3des_cbc");
			return null;
		}
	}

	/**
	 * Same as encryptData_3des_cbc but without padding and without the 24-byte check. The inData
	 * length must be a multiple of 8, so 16 bytes in give 16 bytes out; other lengths make doFinal
	 * throw and give null. DESedeKeySpec needs at least 24 key bytes and uses the first 24.
	 */
	public byte[] encryptData_3des_cbc_nopadding(byte[] key, byte[] iv,
			byte[] inData) {
		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			// des加密
			Cipher cpher = Cipher.getInstance("DESede/CBC/Nopadding");
			IvParameterSpec ivPara = new IvParameterSpec(iv);
			cpher.init(Cipher.ENCRYPT_MODE, deskey, ivPara);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption,3des_cbc", e);
			debuglog("Exception in symmetric encryption,3des_cbc");
			return null;
		}
	}

	/**
	 * Decrypts what encryptData_3des_cbc produced and needs the same key and iv. A padding
	 * mismatch makes doFinal throw, which gives null.
	 */
	public byte[] decryptData_3des_cbc(byte[] key, byte[] iv, byte[] inData) {
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return null;
		}
		try {

			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			IvParameterSpec ivpara = new IvParameterSpec(iv);
			cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception symmetric decryption,3des_cbc", e);
			debuglog("Exception symmetric decryption,3des_cbc");
			return null;
		}
	}

	/**
	 * Unpadded counterpart of decryptData_3des_cbc. The output length equals the input length,
	 * which must be a multiple of 8.
	 */
	public byte[] decryptData_3des_cbc_nopadding(byte[] key, byte[] iv,
			byte[] inData) {
		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DESede/CBC/Nopadding");
			IvParameterSpec ivpara = new IvParameterSpec(iv);
			cpher.init(Cipher.DECRYPT_MODE, deskey, ivpara);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception symmetric decryption,3des_cbc", e);
			debuglog("Exception symmetric decryption,3des_cbc");
			return null;
		}
	}

	/**
	 * 3DES in ECB mode with PKCS#5 padding and no IV. Identical 8-byte plaintext blocks give
	 * identical cipher blocks.
	 */
	public byte[] encryptData_3des_ecb(byte[] key, byte[] inData) {
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return null;
		}
		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			// des加密
			Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cpher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption,3des_ecb", e);
			debuglog("Exception in symmetric encryption,3des_ecb");
			return null;
		}
	}

	/**
	 * Unpadded 3DES-ECB. The inData length must be a multiple of 8, or null is returned.
	 */
	public byte[] encryptData_3des_ecb_noPadding(byte[] key, byte[] inData) {

		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			// des加密
			Cipher cpher = Cipher.getInstance("DESede/ECB/Nopadding");
			cpher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption,3des_ecb", e);
			debuglog("Exception in symmetric encryption,3des_ecb");
			return null;
		}
	}

	/**
	 * Streaming form of encryptData_3des_ecb, called by FileUtil.BJS_SymmEncFile. It uses the same
	 * buffering and stream closing as the DES stream method. It returns true on success and false
	 * on a bad key length or any exception.
	 */
	public boolean encryptData_3des_ecb(byte[] key, InputStream inputStream,
			OutputStream outData) throws EncryptDataException {
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return false;
		}
		try (inputStream; outData) {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			
			// des加密
			Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cpher.init(Cipher.ENCRYPT_MODE, deskey);
			// Encryption happens inside cis.read. The final padded block appears only after the
			// source is exhausted.
			CipherInputStream cis = new CipherInputStream(inputStream, cpher);
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			
			while(true) {
				int len = cis.read(inBytes);
				if(len == -1)
					break;
				outData.write(inBytes, 0, len);
			}
			inputStream.close();
			cis.close();
			outData.close();
			return true;
		} catch (Exception e) {
			errorlog("Exception in symmetric encryption ,des_ecb", e);
			debuglog("Exception in symmetric encryption ,des_ecb");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streaming inverse of the 3DES-ECB stream encryption, called by FileUtil.BJS_SymmDecFile. The
	 * padding is removed when the end of the ciphertext stream is reached.
	 */
	public boolean decryptData_3des_ecb(byte[] key, InputStream inputStream,
			OutputStream outData) throws IOException {
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return false;
		}
		try (inputStream; outData) {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			
			// des解密
			Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cpher.init(Cipher.DECRYPT_MODE, deskey);
			CipherInputStream cis = new CipherInputStream(inputStream, cpher);
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			
			while(true) {
				int len = cis.read(inBytes);
				if(len == -1)
					break;
				outData.write(inBytes, 0, len);
			}
			inputStream.close();
			cis.close();
			outData.close();
			return true;
			
		} catch (Exception e) {
			errorlog("Exception in symmetric decryption,3des_ecb", e);
			debuglog("Exception in symmetric decryption,3des_ecb");
			return false;
		}
	}

	/**
	 * Byte-array inverse of encryptData_3des_ecb. It returns null on a key length other than 24,
	 * on a wrong key, or on bad padding.
	 */
	public byte[] decryptData_3des_ecb(byte[] key, byte[] inData) {
		if (key != null && key.length != 24) {
			errorlog("the length of key must be 24");
			debuglog("the length of key must be 24");
			return null;
		}

		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cpher.init(Cipher.DECRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric decryption,3des_ecb", e);
			debuglog("Exception in symmetric decryption,3des_ecb");
			return null;
		}
	}

	/**
	 * Inverse of encryptData_3des_ecb_noPadding. No padding is removed, so the output length
	 * equals the input length.
	 */
	public byte[] decryptData_3des_ecb_noPadding(byte[] key, byte[] inData) {

		try {
			// 生成des密钥
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			DESedeKeySpec keyspec = new DESedeKeySpec(key);
			SecretKey deskey = keyfactory.generateSecret(keyspec);
			Cipher cpher = Cipher.getInstance("DESede/ECB/Nopadding");
			cpher.init(Cipher.DECRYPT_MODE, deskey);
			byte[] data = cpher.doFinal(inData);
			return data;
		} catch (Exception e) {
			errorlog("Exception in symmetric decryption,3des_ecb", e);
			debuglog("Exception in symmetric decryption,3des_ecb");
			return null;
		}
	}

	/**
	 * Encrypts on the SM1 card reached through the Card singleton. The card's reply is a 4-byte
	 * return code followed by the ciphertext. A nonzero code gives null. With code 0 and a 20-byte
	 * reply, the 16 bytes after the code are returned.
	 */
	public byte[] encryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData) {
		byte[] enData = null;
		Card sanweiCard = Card.getInstance();
		// 4097: SM1 ECB with PKCS5 padding
		byte[] outAllDataByte = sanweiCard.encrypt(4097,
				true, key, null, inData);
		// the first 4 bytes hold the return code
		int rv = MathUtil.byte2int(outAllDataByte, 0);
		if (rv != 0)
			return null;
		enData = new byte[outAllDataByte.length - 4];
		System.arraycopy(outAllDataByte, 4, enData, 0, enData.length);
		return enData;
	}

	/**
	 * Mirror of encryptData_sm1_ecb_pkcs5 that uses the card's decrypt with the same code 4097 and
	 * the same key. The reply has the same layout, and a nonzero code gives null.
	 */
	public byte[] decryptData_sm1_ecb_pkcs5(byte[] key, byte[] inData) {
		byte[] outData = null;
		Card sanweiCard = Card.getInstance();
		// 4097: SM1 ECB with PKCS5 padding
		byte[] outAllDataByte = sanweiCard.decrypt(4097,
				true, key, null, inData);
		// the first 4 bytes hold the return code
		int rv = MathUtil.byte2int(outAllDataByte, 0);
		if (rv != 0)
			return null;
		outData = new byte[outAllDataByte.length - 4];
		System.arraycopy(outAllDataByte, 4, outData, 0, outData.length);
		return outData;
	}

	/**
	 * Manual round trip: decodes a fixed Base64 key, encrypts the bytes of "hello" with SM1 on the
	 * card, decrypts them and prints the text. Any exception is swallowed silently.
	 */
	public static void main(String[] arg) {
		try {
			Base64Util base64 = new Base64Util("");
			CryptoUtil cryU = new CryptoUtil("");
			new NumberUtil("");
			String ran = "07ZsOw7xHpkD6LNQij7CRQ==";
			byte[] key = base64.BJS_DecodeBase64(ran);

			byte[] enData = cryU.encryptData_sm1_ecb_pkcs5(key,
					"hello".getBytes());
			byte[] outData = cryU.decryptData_sm1_ecb_pkcs5(key, enData);
			System.out.println(new String(outData));
		} catch (Exception e) {

		}
	}
	
	/**
	 * SM4 in CBC mode with PKCS#5 padding through SM4Crypto. A non-null key must be 16 bytes, and
	 * any exception from SM4Crypto becomes null.
	 */
	public byte[] encryptData_sm4_cbc(byte[] key, byte[] iv, byte[] inData) {
		if (key != null && key.length != 16) {
			errorlog("the length of key must be 16");
			debuglog("the length of key must be 16");
			return null;
		}
		try{
			SM4Crypto sm4C = new SM4Crypto();
			// 2: CBC mode
			byte[] encdata = sm4C.encrypt_pkcs5(2, key, iv, inData);
			return encdata;
		}catch (Exception e) {
			errorlog("Exception in symmetric encryption,sm4_cbc", e);
			debuglog("Exception in symmetric encryption,sm4_cbc");
			return null;
		}
	}
	
	/**
	 * Unpadded SM4-CBC through SM4Crypto.encrypt with the same mode code 2. It has no key length
	 * check, and any exception from SM4Crypto becomes null.
	 */
	public byte[] encryptData_sm4_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {
		try{
			SM4Crypto sm4C = new SM4Crypto();
			byte[] encdata = sm4C.encrypt(2, key, iv, inData);
			return encdata;
		}catch (Exception e) {
			errorlog("Exception in symmetric encryption,sm4_cbc", e);
			debuglog("Exception in symmetric encryption,sm4_cbc");
			return null;
		}
	}

	/**
	 * Inverse of encryptData_sm4_cbc and needs the same key and iv. It rejects a non-null key
	 * whose length is not 16 and returns null on any exception.
	 */
	public byte[] decryptData_sm4_cbc(byte[] key, byte[] iv, byte[] inData) {
		if (key != null && key.length != 16) {
			errorlog("the length of key must be 16");
			debuglog("the length of key must be 16");
			return null;
		}
		
		try{
			SM4Crypto sm4C = new SM4Crypto();
			byte[] originalData = sm4C.decrypt_pkcs5(2, key, iv, inData);
			return originalData;
		}catch (Exception e) {
			errorlog("Exception symmetric decryption,sm4_cbc", e);
			debuglog("Exception symmetric decryption,sm4_cbc");
			return null;
		}
	}
	
	/**
	 * Inverse of encryptData_sm4_cbc_nopadding. It strips no padding and checks no key length.
	 */
	public byte[] decryptData_sm4_cbc_nopadding(byte[] key, byte[] iv, byte[] inData) {
		
		try{
			SM4Crypto sm4C = new SM4Crypto();
			byte[] originalData = sm4C.decrypt(2, key, iv, inData);
			return originalData;
		}catch (Exception e) {
			errorlog("Exception symmetric decryption,sm4_cbc", e);
			debuglog("Exception symmetric decryption,sm4_cbc");
			return null;
		}
	}
}
