// Stand-in for the maker's RSA time stamp (see README): RFC 3161 requests and tokens made, read
// and checked with BouncyCastle's TSP classes.
package org.bjca.jce;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.bjca.jce.interfaces.TimeStampInterface;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.Store;

/**
 * A time stamp is the DER TimeStampToken (a ContentInfo holding SignedData over TSTInfo); a request
 * is a DER TimeStampReq. Tokens are issued under {@link #POLICY} with a random 64-bit serial number.
 */
public class TimeStamp implements TimeStampInterface {

	/** The TSA policy of the tokens issued here (an OID of the example arc 2.999). */
	static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("2.999.1");
	private static final SecureRandom RANDOM = new SecureRandom();

	private PrivateKey key;
	private Certificate[] certs;
	private boolean sha256;
	private TimeStampReq request;

	TimeStampToken token;
	private byte[] signCert;

	public TimeStamp() {
	}

	/** Prepares to issue tokens signed by key; certs[0] is its certificate, hashAlg SHA1 or SHA256. */
	public TimeStamp(PrivateKey key, Certificate[] certs, String hashAlg) {
		this.key = key;
		this.certs = certs;
		this.sha256 = "SHA256".equals(hashAlg.toUpperCase().replace("-", ""));
	}

	/** Reads a DER time-stamp token. */
	public TimeStamp(byte[] token) throws IOException, CMSException, TSPException {
		this.token = new TimeStampToken(new CMSSignedData(token));
		Iterator it = this.token.getCertificates().getMatches(this.token.getSID()).iterator();
		signCert = it.hasNext() ? ((X509CertificateHolder) it.next()).getEncoded() : null;
	}

	/** A request for hash with the certificate asked for; hashAlg 2 is SHA-256, else SHA-1. */
	public byte[] createRequest(byte[] hash, long hashAlg) throws IOException {
		return request(hashAlg == 2 ? TSPAlgorithms.SHA256 : TSPAlgorithms.SHA1, hash, true);
	}

	/** Takes the DER request the next token answers. */
	public void updateRequest(byte[] req) {
		request = TimeStampReq.getInstance(req);
	}

	/** Takes the digest (of the constructor's algorithm) the next token stamps. */
	public void update(byte[] buf, int off, int len) {
		request = imprint(sha256 ? TSPAlgorithms.SHA256 : TSPAlgorithms.SHA1, Arrays.copyOfRange(buf, off, off + len));
	}

	/** Issues the DER token, SHA1withRSA or SHA256withRSA, with the certificates when attachCert is set. */
	public byte[] getEncoded(boolean attachCert) throws GeneralSecurityException, OperatorCreationException, TSPException, IOException {
		SignerInfoGenerator signer = new JcaSimpleSignerInfoGeneratorBuilder()
				.build(sha256 ? "SHA256withRSA" : "SHA1withRSA", key, (X509Certificate) certs[0]);
		return issue(request, attachCert, signer, new JcaCertStore(Arrays.asList(certs)));
	}

	/** Checks the token against cert (DER), or against the certificate it carries when cert is null. */
	public boolean verify(byte[] cert) throws IOException, OperatorCreationException, GeneralSecurityException {
		X509CertificateHolder holder = new X509CertificateHolder(cert != null ? cert : signCert);
		return validate(token, new JcaSimpleSignerInfoVerifierBuilder().build(holder));
	}

	/** The generation time, "yyyyMMddHHmmssZ" in GMT. */
	public byte[] getTimeByte() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(token.getTimeStampInfo().getGenTime()).getBytes();
	}

	/** The stamped digest (the message imprint). */
	public byte[] getOriginalHashByte() {
		return token.getTimeStampInfo().getMessageImprintDigest();
	}

	public byte[] getSignCertByte() {
		return signCert;
	}

	/** The serial number of the signing certificate, in hex. */
	public String getSerialNumber() {
		return token.getSID().getSerialNumber().toString(16);
	}

	static byte[] request(ASN1ObjectIdentifier hashAlg, byte[] hash, boolean certReq) throws IOException {
		TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
		gen.setCertReq(certReq);
		return gen.generate(hashAlg, hash, new BigInteger(64, RANDOM)).getEncoded();
	}

	static TimeStampReq imprint(ASN1ObjectIdentifier hashAlg, byte[] hash) {
		return new TimeStampReq(new MessageImprint(new AlgorithmIdentifier(hashAlg, DERNull.INSTANCE), hash), null, null, null, null);
	}

	/** The DER token answering req, signed by signer; attachCert decides whether certs go in. */
	static byte[] issue(TimeStampReq req, boolean attachCert, SignerInfoGenerator signer, Store certs) throws TSPException, IOException {
		TimeStampTokenGenerator gen = new TimeStampTokenGenerator(signer, POLICY);
		gen.addCertificates(certs);
		req = new TimeStampReq(req.getMessageImprint(), req.getReqPolicy(), req.getNonce(), ASN1Boolean.getInstance(attachCert), req.getExtensions());
		TimeStampToken t = gen.generate(new TimeStampRequest(req), new BigInteger(64, RANDOM), new Date());
		return t.toCMSSignedData().toASN1Structure().getEncoded(ASN1Encoding.DER);
	}

	/** True when the token validates (certificate, its time-stamping usage and validity, signature). */
	static boolean validate(TimeStampToken token, SignerInformationVerifier verifier) {
		try {
			token.validate(verifier);
			return true;
		} catch (TSPException e) {
			return false;
		}
	}
}
