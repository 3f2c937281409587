package cn.org.bjca.java.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

import com.tencent.kona.crypto.CryptoUtils;
import com.tencent.kona.crypto.provider.SM3MessageDigest;
import com.tencent.kona.crypto.spec.SM2ParameterSpec;

/**
 * Incremental SM3 digest. After addId the data is hashed behind the SM2 Z value
 * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) of GB/T 32918.
 */
public class DigestUtil {

	private final MessageDigest sm3 = new SM3MessageDigest();

	/** Puts the Z value of the public key (x, y) and user ID in first; call before update. */
	public void addId(BigInteger x, BigInteger y, byte[] userId) {
		sm3.update((byte) (userId.length >> 5));
		sm3.update((byte) (userId.length << 3));
		sm3.update(userId);
		BigInteger[] values = { SM2ParameterSpec.CURVE.getA(), SM2ParameterSpec.CURVE.getB(),
				SM2ParameterSpec.GENERATOR.getAffineX(), SM2ParameterSpec.GENERATOR.getAffineY(), x, y };
		for (int i = 0; i < values.length; i++) {
			sm3.update(CryptoUtils.bigIntToBytes32(values[i]));
		}
		sm3.update(sm3.digest());
	}

	public void update(byte[] in, int off, int len) {
		sm3.update(in, off, len);
	}

	/** Writes the 32-byte digest at out[off] and starts anew. */
	public int doFinal(byte[] out, int off) {
		byte[] hash = sm3.digest();
		System.arraycopy(hash, 0, out, off, hash.length);
		return hash.length;
	}
}
