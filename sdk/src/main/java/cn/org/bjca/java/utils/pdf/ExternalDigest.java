package cn.org.bjca.java.utils.pdf;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives the message digests PdfPKCS7 needs.
 */
public interface ExternalDigest {

	/** A digest by JCA name ("SHA-256") or OID. */
	MessageDigest getMessageDigest(String hashAlgorithm) throws NoSuchAlgorithmException;
}
