// Stand-in for the maker's SM2 PKCS#7 SignedData class (see README): the SignedData layout of
// PKCS7SignedData with the SM2 content types, SM3 digest and SM2 signature (DER SEQUENCE{r, s}).
package org.bjca.jce;

import java.io.IOException;

import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.DERTaggedObject;
import org.bjca.asn1.x509.CertificateList;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CNPKCS7SignedData {

	private static final AlgorithmIdentifier SM3 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.401"));
	private static final AlgorithmIdentifier SM2 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.1"));

	private byte[][] certs;

	private SignerInfo signer;
	private X509CertificateStructure cert;

	/** Prepares to wrap an SM2 signature made elsewhere; the digest is always SM3. crls and provider are not used. */
	public CNPKCS7SignedData(X509CertificateStructure[] certChain, CertificateList[] crls, String hashAlg, String provider) {
		certs = new byte[certChain.length][];
		for (int i = 0; i < certs.length; i++) {
			certs[i] = certChain[i].getDEREncoded();
		}
	}

	public CNPKCS7SignedData(byte[] p7) throws IOException {
		SignedData sd = PKCS7SignedData.signedData(p7);
		signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
		byte[] der = PKCS7SignedData.signerCertificate(sd.getCertificates(), signer);
		cert = X509CertificateStructure.getInstance(ASN1Object.fromByteArray(der));
	}

	/** SignedData holding signature; content null gives a detached one. */
	public byte[] getEncoded(byte[] signature, byte[] content) throws IOException {
		return getEncoded(signature, content, null);
	}

	/** As above, with the signed attributes ([0] IMPLICIT) over whose DER SET signature was made. */
	public byte[] getEncoded(byte[] signature, byte[] content, DERTaggedObject signedAttrs) throws IOException {
		return PKCS7SignedData.encode("1.2.156.10197.6.1.4.2.2", "1.2.156.10197.6.1.4.2.1", SM3, SM2, certs, signature, content,
				signedAttrs == null ? null : signedAttrs.getEncoded());
	}

	public X509CertificateStructure getSigningCertificate() {
		return cert;
	}

	public byte[] getSignValue() {
		return signer.getEncryptedDigest().getOctets();
	}

	/** The content attached to p7, or null. */
	public byte[] getPlainFromP7SignatureInfo(byte[] p7) throws IOException {
		return PKCS7SignedData.content(PKCS7SignedData.signedData(p7));
	}
}
