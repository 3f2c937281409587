// Stand-in for the maker's byte array helper (see README).
package org.bjca.util;

import java.nio.ByteBuffer;

public class ByteArrayUtil {

	/** The big-endian int of the first 4 bytes of b. */
	public static int byteToInt(byte[] b) {
		return getFirstIntFromByteArray(b, 0);
	}

	/** The big-endian int of the 4 bytes of b at off (e.g. a card's return code). */
	public static int getFirstIntFromByteArray(byte[] b, int off) {
		return ByteBuffer.wrap(b, off, 4).getInt();
	}
}
