package cn.org.bjca.java.utils.pdf;

import java.security.GeneralSecurityException;

/**
 * Makes the signature of a PdfPKCS7 outside of it.
 */
public interface ExternalSignature {

	/** The digest name, e.g. "SHA-256". */
	String getHashAlgorithm();

	/** The key algorithm, e.g. "RSA". */
	String getEncryptionAlgorithm();

	/** Hashes message with the digest above and signs it. */
	byte[] sign(byte[] message) throws GeneralSecurityException;
}
