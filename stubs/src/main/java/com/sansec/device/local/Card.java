// Stand-in for the crypto card (see README), computing in software. SM1 is not published, so
// algorithm 4097 (SM1-ECB) is served by SM4-ECB, which has the same 128-bit block and key.
package com.sansec.device.local;

import java.nio.ByteBuffer;

import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.crypto.encodings.PKCS1Encoding;
import org.bjca.crypto.engines.RSABlindedEngine;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.util.PrivateKeyFactory;
import org.bjca.sm4soft.crypto.SM4Crypto;

/** Results of encrypt, decrypt and externalSign start with a 4-byte big-endian return code, 0 = success. */
public class Card {

	private static final Card INSTANCE = new Card();
	private static final int FAILED = -1;

	public static Card getInstance() {
		return INSTANCE;
	}

	/** SM4-ECB in place of algorithm 4097 (SM1-ECB), PKCS#5-padded when pad is set; iv is unused. */
	public byte[] encrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) {
		try {
			SM4Crypto sm4 = new SM4Crypto();
			return result(pad ? sm4.encrypt_pkcs5(1, key, null, data) : sm4.encrypt(1, key, null, data));
		} catch (Exception e) {
			return result(null);
		}
	}

	public byte[] decrypt(int alg, boolean pad, byte[] key, byte[] iv, byte[] data) {
		try {
			SM4Crypto sm4 = new SM4Crypto();
			return result(pad ? sm4.decrypt_pkcs5(1, key, null, data) : sm4.decrypt(1, key, null, data));
		} catch (Exception e) {
			return result(null);
		}
	}

	/**
	 * RSA PKCS#1 v1.5 signature of a digest with a PKCS#8 private key; the DigestInfo follows the
	 * digest's length (20 = SHA-1, 32 = SHA-256), whatever the mode.
	 */
	public byte[] externalSign(int mode, byte[] hash, byte[] privateKey) {
		try {
			RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) PrivateKeyFactory.createKey(privateKey);
			return result(new WrapCard().externalSign(key, hash, privateKey));
		} catch (Exception e) {
			return result(null);
		}
	}

	/** RSA PKCS#1 v1.5 encryption with a DER RSAPublicKey (n, e); the plain ciphertext, no return code. */
	public byte[] rsaExternalEncrypt(byte[] publicKey, byte[] data) {
		try {
			RSAPublicKeyStructure key = new RSAPublicKeyStructure((ASN1Sequence) ASN1Object.fromByteArray(publicKey));
			PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
			rsa.init(true, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
			return rsa.processBlock(data, 0, data.length);
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA encryption failed", e);
		}
	}

	/** The return code (0, or FAILED when data is null) followed by data. */
	private static byte[] result(byte[] data) {
		if (data == null) {
			return ByteBuffer.allocate(4).putInt(FAILED).array();
		}
		return ByteBuffer.allocate(4 + data.length).putInt(0).put(data).array();
	}
}
