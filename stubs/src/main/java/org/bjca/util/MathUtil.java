// Stand-in for the maker's math helper (see README).
package org.bjca.util;

import java.util.Arrays;

import org.bjca.crypto.digests.SHA256Digest;

public class MathUtil {

	/** The big-endian int of the 4 bytes of b at off. */
	public static int byte2int(byte[] b, int off) {
		return ByteArrayUtil.getFirstIntFromByteArray(b, off);
	}

	/** A 24-byte 3DES key: the first 24 bytes of SHA-256(seed || pubKey). */
	public static byte[] conversionKey(byte[] seed, byte[] pubKey) {
		SHA256Digest digest = new SHA256Digest();
		digest.update(seed, 0, seed.length);
		digest.update(pubKey, 0, pubKey.length);
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return Arrays.copyOf(out, 24);
	}
}
