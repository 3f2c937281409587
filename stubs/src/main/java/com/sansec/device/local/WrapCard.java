// Stand-in for the crypto card wrapper (see README): every call passes its keys in, so each one
// runs in software (RSA via BJCASigner and the JDK, SM2/SM3 via kona-crypto and the SM2 curve).
package com.sansec.device.local;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bjca.asn1.ASN1EncodableVector;
import org.bjca.asn1.ASN1Object;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERBitString;
import org.bjca.asn1.DERInteger;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.DERSequence;
import org.bjca.asn1.DERSet;
import org.bjca.asn1.pkcs.CertificationRequest;
import org.bjca.asn1.pkcs.CertificationRequestInfo;
import org.bjca.asn1.x509.AlgorithmIdentifier;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.asn1.x509.X509Name;
import org.bjca.asn1.x9.X9ObjectIdentifiers;
import org.bjca.crypto.CryptoException;
import org.bjca.crypto.Digest;
import org.bjca.crypto.digests.SHA1Digest;
import org.bjca.crypto.digests.SHA256Digest;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.crypto.signers.SM2Signer;
import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bjca.math.ec.ECPoint;
import org.bjca.sm4soft.crypto.ParameterException;

import com.tencent.kona.crypto.CryptoUtils;
import com.tencent.kona.crypto.KonaCryptoProvider;
import com.tencent.kona.crypto.provider.SM2PrivateKey;
import com.tencent.kona.crypto.provider.SM2PublicKey;
import com.tencent.kona.crypto.provider.SM3MessageDigest;
import com.tencent.kona.crypto.spec.SM2ParameterSpec;

/**
 * SM2 formats: a signature is DER SEQUENCE{r, s}; a ciphertext is the GM/T 0009 DER form
 * SEQUENCE{x, y, C3, C2}; a private key is the 32-byte scalar, a public key 64 bytes X || Y
 * (or, from a certificate, 04 || X || Y).
 */
public class WrapCard {

	static {
		Security.addProvider(new KonaCryptoProvider());
	}

	private static final String KONA = "KonaCrypto";
	private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
	private static final BigInteger N = SM2ParameterSpec.ORDER;
	private static final SM2Signer SM2 = new SM2Signer();
	private static final byte[] G_BYTES = CryptoUtils.pubKey(SM2ParameterSpec.GENERATOR);
	private static final ECPoint G = SM2.decodePoint(G_BYTES);
	private static final SecureRandom RANDOM = new SecureRandom();

	/** RSA PKCS#1 v1.5 signature of a SHA-1 (20 bytes) or SHA-256 (32 bytes) digest. */
	public byte[] externalSign(RSAPrivateCrtKeyParameters key, byte[] hash, byte[] privateKeyBytes) throws CryptoException {
		Digest digest = hash.length == 32 ? (Digest) new SHA256Digest() : new SHA1Digest();
		BJCASigner signer = new BJCASigner(digest);
		signer.init(true, key);
		signer.update(hash, 0, hash.length);
		return signer.generateSignature();
	}

