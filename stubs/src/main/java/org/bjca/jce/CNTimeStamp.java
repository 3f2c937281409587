// Stand-in for the maker's SM2 time stamp (see README): the RFC 3161 structures of TimeStamp with
// SM3 and SM3withSM2, signed and checked through WrapCard.
package org.bjca.jce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.jce.interfaces.TimeStampInterface;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.util.CollectionStore;

import com.sansec.device.local.WrapCard;

/**
 * Requests and tokens as in {@link TimeStamp}: the message imprint is SM3 (1.2.156.10197.1.401),
 * the SignedData digest SM3 and the signature SM3withSM2 (1.2.156.10197.1.501), a DER
 * SEQUENCE{r, s} over SM3(Z || signed attributes) with the default user ID.
 */
public class CNTimeStamp implements TimeStampInterface {

	private static final ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
	private static final AlgorithmIdentifier SM3_WITH_SM2 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
	private static final byte[] ID = "1234567812345678".getBytes();
	private static final WrapCard CARD = new WrapCard();

	/** For checking: SM3 through WrapCard, any other digest (SHA-1 of the certificate ID) from BouncyCastle. */
	private static final DigestCalculatorProvider DIGESTS = alg -> SM3.equals(alg.getAlgorithm()) ? new Sm3()
			: new BcDigestCalculatorProvider().get(alg);

	private X509CertificateStructure[] certs;
	private TimeStampReq request;
	private TimeStamp parsed;

	public CNTimeStamp() {
	}

	/** Prepares to issue tokens; certs[0] is the signing certificate. */
	public CNTimeStamp(X509CertificateStructure[] certs) {
		this.certs = certs;
	}

	/** Reads a DER time-stamp token. */
	public CNTimeStamp(byte[] token) throws IOException, CMSException, TSPException {
		parsed = new TimeStamp(token);
	}

	/** A request for an SM3 hash. */
	public byte[] createRequest(byte[] hash, boolean attachCert) throws IOException {
		return TimeStamp.request(SM3, hash, attachCert);
	}

	/** Takes the DER request the next token answers. */
	public void updateRequest(byte[] req) {
		request = TimeStampReq.getInstance(req);
	}

	/** Takes the SM3 hash the next token stamps. */
	public void update(byte[] hash) {
		request = TimeStamp.imprint(SM3, hash);
	}

	/** Issues the DER token signed with the 32-byte SM2 private key. */
	public byte[] getEncoded(byte[] privateKey, boolean attachCert) throws IOException, OperatorCreationException, TSPException {
		List holders = new ArrayList();
		for (int i = 0; i < certs.length; i++) {
			holders.add(new X509CertificateHolder(certs[i].getEncoded()));
		}
		Sm2 signer = new Sm2(certs[0], privateKey);
		return TimeStamp.issue(request, attachCert, new SignerInfoGeneratorBuilder(alg -> new Sm3()).build(signer, signer.holder),
				new CollectionStore(holders));
	}

	/** Checks the token against cert (DER), or against the certificate it carries when cert is null. */
	public boolean verify(byte[] cert) throws IOException {
		byte[] der = cert != null ? cert : parsed.getSignCertByte();
		Sm2 verifier = new Sm2(X509CertificateStructure.getInstance(ASN1Object.fromByteArray(der)), null);
		return TimeStamp.validate(parsed.token, new SignerInformationVerifier((digest, sig) -> "SM3withSM2", name -> SM3_WITH_SM2, verifier, DIGESTS));
	}

	public byte[] getTimeByte() {
		return parsed.getTimeByte();
	}

	public byte[] getOriginalHashByte() {
		return parsed.getOriginalHashByte();
	}

	public byte[] getSignCertByte() {
		return parsed.getSignCertByte();
	}

	/** The serial number of the signing certificate, in hex. */
	public String getSerialNumber() {
		return parsed.getSerialNumber();
	}

	private static byte[] sm3(byte[] data, byte[] publicKey) {
		try {
			return CARD.sm3(data, publicKey, publicKey == null ? null : ID);
		} catch (IOException e) {
			throw new RuntimeOperatorException("SM3 failed", e);
		}
	}

	private static class Sm3 extends ByteArrayOutputStream implements DigestCalculator {

		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return new AlgorithmIdentifier(SM3);
		}

		public OutputStream getOutputStream() {
			return this;
		}

		public byte[] getDigest() {
			return sm3(toByteArray(), null);
		}
	}

	/** SM3withSM2 over the bytes written to it, as a signer (with a private key) or a verifier. */
	private static class Sm2 extends ByteArrayOutputStream implements ContentSigner, ContentVerifier, ContentVerifierProvider {

		private final X509CertificateStructure cert;
		private final X509CertificateHolder holder;
		private final byte[] privateKey;

		Sm2(X509CertificateStructure cert, byte[] privateKey) throws IOException {
			this.cert = cert;
			this.holder = new X509CertificateHolder(cert.getEncoded());
			this.privateKey = privateKey;
		}

		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return SM3_WITH_SM2;
		}

		public OutputStream getOutputStream() {
			return this;
		}

		public byte[] getSignature() {
			return CARD.sm2SignWithHashedData(hash(), privateKey);
		}

		public boolean verify(byte[] signature) {
			try {
				return CARD.vefiySm2SignWithHashedData(hash(), cert, signature);
			} catch (IOException e) {
				return false;
			}
		}

		public boolean hasAssociatedCertificate() {
			return true;
		}

		public X509CertificateHolder getAssociatedCertificate() {
			return holder;
		}

		public ContentVerifier get(AlgorithmIdentifier alg) {
			return this;
		}

		private byte[] hash() {
			return sm3(toByteArray(), cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
		}
	}
}
