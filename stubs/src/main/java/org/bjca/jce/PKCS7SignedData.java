// Stand-in for the maker's PKCS#7 SignedData class (see README): wraps an RSA signature made by
// the caller (SHA-1 or SHA-256) into SignedData, and reads and verifies SignedData.
package org.bjca.jce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bjca.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PKCS7SignedData {

	static final AlgorithmIdentifier RSA = alg("1.2.840.113549.1.1.1");
	static final AlgorithmIdentifier SHA1 = alg("1.3.14.3.2.26");
	private static final AlgorithmIdentifier SHA256 = alg("2.16.840.1.101.3.4.2.1");

	private byte[][] certs;
	private AlgorithmIdentifier digestAlg;

	private SignedData signedData;
	private SignerInfo signer;
	private X509Certificate cert;
	private MessageDigest digest;
	private Signature signature;

	public PKCS7SignedData() {
	}

	/** Prepares to wrap a signature made elsewhere; hashAlg is SHA1 or SHA256 (or SHA-1, SHA-256). crls and provider are not used. */
	public PKCS7SignedData(Certificate[] certChain, CRL[] crls, String hashAlg, String provider) throws GeneralSecurityException {
		String name = hashAlg.toUpperCase().replace("-", "");
		if (!name.equals("SHA1") && !name.equals("SHA256")) {
			throw new NoSuchAlgorithmException(hashAlg);
		}
		digestAlg = name.equals("SHA1") ? SHA1 : SHA256;
		certs = new byte[certChain.length][];
		for (int i = 0; i < certs.length; i++) {
			certs[i] = certChain[i].getEncoded();
		}
	}

	/** Reads a SignedData; attached content is already fed to the verification. */
	public PKCS7SignedData(byte[] p7) throws GeneralSecurityException, IOException {
		signedData = signedData(p7);
		signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
		byte[] der = signerCertificate(signedData.getCertificates(), signer);
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		boolean sha1 = signer.getDigestAlgorithm().getAlgorithm().equals(SHA1.getAlgorithm());
		digest = MessageDigest.getInstance(sha1 ? "SHA-1" : "SHA-256");
		signature = Signature.getInstance(sha1 ? "SHA1withRSA" : "SHA256withRSA");
		signature.initVerify(cert);
		byte[] content = getContentData();
		if (content != null) {
			update(content, 0, content.length);
		}
	}

	/** SignedData holding signature; content null gives a detached one. */
	public byte[] getEncoded(byte[] signature, byte[] content) throws IOException {
		return getEncoded(signature, content, null);
	}

	/** As above, with the signed attributes ([0] IMPLICIT) over whose DER SET signature was made. */
	public byte[] getEncoded(byte[] signature, byte[] content, DERTaggedObject signedAttrs) throws IOException {
		return encode("1.2.840.113549.1.7.2", "1.2.840.113549.1.7.1", digestAlg, RSA, certs, signature, content,
				signedAttrs == null ? null : signedAttrs.getEncoded());
	}

	public X509Certificate getSigningCertificate() {
		return cert;
	}

	public byte[] getSignValue() {
		return signer.getEncryptedDigest().getOctets();
	}

	/** The attached content, or null. */
	public byte[] getContentData() {
		return content(signedData);
	}

	/** Feeds detached content to the verification. */
	public void update(byte[] buf, int off, int len) throws SignatureException {
		digest.update(buf, off, len);
		signature.update(buf, off, len);
	}

	/** With signed attributes: checks messageDigest and the signature over their DER SET; else the signature over the content. */
	public boolean verify() throws GeneralSecurityException, IOException {
		ASN1Set attrs = signer.getAuthenticatedAttributes();
		if (attrs != null) {
			ASN1Encodable md = new AttributeTable(attrs).get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0);
			if (!MessageDigest.isEqual(digest.digest(), ASN1OctetString.getInstance(md).getOctets())) {
				return false;
			}
			signature.initVerify(cert);
			signature.update(attrs.getEncoded(ASN1Encoding.DER));
		}
		return signature.verify(getSignValue());
	}

	static AlgorithmIdentifier alg(String oid) {
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE);
	}

	/** DER ContentInfo of a version 1 SignedData with one signer, the first of certs. */
	static byte[] encode(String type, String dataType, AlgorithmIdentifier digestAlg, AlgorithmIdentifier sigAlg, byte[][] certs,
			byte[] signature, byte[] content, byte[] signedAttrs) throws IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(new DERSet(digestAlg));
		v.add(new ContentInfo(new ASN1ObjectIdentifier(dataType), content == null ? null : new DEROctetString(content)));
		v.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, certificates(certs)));
		v.add(new DERSet(signerInfo(certs[0], digestAlg, signedAttrs, sigAlg, signature)));
		return new ContentInfo(new ASN1ObjectIdentifier(type), new DERSequence(v)).getEncoded(ASN1Encoding.DER);
	}

	static DERSet certificates(byte[][] certs) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < certs.length; i++) {
			v.add(org.bouncycastle.asn1.x509.Certificate.getInstance(certs[i]));
		}
		return new DERSet(v);
	}

	/** Version 1 SignerInfo; the encoded [0] signed attributes are kept in the caller's order. */
	static DERSequence signerInfo(byte[] cert, AlgorithmIdentifier digestAlg, byte[] signedAttrs, AlgorithmIdentifier sigAlg,
			byte[] signature) throws IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(new IssuerAndSerialNumber(org.bouncycastle.asn1.x509.Certificate.getInstance(cert)));
		v.add(digestAlg);
		if (signedAttrs != null) {
			v.add(ASN1Primitive.fromByteArray(signedAttrs));
		}
		v.add(sigAlg);
		v.add(new DEROctetString(signature));
		return new DERSequence(v);
	}

	static SignedData signedData(byte[] p7) throws IOException {
		return SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(p7)).getContent());
	}

	static byte[] content(SignedData sd) {
		ASN1Encodable content = sd.getEncapContentInfo().getContent();
		return content == null ? null : ASN1OctetString.getInstance(content).getOctets();
	}

	/** The DER certificate that signer names by issuer and serial number. */
	static byte[] signerCertificate(ASN1Set certs, SignerInfo signer) throws IOException {
		IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
		for (Enumeration e = certs.getObjects(); e.hasMoreElements();) {
			org.bouncycastle.asn1.x509.Certificate c = org.bouncycastle.asn1.x509.Certificate.getInstance(e.nextElement());
			if (new IssuerAndSerialNumber(c).equals(id)) {
				return c.getEncoded(ASN1Encoding.DER);
			}
		}
		throw new IOException("signing certificate not found");
	}
}
