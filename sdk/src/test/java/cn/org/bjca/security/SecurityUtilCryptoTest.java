/*
 * Checks SecurityUtil's 3DES, SM4, file encryption, RSA and SM2 public-key, hashed-signature,
 * PKCS#7 signed-data and envelope methods, mostly by comparing output with the JDK or BouncyCastle
 * doing the same job and by decrypting what SecurityUtil produced. setUp makes two RSA pairs with
 * self-signed certificates, the second used only as the wrong recipient, and loads an SM2
 * certificate and key from the sample folder. jdk() is the 3DES reference for each cipher-code
 * comparison. Tests only read the shared fields.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;

import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.java.utils.KeyPairUtil;
import cn.org.bjca.java.utils.Pkcs7Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bjca.sm4soft.crypto.ParameterException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/** SecurityUtil's symmetric, RSA/SM2, PKCS#7 and envelope jobs, checked by round trips and the JDK/BouncyCastle. */
public class SecurityUtilCryptoTest {

	static SecurityUtil su;
	static KeyPair rsa, other;
	static byte[] cert, otherCert, sm2Cert, sm2Key;
	/**
	 * Encoded with the platform default charset, so its length varies; tests needing whole blocks
	 * copy it to 16 bytes.
	 */
	static final byte[] DATA = "hello, 你好".getBytes();
	/**
	 * 24 bytes, a three-key DESede key.
	 */
	static final byte[] KEY24 = "0123456789abcdefghijklmn".getBytes();
	/**
	 * The IV code 1022 uses when none is passed, as tripleDes shows.
	 */
	static final byte[] IV8 = { 2, 3, 4, 5, 6, 7, 8, 9 };

	@BeforeClass
	public static void setUp() throws Exception {
		su = SecurityUtil.getInstance();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		rsa = g.generateKeyPair();
		other = g.generateKeyPair();
		cert = SampleRoot.selfSigned(rsa, 1, false);
		otherCert = SampleRoot.selfSigned(other, 2, false);
		sm2Cert = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.der"));
		sm2Key = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.sm2"));
	}

	/**
	 * The key is always wrapped as DESede; a null iv picks the init without parameters, used for
	 * ECB.
	 */
	static byte[] jdk(String alg, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(alg);
		SecretKeySpec k = new SecretKeySpec(key, "DESede");
		if (iv == null) {
			c.init(Cipher.ENCRYPT_MODE, k);
		} else {
			c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		}
		return c.doFinal(data);
	}

	@Test
	public void tripleDes() throws Exception {
		// Code 1021 matches JDK DESede ECB with PKCS#5 padding.
		byte[] ecb = su.encryptData(KEY24, DATA, 1021, null);
		assertArrayEquals(jdk("DESede/ECB/PKCS5Padding", KEY24, null, DATA), ecb);
		assertArrayEquals(DATA, su.decryptData(KEY24, ecb, 1021, null));
		// Code 1022 with a null IV equals CBC under IV8, and two-argument encryptData gives the
		// same bytes.
		byte[] cbc = su.encryptData(KEY24, DATA, 1022, null);
		assertArrayEquals(jdk("DESede/CBC/PKCS5Padding", KEY24, IV8, DATA), cbc);
		assertArrayEquals(cbc, su.encryptData(KEY24, DATA));
		assertArrayEquals(DATA, su.decryptData(KEY24, cbc, 1022, IV8));
		byte[] iv = { 9, 8, 7, 6, 5, 4, 3, 2 };
		byte[] cbcIv = su.encryptData(KEY24, iv, DATA);
		assertArrayEquals(jdk("DESede/CBC/PKCS5Padding", KEY24, iv, DATA), cbcIv);
		assertArrayEquals(DATA, su.decryptData(KEY24, iv, cbcIv));
		// The string overloads take a base64 key and round-trip text.
		assertEquals("text", su.decryptData(SampleRoot.b64(KEY24), su.encryptData(SampleRoot.b64(KEY24), "text")));
		// NoPadding needs whole 8-byte blocks, so DATA is cut or zero-filled to 16 bytes.
		byte[] block = Arrays.copyOf(DATA, 16);
		byte[] raw = su.encryptDataNoPadding(KEY24, block, 1021, null);
		assertArrayEquals(jdk("DESede/ECB/NoPadding", KEY24, null, block), raw);
		assertArrayEquals(block, su.decryptDataNoPadding(KEY24, raw, 1021, null));
		raw = su.encryptDataNoPadding(KEY24, block, 1022, iv);
		assertArrayEquals(jdk("DESede/CBC/NoPadding", KEY24, iv, block), raw);
		assertArrayEquals(block, su.decryptDataNoPadding(KEY24, raw, 1022, iv));
		// A 16-byte key gives null on both padded paths instead of being taken as two-key 3DES.
		assertNull(su.encryptData(Arrays.copyOf(KEY24, 16), DATA, 1021, null));
		assertNull(su.encryptData(Arrays.copyOf(KEY24, 16), IV8, DATA));
	}

