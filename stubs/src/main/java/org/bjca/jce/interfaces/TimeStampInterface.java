// Stand-in for the maker's time-stamp token view (see README).
package org.bjca.jce.interfaces;

public interface TimeStampInterface {

	/** The token's time; its first 14 characters are yyyyMMddHHmmss in GMT. */
	byte[] getTimeByte();

	byte[] getOriginalHashByte();

	/** The DER signing certificate, or null when the token carries none. */
	byte[] getSignCertByte();

	String getSerialNumber();
}
