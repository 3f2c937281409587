// Stand-in for the maker's software algorithm singleton (see README). Despite its name the
// project calls it only for RSA: it signs a digest as the card does.
package org.bjca.sm2soft;

import com.sansec.device.local.Card;

public class SM2Algorithm {

	private static final SM2Algorithm INSTANCE = new SM2Algorithm();

	public static SM2Algorithm getInstance() {
		return INSTANCE;
	}

	/** mode 1 = SHA-1, 2 = SHA-256 digest; a 4-byte return code (0 = success), then the signature. */
	public byte[] externalSign(int mode, byte[] hash, byte[] privateKeyByte) {
		return Card.getInstance().externalSign(mode, hash, privateKeyByte);
	}
}