	@Test
	public void sm4() throws Exception {
		byte[] k = Hex.decode("0123456789abcdeffedcba9876543210");
		// Code 400 without padding encrypts the key as one block under itself, with a zero IV.
		byte[] raw = su.encryptDataNoPadding(k, k, 400, new byte[16]);
		assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(raw));
		assertArrayEquals(k, su.decryptDataNoPadding(k, raw, 400, new byte[16]));
		byte[] iv = new byte[16];
		for (int i = 0; i < 16; i++) {
			iv[i] = (byte) (i + 2);
		}
		byte[] enc = su.encryptData(k, DATA, 400, null);
		// Same output with or without an IV, so code 400 ignores it.
		assertArrayEquals(enc, su.encryptData(k, DATA, 400, iv));
		// PKCS#5 always pads: 13 bytes become 16, and 16 would become 32.
		assertEquals(DATA.length / 16 * 16 + 16, enc.length);
		assertArrayEquals(DATA, su.decryptData(k, enc, 400, iv));
	}

	@Test
	public void files() throws Exception {
		File in = File.createTempFile("plain", ".txt"), enc = File.createTempFile("enc", ".bin"), dec = File.createTempFile("dec", ".txt");
		Files.write(in.toPath(), DATA);
		// encryptFile takes a base64 key and writes the same bytes as code 1021.
		assertTrue(su.encryptFile(SampleRoot.b64(KEY24), in.getPath(), enc.getPath()));
		assertArrayEquals(jdk("DESede/ECB/PKCS5Padding", KEY24, null, DATA), Files.readAllBytes(enc.toPath()));
		assertTrue(su.decryptFile(SampleRoot.b64(KEY24), enc.getPath(), dec.getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(dec.toPath()));
		// A 16-byte key makes encryptFile return false rather than throw.
		assertFalse(su.encryptFile(SampleRoot.b64(Arrays.copyOf(KEY24, 16)), in.getPath(), enc.getPath()));
		in.delete();
		enc.delete();
		dec.delete();
	}

	@Test
	public void pubKeyEncryptAndPriKeyDecrypt() throws Exception {
		// The certificate decides the algorithm: RSA here, SM2 for sm2Cert below.
		byte[] enc = su.base64Decode(su.pubKeyEncrypt(SampleRoot.b64(cert), "secret"));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		assertEquals("secret", new String(c.doFinal(enc)));
		// With no key bytes, the JDK private key is used.
		assertEquals("secret", new String(su.priKeyDecrypt(enc, null, rsa.getPrivate())));
		byte[] sm2Enc = su.base64Decode(su.pubKeyEncrypt(SampleRoot.b64(sm2Cert), "secret"));
		assertEquals("secret", new String(su.priKeyDecrypt(sm2Enc, sm2Key, null)));
		// Passing both key forms at once must throw ParameterException.
		try {
			su.priKeyDecrypt(enc, sm2Key, rsa.getPrivate());
			fail("two keys");
		} catch (ParameterException expected) {
		}
	}

	@Test
	public void signHashedData() throws Exception {
		// The JDK accepts the result as SHA1withRSA over the raw data, so signHashedData wraps the
		// digest in a DigestInfo itself.
		String sig = su.signHashedData("RSA", MessageDigest.getInstance("SHA-1").digest(DATA), rsa.getPrivate().getEncoded());
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(rsa.getPublic());
		v.update(DATA);
		assertTrue(v.verify(su.base64Decode(sig)));
		DeviceKeyPair kp = new KeyPairUtil("").generatorKeyPair_sm2();
		// For ECC the digest comes from hash_byte with the public key, and verification over the
		// raw data accepts the signature.
		byte[] sm2Sig = su.base64Decode(su.signHashedData("ECC", su.hash_byte(DATA, kp.getPublicKey()), kp.getPrivateKey()));
		assertTrue(su.verifySignedDataByPubKey(kp.getPublicKey(), DATA, sm2Sig));
		assertFalse(su.verifySignedDataByPubKey(kp.getPublicKey(), "other".getBytes(), sm2Sig));
	}

	@Test
	public void pkcs7Data() throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(rsa.getPrivate());
		s.update(DATA);
		byte[] sig = s.sign();
		// encodePkcs7Data wraps certificate, signature and content; selectors 1, 2 and 3 read them
		// back in that order.
		String p7 = SampleRoot.b64(su.encodePkcs7Data(cert, sig, DATA));
		assertTrue(su.verifySignedDataPkcs7(p7));
		assertEquals(new String(DATA), su.getP7SignDataInfo(p7, 1));
		assertEquals(SampleRoot.b64(cert), su.getP7SignDataInfo(p7, 2));
		assertEquals(SampleRoot.b64(sig), su.getP7SignDataInfo(p7, 3));
		// The same signature over other content must fail.
		assertFalse(su.verifySignedDataPkcs7(SampleRoot.b64(su.encodePkcs7Data(cert, sig, "other".getBytes()))));
	}

	@Test
	public void rsaEnvelopes() throws Exception {
		Pkcs7Util p7 = new Pkcs7Util("");
		byte[] env = su.base64Decode(su.encodeP7EnvelopedData(SampleRoot.b64(cert), new String(DATA)));
		assertArrayEquals(DATA, p7.BJE_Pkcs7DecodeEnvelope(env, 4, null, "1", "", rsa.getPrivate(), null, cert));
		RecipientInformation ri = (RecipientInformation) new CMSEnvelopedData(env).getRecipientInfos().getRecipients().iterator().next();
		// BouncyCastle opens the envelope independently, so it is standard CMS.
		assertArrayEquals(DATA, ri.getContent(new JceKeyTransEnvelopedRecipient(rsa.getPrivate())));
		assertEquals("1", su.getSerialNumFromEnvelope(SampleRoot.b64(env)));
		// Reference ciphertext: an envelope built from this key and IV must end with exactly these
		// bytes.
		byte[] ct = su.encryptData(KEY24, DATA, 1022, IV8);
		byte[] byKey = su.encodeEnvelopedDataByKeyAndIV(SampleRoot.b64(cert), DATA, KEY24, IV8);
		assertArrayEquals(ct, Arrays.copyOfRange(byKey, byKey.length - ct.length, byKey.length));
		assertArrayEquals(DATA, p7.BJE_Pkcs7DecodeEnvelope(byKey, 4, null, "1", "", rsa.getPrivate(), null, cert));
		// Only the header, sized for DATA.length; appending the ciphertext makes a whole envelope.
		byte[] head = su.encodeP7EnvelopedDataByInDataLenAndKeyIV(SampleRoot.b64(cert), DATA.length, KEY24, IV8);
		byte[] whole = Arrays.copyOf(head, head.length + ct.length);
		System.arraycopy(ct, 0, whole, head.length, ct.length);
		assertArrayEquals(DATA, p7.BJE_Pkcs7DecodeEnvelope(whole, 4, null, "1", "", rsa.getPrivate(), null, cert));
		try {
			// Another recipient's key and certificate must throw.
			p7.BJE_Pkcs7DecodeEnvelope(env, 4, null, "1", "", other.getPrivate(), null, otherCert);
			fail("wrong key");
		} catch (Pkcs7DecodeEnvelopeException expected) {
		}
	}

	@Test
	public void sm2Envelopes() throws Exception {
		Pkcs7Util p7 = new Pkcs7Util("");
		byte[] k = Hex.decode("0123456789abcdeffedcba9876543210"), iv = Hex.decode("00112233445566778899aabbccddeeff");
		// Same checks with SM4 code 400 and an SM2 recipient.
		byte[] ct = su.encryptData(k, DATA, 400, iv);
		byte[] byKey = su.encodeEnvelopedDataByKeyAndIV(SampleRoot.b64(sm2Cert), DATA, k, iv);
		assertArrayEquals(ct, Arrays.copyOfRange(byKey, byKey.length - ct.length, byKey.length));
		assertArrayEquals(DATA, p7.pkcs7DecodeEnvelope_sm2(byKey, sm2Key, sm2Cert));
		// The serial comes back as lower-case hex without leading zeros, as
		// BigInteger.toString(16) gives.
		assertEquals(new X509CertificateHolder(sm2Cert).getSerialNumber().toString(16), su.getSerialNumFromEnvelope(SampleRoot.b64(byKey)));
		byte[] head = su.encodeP7EnvelopedDataByInDataLenAndKeyIV(SampleRoot.b64(sm2Cert), DATA.length, k, iv);
		byte[] whole = Arrays.copyOf(head, head.length + ct.length);
		System.arraycopy(ct, 0, whole, head.length, ct.length);
		assertArrayEquals(DATA, p7.pkcs7DecodeEnvelope_sm2(whole, sm2Key, sm2Cert));
		try {
			// A fresh SM2 private key must not open the envelope.
			p7.pkcs7DecodeEnvelope_sm2(byKey, new KeyPairUtil("").generatorKeyPair_sm2().getPrivateKey(), sm2Cert);
			fail("wrong key");
		} catch (Pkcs7DecodeEnvelopeException expected) {
		}
	}
}
