// Stand-in for the maker's PKCS#7 EnvelopedData class (see README): the content key goes to the
// recipient by RSA PKCS#1 v1.5, the content is encrypted with 3DES-CBC (PKCS#5 padding).
package org.bjca.jce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

public class PKCS7EnvelopedData {

	static final String DATA = "1.2.840.113549.1.7.1";
	static final ASN1ObjectIdentifier DES_EDE3_CBC = new ASN1ObjectIdentifier("1.2.840.113549.3.7");

	/** Envelopes data for the holder of cert (DER) and its public key, under a new 3DES key. */
	public byte[] encrypt(byte[] data, byte[] cert, String symAlg, String provider, PublicKey key)
			throws GeneralSecurityException, IOException {
		return encrypt(data, cert, symAlg, provider, key, newKey(), random(8));
	}

	/** As above, under the given 3DES key (24 bytes) and IV (8 bytes); symAlg must be "3DES", provider is not used. */
	public byte[] encrypt(byte[] data, byte[] cert, String symAlg, String provider, PublicKey key, byte[] symKey, byte[] iv)
			throws GeneralSecurityException, IOException {
		byte[] enc = des3(Cipher.ENCRYPT_MODE, symKey, iv, data);
		return cat(header(cert, symAlg, key, symKey, iv, enc.length), enc);
	}

	/**
	 * The envelope of dataLen bytes up to its encrypted content: the caller appends the 3DES-CBC
	 * encryption (PKCS#5 padding) of the data under symKey and iv, which gives the whole envelope.
	 */
	public byte[] encrypt(long dataLen, byte[] cert, String symAlg, String provider, PublicKey key, byte[] symKey, byte[] iv)
			throws GeneralSecurityException, IOException {
		return header(cert, symAlg, key, symKey, iv, dataLen / 8 * 8 + 8);
	}

	public byte[] decrypt(byte[] env, X509Certificate cert, PrivateKey key) throws GeneralSecurityException, IOException {
		EnvelopedData ed = envelope(env);
		byte[] encryptedKey = encryptedKey(ed.getRecipientInfos(), cert.getEncoded());
		return des3(ed.getEncryptedContentInfo(), rsa(Cipher.DECRYPT_MODE, key, encryptedKey));
	}

	/** Decrypts with the content key that the device unwraps with the container's RSA key of keyType. */
	public byte[] decrypt(byte[] env, X509Certificate cert, P11Interface p11, String keyType, String container)
			throws GeneralSecurityException, IOException, P11ConnectException {
		EnvelopedData ed = envelope(env);
		byte[] encryptedKey = encryptedKey(ed.getRecipientInfos(), cert.getEncoded());
		return des3(ed.getEncryptedContentInfo(), p11.priKeyDecryptByRsa(container, Integer.parseInt(keyType), encryptedKey));
	}

	private byte[] header(byte[] cert, String symAlg, PublicKey key, byte[] symKey, byte[] iv, long len)
			throws GeneralSecurityException, IOException {
		if (!"3DES".equals(symAlg)) {
			throw new NoSuchAlgorithmException(symAlg);
		}
		RecipientInfo ri = recipient(cert, PKCS7SignedData.RSA, rsa(Cipher.ENCRYPT_MODE, key, symKey));
		AlgorithmIdentifier alg = new AlgorithmIdentifier(DES_EDE3_CBC, new DEROctetString(iv));
		return header("1.2.840.113549.1.7.3", ri, DATA, alg, len);
	}

	static byte[] newKey() throws GeneralSecurityException {
		return KeyGenerator.getInstance("DESede").generateKey().getEncoded();
	}

	static byte[] random(int len) {
		byte[] b = new byte[len];
		new SecureRandom().nextBytes(b);
		return b;
	}

	static byte[] rsa(int mode, java.security.Key key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(mode, key);
		return c.doFinal(data);
	}

	static byte[] des3(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** The content of a 3DES-CBC EncryptedContentInfo. */
	static byte[] des3(EncryptedContentInfo eci, byte[] key) throws GeneralSecurityException, IOException {
		if (!eci.getContentEncryptionAlgorithm().getAlgorithm().equals(DES_EDE3_CBC)) {
			throw new NoSuchAlgorithmException(eci.getContentEncryptionAlgorithm().getAlgorithm().getId());
		}
		return des3(Cipher.DECRYPT_MODE, key, iv(eci), eci.getEncryptedContent().getOctets());
	}

	static byte[] iv(EncryptedContentInfo eci) {
		return ASN1OctetString.getInstance(eci.getContentEncryptionAlgorithm().getParameters()).getOctets();
	}

	/** KeyTransRecipientInfo (version 0) naming cert (DER) by issuer and serial number. */
	static RecipientInfo recipient(byte[] cert, AlgorithmIdentifier keyAlg, byte[] encryptedKey) {
		IssuerAndSerialNumber id = new IssuerAndSerialNumber(Certificate.getInstance(cert));
		return new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(id), keyAlg, new DEROctetString(encryptedKey)));
	}

	/** The encrypted key of the recipient that cert (DER) names. */
	static byte[] encryptedKey(ASN1Set recipients, byte[] cert) throws IOException {
		IssuerAndSerialNumber id = new IssuerAndSerialNumber(Certificate.getInstance(cert));
		for (Enumeration e = recipients.getObjects(); e.hasMoreElements();) {
			ASN1Encodable info = RecipientInfo.getInstance(e.nextElement()).getInfo();
			if (info instanceof KeyTransRecipientInfo && id.equals(((KeyTransRecipientInfo) info).getRecipientIdentifier().getId())) {
				return ((KeyTransRecipientInfo) info).getEncryptedKey().getOctets();
			}
		}
		throw new IOException("no recipient for this certificate");
	}

	static EnvelopedData envelope(byte[] env) throws IOException {
		return EnvelopedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(env)).getContent());
	}

	/**
	 * DER ContentInfo of a version 0 EnvelopedData with one recipient, cut before the content
	 * octets of its encrypted content ([0] IMPLICIT, len bytes), which the caller appends.
	 */
	static byte[] header(String type, RecipientInfo ri, String dataType, AlgorithmIdentifier alg, long len) throws IOException {
		byte[] h = tlv(0x80, len);
		h = tlv(0x30, len, new ASN1ObjectIdentifier(dataType).getEncoded(), alg.getEncoded(ASN1Encoding.DER), h);
		h = tlv(0x30, len, new ASN1Integer(0).getEncoded(), new DERSet(ri).getEncoded(ASN1Encoding.DER), h);
		h = tlv(0xa0, len, h);
		return tlv(0x30, len, new ASN1ObjectIdentifier(type).getEncoded(), h);
	}

	/** Tag, DER length of the parts plus the tail bytes that follow later, the parts. */
	private static byte[] tlv(int tag, long tail, byte[]... parts) {
		byte[] body = new byte[0];
		for (int i = 0; i < parts.length; i++) {
			body = cat(body, parts[i]);
		}
		long len = body.length + tail;
		int n = len < 128 ? 0 : (71 - Long.numberOfLeadingZeros(len)) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		out.write(n == 0 ? (int) len : 0x80 | n);
		for (int i = n - 1; i >= 0; i--) {
			out.write((int) (len >>> 8 * i));
		}
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	static byte[] cat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
