// Stand-in for the maker's SM2 EnvelopedData class (see README): the layout of PKCS7EnvelopedData
// with the SM2 content types, the content key SM2-encrypted (GM/T 0009) and the content SM4-CBC.
package org.bjca.jce;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.sm4soft.crypto.ParameterException;
import org.bjca.sm4soft.crypto.SM4Crypto;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.sansec.device.local.WrapCard;

public class CNEnvelopedData {

	private static final AlgorithmIdentifier SM2 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.301.3"));
	private static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
	private static final int CBC = 2;

	/** Envelopes data for the holder of cert under a new SM4 key and IV. */
	public byte[] encrypt(byte[] data, X509CertificateStructure cert) throws GeneralSecurityException, IOException {
		return encrypt(data, cert, PKCS7EnvelopedData.random(16), PKCS7EnvelopedData.random(16));
	}

	/** As above, under the given SM4 key and IV (16 bytes each). */
	public byte[] encrypt(byte[] data, X509CertificateStructure cert, byte[] symKey, byte[] iv)
			throws GeneralSecurityException, IOException {
		byte[] enc = new SM4Crypto().encrypt_pkcs5(CBC, symKey, iv, data);
		return PKCS7EnvelopedData.cat(header(cert, symKey, iv, enc.length), enc);
	}

	/**
	 * The envelope of dataLen bytes up to its encrypted content: the caller appends the SM4-CBC
	 * encryption (PKCS#5 padding) of the data under symKey and iv, which gives the whole envelope.
	 */
	public byte[] encrypt(long dataLen, X509CertificateStructure cert, byte[] symKey, byte[] iv)
			throws GeneralSecurityException, IOException {
		return header(cert, symKey, iv, dataLen / 16 * 16 + 16);
	}

	/** The content, with the content key decrypted by the 32-byte SM2 private key of cert. */
	public byte[] decrypt(byte[] env, byte[] privateKey, X509CertificateStructure cert)
			throws GeneralSecurityException, IOException, ParameterException {
		EnvelopedData ed = PKCS7EnvelopedData.envelope(env);
		byte[] encryptedKey = PKCS7EnvelopedData.encryptedKey(ed.getRecipientInfos(), cert.getDEREncoded());
		byte[] key = new WrapCard().sm2Decrypt(privateKey, encryptedKey);
		EncryptedContentInfo eci = ed.getEncryptedContentInfo();
		return new SM4Crypto().decrypt_pkcs5(CBC, key, PKCS7EnvelopedData.iv(eci), eci.getEncryptedContent().getOctets());
	}

	/** Serial number (lower-case hex) of the certificate that the envelope's first recipient names. */
	public String getSerialNumFromEnvelopedData(byte[] env) throws IOException {
		RecipientInfo ri = RecipientInfo.getInstance(PKCS7EnvelopedData.envelope(env).getRecipientInfos().getObjectAt(0));
		KeyTransRecipientInfo ktri = (KeyTransRecipientInfo) ri.getInfo();
		return IssuerAndSerialNumber.getInstance(ktri.getRecipientIdentifier().getId()).getSerialNumber().getValue().toString(16);
	}

	private byte[] header(X509CertificateStructure cert, byte[] symKey, byte[] iv, long len)
			throws GeneralSecurityException, IOException {
		RecipientInfo ri = PKCS7EnvelopedData.recipient(cert.getDEREncoded(), SM2, new WrapCard().sm2Encrypt(cert, symKey));
		AlgorithmIdentifier alg = new AlgorithmIdentifier(SM4, new DEROctetString(iv));
		return PKCS7EnvelopedData.header("1.2.156.10197.6.1.4.2.3", ri, "1.2.156.10197.6.1.4.2.1", alg, len);
	}
}
