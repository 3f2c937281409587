// Stand-in for the maker's PKCS#7 SignedAndEnvelopedData class (see README): RFC 2315 section 11
// with SHA1withRSA, RSA key transport and 3DES-CBC; the signature is encrypted with the content key.
package org.bjca.jce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PKCS7SignedAndEnvelopedData {

	/** Signs data with signKey, the key of signChain[0], and envelopes both for recipient; crls are not used. */
	public byte[] encrypt(PrivateKey signKey, Certificate[] signChain, CRL[] crls, byte[] data, X509Certificate recipient,
			PublicKey recipientKey) throws GeneralSecurityException, IOException {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(signKey);
		s.update(data);
		return seal(s.sign(), signChain, data, recipient, recipientKey);
	}

	/** As above, signing through the device with the container's RSA key of keyType. */
	public byte[] encrypt(P11Interface p11, String keyType, String container, Certificate[] signChain, CRL[] crls, byte[] data,
			X509Certificate recipient, PublicKey recipientKey) throws GeneralSecurityException, IOException, P11ConnectException {
		return seal(p11.signByRsaSha1(data, container, Integer.parseInt(keyType)), signChain, data, recipient, recipientKey);
	}

	/** The content, once the signature of the signer in the envelope verifies. */
	public byte[] decrypt(byte[] env, X509Certificate cert, PrivateKey key) throws GeneralSecurityException, IOException {
		ASN1Sequence s = body(env);
		return open(s, PKCS7EnvelopedData.rsa(Cipher.DECRYPT_MODE, key, encryptedKey(s, cert)));
	}

	/** As above, the content key unwrapped through the device with the container's RSA key of keyType. */
	public byte[] decrypt(byte[] env, X509Certificate cert, P11Interface p11, String keyType, String container)
			throws GeneralSecurityException, IOException, P11ConnectException {
		ASN1Sequence s = body(env);
		return open(s, p11.priKeyDecryptByRsa(container, Integer.parseInt(keyType), encryptedKey(s, cert)));
	}

	private byte[] seal(byte[] signature, Certificate[] chain, byte[] data, X509Certificate recipient, PublicKey key)
			throws GeneralSecurityException, IOException {
		byte[] cek = PKCS7EnvelopedData.newKey();
		byte[] iv = PKCS7EnvelopedData.random(8);
		byte[][] certs = new byte[chain.length][];
		for (int i = 0; i < certs.length; i++) {
			certs[i] = chain[i].getEncoded();
		}
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCS7EnvelopedData.DES_EDE3_CBC, new DEROctetString(iv));
		byte[] encryptedKey = PKCS7EnvelopedData.rsa(Cipher.ENCRYPT_MODE, key, cek);
		byte[] encryptedDigest = PKCS7EnvelopedData.des3(Cipher.ENCRYPT_MODE, cek, iv, signature);
		byte[] content = PKCS7EnvelopedData.des3(Cipher.ENCRYPT_MODE, cek, iv, data);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(new DERSet(PKCS7EnvelopedData.recipient(recipient.getEncoded(), PKCS7SignedData.RSA, encryptedKey)));
		v.add(new DERSet(PKCS7SignedData.SHA1));
		v.add(new EncryptedContentInfo(new ASN1ObjectIdentifier(PKCS7EnvelopedData.DATA), alg, new DEROctetString(content)));
		v.add(new DERTaggedObject(false, 0, PKCS7SignedData.certificates(certs)));
		v.add(new DERSet(PKCS7SignedData.signerInfo(certs[0], PKCS7SignedData.SHA1, null, PKCS7SignedData.RSA, encryptedDigest)));
		return new ContentInfo(new ASN1ObjectIdentifier("1.2.840.113549.1.7.4"), new DERSequence(v)).getEncoded(ASN1Encoding.DER);
	}

	/** Decrypts the content and checks the signer's SHA1withRSA signature over it. */
	private byte[] open(ASN1Sequence s, byte[] cek) throws GeneralSecurityException, IOException {
		EncryptedContentInfo eci = EncryptedContentInfo.getInstance(s.getObjectAt(3));
		byte[] data = PKCS7EnvelopedData.des3(eci, cek);
		SignerInfo signer = SignerInfo.getInstance(((ASN1Set) s.getObjectAt(s.size() - 1)).getObjectAt(0));
		ASN1Set certs = ASN1Set.getInstance((ASN1TaggedObject) s.getObjectAt(4), false);
		Signature v = Signature.getInstance("SHA1withRSA");
		byte[] der = PKCS7SignedData.signerCertificate(certs, signer);
		v.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
		v.update(data);
		byte[] encryptedDigest = signer.getEncryptedDigest().getOctets();
		byte[] signature = PKCS7EnvelopedData.des3(Cipher.DECRYPT_MODE, cek, PKCS7EnvelopedData.iv(eci), encryptedDigest);
		if (!v.verify(signature)) {
			throw new SignatureException("signature does not verify");
		}
		return data;
	}

	private static ASN1Sequence body(byte[] env) throws IOException {
		return ASN1Sequence.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(env)).getContent());
	}

	private static byte[] encryptedKey(ASN1Sequence s, X509Certificate cert) throws GeneralSecurityException, IOException {
		return PKCS7EnvelopedData.encryptedKey((ASN1Set) s.getObjectAt(1), cert.getEncoded());
	}
}
