package cn.org.bjca.java.utils;

import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the Java engine: whole-file read and write, and symmetric file encryption.
 * The algorithm code 102 is 3DES-ECB with PKCS#5 padding, the only one the callers pass.
 */
public class FileUtil extends cn.org.bjca.utils.FileUtil {

	public FileUtil(String appName) {
		super(appName);
	}

	public boolean BJS_SymmEncFile(String inFile, String outFile, byte[] key,
			long encryptMethod, long cryptoMode) throws EncryptDataException {
		if (encryptMethod != 102L) {
			return false;
		}
		try (FileInputStream in = new FileInputStream(inFile); FileOutputStream out = new FileOutputStream(outFile)) {
			return new CryptoUtil(applicationName).encryptData_3des_ecb(key, in, out);
		} catch (IOException e) {
			throw new EncryptDataException(e.getMessage(), e);
		}
	}

	public boolean BJS_SymmDecFile(String inFile, String outFile, byte[] key,
			long encryptMethod, long cryptoMode) throws DecryptDataException {
		if (encryptMethod != 102L) {
			return false;
		}
		try (FileInputStream in = new FileInputStream(inFile); FileOutputStream out = new FileOutputStream(outFile)) {
			return new CryptoUtil(applicationName).decryptData_3des_ecb(key, in, out);
		} catch (IOException e) {
			throw new DecryptDataException(e.getMessage(), e);
		}
	}
}
