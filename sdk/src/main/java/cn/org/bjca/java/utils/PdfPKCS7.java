package cn.org.bjca.java.utils;

import cn.org.bjca.java.utils.pdf.BouncyCastleDigest;
import cn.org.bjca.java.utils.pdf.ExternalDigest;
import cn.org.bjca.java.utils.pdf.MakeSignature;
import cn.org.bjca.java.utils.pdf.TSAClient;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * A detached CMS SignedData (PKCS#7) with one signer: the signed attributes contentType (data),
 * signingTime and messageDigest, a signature made outside (setExternalDigest) and, as the unsigned
 * attribute id-aa-timeStampToken (1.2.840.113549.1.9.16.2.14), an RFC 3161 time-stamp token over
 * the signature value. Built for signing, or read from its DER bytes to be checked.
 */
public class PdfPKCS7 {

	private static final ASN1ObjectIdentifier TIME_STAMP_TOKEN = PKCSObjectIdentifiers.id_aa_signatureTimeStampToken;

	private ExternalDigest digest = new BouncyCastleDigest();
	private Certificate[] certs;
	private String hashAlgorithm;
	private AlgorithmIdentifier digestAlgorithm;
	private AlgorithmIdentifier signatureAlgorithm;
	private byte[] signature;

	private byte[] p7;
	private CMSSignedData signedData;
	private SignerInformation signer;
	private X509CertificateHolder signCert;
	private String provider;

	public PdfPKCS7() {
	}

	/**
	 * Prepares to sign as certChain[0]. The signature is made outside and handed in with
	 * setExternalDigest, so privKey, provider and hasRSAdata are not used.
	 *
	 * @param hashAlgorithm "SHA-1" or "SHA-256"
	 */
	public PdfPKCS7(PrivateKey privKey, Certificate[] certChain, String hashAlgorithm, String provider, ExternalDigest digest,
			boolean hasRSAdata) throws GeneralSecurityException {
		this.certs = certChain;
		this.hashAlgorithm = hashAlgorithm;
		this.digest = digest;
	}

	/**
	 * Reads a DER SignedData to check it.
	 *
	 * @param flag not used
	 * @param provider the JCA provider that checks the signatures, or null for the default ones
	 */
	public PdfPKCS7(byte[] p7, boolean flag, String provider) {
		this.provider = provider;
		try {
			read(p7);
		} catch (IOException e) {
			throw new IllegalArgumentException("not a PKCS#7 SignedData", e);
		}
	}

	/** The DER signed attributes for the content digest hash; the external signature signs these bytes. */
	public byte[] getAuthenticatedAttributeBytes(byte[] hash, Calendar signingTime, byte[] ocsp, Collection<byte[]> crlBytes,
			MakeSignature.CryptoStandard sigtype) throws GeneralSecurityException {
		return der(signedAttributes(hash, signingTime));
	}

	/**
	 * Takes the signature of the signed attributes.
	 *
	 * @param rsaData not used
	 * @param digestEncryptionAlgorithm the key algorithm, e.g. "RSA"
	 */
	public void setExternalDigest(byte[] signature, byte[] rsaData, String digestEncryptionAlgorithm) {
		String name = hashAlgorithm.replace("-", "") + "with" + digestEncryptionAlgorithm;
		AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find(name);
		this.signature = signature;
		this.digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg);
		this.signatureAlgorithm = new DefaultCMSSignatureEncryptionAlgorithmFinder().findEncryptionAlgorithm(sigAlg);
	}

	/**
	 * The DER SignedData for the content digest hash, with the certificate chain and, when
	 * tsaClient is not null, a time stamp of the signature. ocsp and crlBytes are not embedded.
	 */
	public byte[] getEncodedPKCS7(byte[] hash, Calendar signingTime, TSAClient tsaClient, byte[] ocsp, Collection<byte[]> crlBytes,
			MakeSignature.CryptoStandard sigtype) throws GeneralSecurityException {
		ASN1EncodableVector chain = new ASN1EncodableVector();
		for (int i = 0; i < certs.length; i++) {
			chain.add(org.bouncycastle.asn1.x509.Certificate.getInstance(certs[i].getEncoded()));
		}
		IssuerAndSerialNumber id = new IssuerAndSerialNumber(org.bouncycastle.asn1.x509.Certificate.getInstance(certs[0].getEncoded()));
		SignerInfo info = new SignerInfo(new SignerIdentifier(id), digestAlgorithm, signedAttributes(hash, signingTime), signatureAlgorithm,
				new DEROctetString(signature), (ASN1Set) null);
		SignedData sd = new SignedData(new DERSet(digestAlgorithm), new ContentInfo(CMSObjectIdentifiers.data, null), new DERSet(chain), null,
				new DERSet(info));
		byte[] encoded = der(new ContentInfo(CMSObjectIdentifiers.signedData, sd));
		return tsaClient == null ? encoded : addTimeStamp(encoded, hash, tsaClient);
	}

	/**
	 * Time-stamps the signature of p7 through tsaClient and adds the token.
	 *
	 * @param hashedData the content digest the signature covers; it must match the messageDigest attribute
	 */
	public byte[] addTimeStamp(byte[] p7, byte[] hashedData, TSAClient tsaClient) throws GeneralSecurityException {
		try {
			read(p7);
		} catch (IOException e) {
			throw new GeneralSecurityException("not a PKCS#7 SignedData", e);
		}
		byte[] signed = messageDigest();
		if (signed != null && !Arrays.equals(signed, hashedData)) {
			throw new SignatureException("the signature does not cover the given digest");
		}
		byte[] imprint = digest.getMessageDigest(tsaClient.getDigestAlgorithm()).digest(signer.getSignature());
		return addTimeStamp(p7, tsaClient.getTimeStampToken(imprint));
	}

	/** Adds the DER time-stamp token to p7's signer, in place of one it may have. */
	public byte[] addTimeStamp(byte[] p7, byte[] timeStamp) throws GeneralSecurityException {
		try {
			read(p7);
			AttributeTable unsigned = signer.getUnsignedAttributes();
			unsigned = unsigned == null ? new AttributeTable(new ASN1EncodableVector()) : unsigned.remove(TIME_STAMP_TOKEN);
			unsigned = unsigned.add(TIME_STAMP_TOKEN, ASN1Primitive.fromByteArray(timeStamp));
			SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(signer, unsigned);
			return der(CMSSignedData.replaceSigners(signedData, new SignerInformationStore(Collections.singletonList(stamped))).toASN1Structure());
		} catch (IOException e) {
			throw new GeneralSecurityException("cannot add the time stamp", e);
		}
	}

	/**
	 * Checks the signature over the signed attributes with the signer's certificate (the content
	 * itself is not at hand).
	 *
	 * @return false when the signature does not match
	 * @throws SignatureException when the data cannot be checked (e.g. certificate or attributes amiss)
	 */
	public boolean verify() throws SignatureException {
		try {
			CMSSignedData withDigest = new CMSSignedData(Collections.singletonMap(signer.getDigestAlgOID(), messageDigest()), p7);
			SignerInformation s = (SignerInformation) withDigest.getSignerInfos().getSigners().iterator().next();
			return s.verify(verifier(signCert));
		} catch (CMSException | OperatorCreationException | CertificateException e) {
			throw new SignatureException("cannot verify the PKCS#7 signature", e);
		}
	}

	/**
	 * Checks the time-stamp token (its certificate, time-stamping usage and signature) and that its
	 * imprint is the digest of the signature value.
	 *
	 * @return false when there is no token or the imprint differs
	 * @throws TSPValidationException when the token does not validate
	 */
	public boolean verifyTimestampImprint() throws NoSuchAlgorithmException, NoSuchProviderException, TSPException, OperatorCreationException,
			CertificateException {
		TimeStampToken token = timeStampToken();
		if (token == null) {
			return false;
		}
		Iterator it = token.getCertificates().getMatches(token.getSID()).iterator();
		if (!it.hasNext()) {
			throw new TSPValidationException("the time stamp carries no certificate");
		}
		token.validate(verifier((X509CertificateHolder) it.next()));
		TimeStampTokenInfo info = token.getTimeStampInfo();
		byte[] imprint = digest.getMessageDigest(info.getMessageImprintAlgOID().getId()).digest(signer.getSignature());
		return Arrays.equals(imprint, info.getMessageImprintDigest());
	}

	/** [0] the DER signing certificate, [1] the messageDigest attribute's value, [2] the DER time-stamp token; null where absent. */
	public byte[][] getTimeStampAndCertAndDigestAttrFromPKCS7(byte[] p7) throws CertificateEncodingException, IOException {
		read(p7);
		Attribute token = signer.getUnsignedAttributes() == null ? null : signer.getUnsignedAttributes().get(TIME_STAMP_TOKEN);
		return new byte[][] { signCert == null ? null : signCert.getEncoded(), messageDigest(),
				token == null ? null : token.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded(ASN1Encoding.DER) };
	}

	private void read(byte[] p7) throws IOException {
		try {
			this.p7 = p7;
			signedData = new CMSSignedData(p7);
		} catch (CMSException e) {
			throw new IOException("not a PKCS#7 SignedData", e);
		}
		signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
		Iterator it = signedData.getCertificates().getMatches(signer.getSID()).iterator();
		signCert = it.hasNext() ? (X509CertificateHolder) it.next() : null;
	}

	private byte[] messageDigest() {
		Attribute md = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.messageDigest);
		return md == null ? null : ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets();
	}

	private TimeStampToken timeStampToken() throws TSPException {
		Attribute attr = signer.getUnsignedAttributes() == null ? null : signer.getUnsignedAttributes().get(TIME_STAMP_TOKEN);
		if (attr == null) {
			return null;
		}
		try {
			return new TimeStampToken(ContentInfo.getInstance(attr.getAttrValues().getObjectAt(0)));
		} catch (IOException e) {
			throw new TSPException("cannot read the time stamp", e);
		}
	}

	private SignerInformationVerifier verifier(X509CertificateHolder cert) throws OperatorCreationException, CertificateException {
		JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
		if (provider != null) {
			builder.setProvider(provider);
		}
		return builder.build(cert);
	}

	private static ASN1Set signedAttributes(byte[] hash, Calendar signingTime) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime.getTime()))));
		v.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hash))));
		return new DERSet(v);
	}

	private static byte[] der(ASN1Object o) throws GeneralSecurityException {
		try {
			return o.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new GeneralSecurityException("cannot encode the PKCS#7 data", e);
		}
	}
}
