package cn.org.bjca.java.utils.pdf;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Message digests from BouncyCastle, whether or not its provider is installed.
 */
public class BouncyCastleDigest implements ExternalDigest {

	private static final Provider BC = new BouncyCastleProvider();

	public MessageDigest getMessageDigest(String hashAlgorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(hashAlgorithm, BC);
	}
}