	public byte[] rsaExternalDecrypt(PrivateKey key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public byte[] genRandom(int len) {
		byte[] out = new byte[len];
		RANDOM.nextBytes(out);
		return out;
	}

	public DeviceKeyPair genSm2Keypair() {
		try {
			KeyPair kp = KeyPairGenerator.getInstance("SM2", KONA).generateKeyPair();
			return new DeviceKeyPair(kp.getPrivate().getEncoded(), Arrays.copyOfRange(kp.getPublic().getEncoded(), 1, 65));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of a PKCS#10 request for dn with the pair's public key, signed SM3withSM2. */
	public String p10GeneratorString_SM2(String dn, DeviceKeyPair keyPair) throws IOException {
		AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				new DERObjectIdentifier("1.2.156.10197.1.301"));
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(keyAlg, point(keyPair.getPublicKey()));
		CertificationRequestInfo info = new CertificationRequestInfo(new X509Name(dn), spki, new DERSet());
		byte[] hash = sm3(info.getDEREncoded(), keyPair.getPublicKey(), DEFAULT_ID);
		byte[] sig = sm2SignWithHashedData(hash, keyPair.getPrivateKey());
		CertificationRequest req = new CertificationRequest(info,
				new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.501")), new DERBitString(sig));
		return Base64.getEncoder().encodeToString(req.getDEREncoded());
	}

	public byte[] sm2Encrypt(X509CertificateStructure cert, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("SM2", KONA);
		cipher.init(Cipher.ENCRYPT_MODE, new SM2PublicKey(certKey(cert)));
		return cipher.doFinal(data);
	}

	public byte[] sm2Decrypt(byte[] privateKey, byte[] encData) throws ParameterException {
		try {
			Cipher cipher = Cipher.getInstance("SM2", KONA);
			cipher.init(Cipher.DECRYPT_MODE, new SM2PrivateKey(privateKey));
			return cipher.doFinal(encData);
		} catch (GeneralSecurityException e) {
			throw new ParameterException("SM2 decryption failed: " + e);
		}
	}

	/** SM2 signature of e, a digest that already includes the Z value (see sm3). */
	public byte[] sm2SignWithHashedData(byte[] hash, byte[] privateKey) {
		BigInteger d = new BigInteger(1, privateKey), e = new BigInteger(1, hash), k, r, s;
		do {
			k = new BigInteger(N.bitLength() + 64, RANDOM).mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE);
			r = e.add(G.multiply(k).getX().toBigInteger()).mod(N);
			s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
		} while (r.signum() == 0 || r.add(k).equals(N) || s.signum() == 0);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(r));
		v.add(new DERInteger(s));
		return new DERSequence(v).getDEREncoded();
	}

	public boolean vefiySm2SignWithHashedData(byte[] hash, X509CertificateStructure cert, byte[] sig) throws IOException {
		return verify(hash, certKey(cert), sig);
	}

	/** Signature of sm3(data, public key of cert, default ID). */
	public byte[] sm3WithSM2Sign(byte[] data, X509CertificateStructure cert, byte[] privateKey) throws IOException {
		return sm2SignWithHashedData(sm3(data, certKey(cert), DEFAULT_ID), privateKey);
	}

	public boolean vefiySM3WithSM2Sign(byte[] data, X509CertificateStructure cert, byte[] sig) throws IOException {
		byte[] pub = certKey(cert);
		return verify(sm3(data, pub, DEFAULT_ID), pub, sig);
	}

	public boolean vefiySM3WithSM2Sign(byte[] data, byte[] publicKey, byte[] sig) throws IOException {
		return verify(sm3(data, publicKey, DEFAULT_ID), point(publicKey), sig);
	}

	/**
	 * Plain SM3 of data when publicKey is null, else SM3(Z || data) with
	 * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) (GB/T 32918).
	 */
	public byte[] sm3(byte[] data, byte[] publicKey, byte[] userId) throws IOException {
		MessageDigest md = new SM3MessageDigest();
		if (publicKey != null) {
			md.update((byte) (userId.length >> 5));
			md.update((byte) (userId.length << 3));
			md.update(userId);
			md.update(CryptoUtils.bigIntToBytes32(SM2ParameterSpec.CURVE.getA()));
			md.update(CryptoUtils.bigIntToBytes32(SM2ParameterSpec.CURVE.getB()));
			md.update(G_BYTES, 1, 64);
			md.update(publicKey, publicKey.length - 64, 64);
			md.update(md.digest()); // Z, which starts the hashed message
		}
		return md.digest(data);
	}

	private static boolean verify(byte[] hash, byte[] publicKey, byte[] sig) throws IOException {
		ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(sig);
		// read unsigned: some signers write r or s without the leading zero byte
		BigInteger r = DERInteger.getInstance(seq.getObjectAt(0)).getPositiveValue();
		BigInteger s = DERInteger.getInstance(seq.getObjectAt(1)).getPositiveValue();
		BigInteger t = r.add(s).mod(N);
		if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0 || t.signum() == 0) {
			return false;
		}
		ECPoint p = G.multiply(s).add(SM2.decodePoint(publicKey).multiply(t));
		return !p.isInfinity() && r.equals(new BigInteger(1, hash).add(p.getX().toBigInteger()).mod(N));
	}

	/** 04 || X || Y from the 64-byte X || Y. */
	private static byte[] point(byte[] xy) {
		byte[] p = new byte[65];
		p[0] = 4;
		System.arraycopy(xy, 0, p, 1, 64);
		return p;
	}

	private static byte[] certKey(X509CertificateStructure cert) {
		return cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	}
}
