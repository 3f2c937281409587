package cn.org.bjca.java.utils.pdf;

import java.security.GeneralSecurityException;

/**
 * Gets RFC 3161 time-stamp tokens from a time-stamp authority.
 */
public interface TSAClient {

	/** The digest name of the message imprints the client sends, e.g. "SHA-256". */
	String getDigestAlgorithm();

	/** The DER time-stamp token for a message imprint made with that digest. */
	byte[] getTimeStampToken(byte[] imprint) throws GeneralSecurityException;
}
