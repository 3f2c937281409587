// Stand-in for the maker's PKCS#7 certificate chain reader (see README).
package org.bjca.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;

import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.ASN1Set;
import org.bjca.asn1.pkcs.ContentInfo;
import org.bjca.asn1.pkcs.SignedData;
import org.bjca.asn1.x509.X509CertificateStructure;

public class P7bUtil {

	/**
	 * The certificates of a PKCS#7 SignedData in chain order: first the one that issues none of
	 * the others, then each one's issuer up to the root; any left over follow as found.
	 */
	public static X509CertificateStructure[] getCertChain(byte[] p7b) throws IOException {
		ContentInfo info = ContentInfo.getInstance(ASN1Object.fromByteArray(p7b));
		ASN1Set set = SignedData.getInstance(info.getContent()).getCertificates();
		ArrayList left = new ArrayList();
		for (Enumeration e = set.getObjects(); e.hasMoreElements();) {
			left.add(X509CertificateStructure.getInstance(e.nextElement()));
		}
		ArrayList chain = new ArrayList();
		X509CertificateStructure cert = null;
		for (int i = 0; cert == null && i < left.size(); i++) {
			cert = (X509CertificateStructure) left.get(i);
			for (int j = 0; j < left.size(); j++) {
				X509CertificateStructure other = (X509CertificateStructure) left.get(j);
				if (j != i && other.getIssuer().equals(cert.getSubject())) {
					cert = null;
					break;
				}
			}
		}
		while (cert != null) {
			chain.add(cert);
			left.remove(cert);
			X509CertificateStructure issuer = null;
			for (int j = 0; j < left.size(); j++) {
				X509CertificateStructure other = (X509CertificateStructure) left.get(j);
				if (other.getSubject().equals(cert.getIssuer())) {
					issuer = other;
				}
			}
			cert = issuer;
		}
		chain.addAll(left);
		return (X509CertificateStructure[]) chain.toArray(new X509CertificateStructure[chain.size()]);
	}

	/** The same chain as base64 DER certificates (String). */
	public static ArrayList getCertChainByP7(byte[] p7b) throws IOException {
		ArrayList list = new ArrayList();
		X509CertificateStructure[] chain = getCertChain(p7b);
		for (int i = 0; i < chain.length; i++) {
			list.add(Base64.getEncoder().encodeToString(chain[i].getDEREncoded()));
		}
		return list;
	}
}
