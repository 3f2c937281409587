// Stand-in for the maker's RSA signer (see README): PKCS#1 v1.5 over a digest given by update()
// (the input is the hash, not the message), on the relocated RSA engine.
package org.bjca.crypto.signers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.bjca.asn1.DERNull;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.nist.NISTObjectIdentifiers;
import org.bjca.asn1.oiw.OIWObjectIdentifiers;
import org.bjca.asn1.x509.AlgorithmIdentifier;
import org.bjca.asn1.x509.DigestInfo;
import org.bjca.crypto.CipherParameters;
import org.bjca.crypto.CryptoException;
import org.bjca.crypto.DataLengthException;
import org.bjca.crypto.Digest;
import org.bjca.crypto.digests.SHA1Digest;
import org.bjca.crypto.encodings.PKCS1Encoding;
import org.bjca.crypto.engines.RSABlindedEngine;

public class BJCASigner {

	private final AlgorithmIdentifier algId;
	private final PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
	private final ByteArrayOutputStream hash = new ByteArrayOutputStream();

	/** Signs SHA-1 digests. */
	public BJCASigner() {
		this(new SHA1Digest());
	}

	/** Signs digests of the given digest's algorithm (SHA-1 or SHA-256). */
	public BJCASigner(Digest digest) {
		algId = new AlgorithmIdentifier(oid(digest.getAlgorithmName()), DERNull.INSTANCE);
	}

	/** A private key to sign, a public key to verify. */
	public void init(boolean forSigning, CipherParameters key) {
		rsa.init(forSigning, key);
		hash.reset();
	}

	public void update(byte[] in, int off, int len) {
		hash.write(in, off, len);
	}

	public byte[] generateSignature() throws CryptoException, DataLengthException {
		byte[] info = digestInfo();
		return rsa.processBlock(info, 0, info.length);
	}

	public boolean verifySignature(byte[] sig) {
		try {
			return Arrays.equals(rsa.processBlock(sig, 0, sig.length), digestInfo());
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] digestInfo() {
		return new DigestInfo(algId, hash.toByteArray()).getDEREncoded();
	}

	private static DERObjectIdentifier oid(String name) {
		if (name.equals("SHA-256")) {
			return NISTObjectIdentifiers.id_sha256;
		}
		if (name.equals("SHA-1")) {
			return OIWObjectIdentifiers.idSHA1;
		}
		throw new IllegalArgumentException("no DigestInfo for " + name);
	}
}
