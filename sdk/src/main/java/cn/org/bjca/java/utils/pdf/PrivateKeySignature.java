package cn.org.bjca.java.utils.pdf;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs with a private key through the JCA.
 */
public class PrivateKeySignature implements ExternalSignature {

	private final PrivateKey key;
	private final String hashAlgorithm;
	private final String provider;

	/**
	 * @param hashAlgorithm "SHA-1" or "SHA-256"
	 * @param provider the JCA provider's name, or null for the default ones
	 */
	public PrivateKeySignature(PrivateKey key, String hashAlgorithm, String provider) {
		this.key = key;
		this.hashAlgorithm = hashAlgorithm;
		this.provider = provider;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public String getEncryptionAlgorithm() {
		return key.getAlgorithm();
	}

	public byte[] sign(byte[] message) throws GeneralSecurityException {
		String algorithm = hashAlgorithm.replace("-", "") + "with" + getEncryptionAlgorithm();
		Signature sig = provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
		sig.initSign(key);
		sig.update(message);
		return sig.sign();
	}
}
