// Stand-in for the maker's SM4 cipher (see README), on kona-crypto: mode 1 = ECB, 2 = CBC.
package org.bjca.sm4soft.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.tencent.kona.crypto.KonaCryptoProvider;

public class SM4Crypto {

	private static final Provider KONA = new KonaCryptoProvider();

	/** No padding: data is a multiple of 16 bytes. */
	public byte[] encrypt(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, mode, "NoPadding", key, iv, data);
	}

	public byte[] decrypt(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, mode, "NoPadding", key, iv, data);
	}

	/** PKCS#5 padding (kona names it PKCS7Padding; the same for 16-byte blocks). */
	public byte[] encrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, mode, "PKCS7Padding", key, iv, data);
	}

	public byte[] decrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, mode, "PKCS7Padding", key, iv, data);
	}

	private static byte[] crypt(int op, int mode, String padding, byte[] key, byte[] iv, byte[] data)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance((mode == 2 ? "SM4/CBC/" : "SM4/ECB/") + padding, KONA);
		if (mode == 2) {
			cipher.init(op, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
		} else {
			cipher.init(op, new SecretKeySpec(key, "SM4"));
		}
		return cipher.doFinal(data);
	}
}
