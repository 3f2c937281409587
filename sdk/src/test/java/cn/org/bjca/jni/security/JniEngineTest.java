/*
 * Opens the two native-backed engines once, decodes each one's server certificate, and runs every
 * test over both engines in step, pairing engines[i] with certs[i]. Each test signs, encrypts,
 * envelopes or time-stamps with an engine. It then checks the result twice: through the engine
 * itself, and through JDK or Bouncy Castle verifiers built from the decoded certificate. A format
 * that only the engine could read would therefore fail. The setup also writes a small file under
 * the sample root, which the file-signing test reads back.
 */
package cn.org.bjca.jni.security;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.security.SecurityEngineDeal;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine for device types 3 (PfxApp, a PFX file) and 1 (TokenApp, a software token) over BjcaApiEngine. */
public class JniEngineTest {

	/**
	 * DATA mixes ASCII and CJK characters, so signing covers multi-byte text. BYTES uses the
	 * platform default charset, and the JDK-side checks compare engine output against exactly
	 * these bytes.
	 */
	static final String DATA = "hello, 你好";
	static final byte[] BYTES = DATA.getBytes();
	/**
	 * engines and certs are parallel arrays filled in open(). Index 0 is PfxApp and index 1 is
	 * TokenApp, and the subject checks below depend on that order.
	 */
	static SecurityEngineDeal[] engines;
	static X509Certificate[] certs;
	static Path file;

	@BeforeClass
	public static void open() throws Exception {
		Path root = SampleRoot.open();
		engines = new SecurityEngineDeal[] { SecurityEngineDeal.getInstance("PfxApp"), SecurityEngineDeal.getInstance("TokenApp") };
		certs = new X509Certificate[engines.length];
		for (int i = 0; i < engines.length; i++) {
			// Each instance must be the native-backed class, or the tests would exercise a
			// different engine.
			assertTrue(engines[i] instanceof SecurityEngineDeal_jni);
			// getServerCertificate returns Base64 DER, decoded here into an X509Certificate that
			// the independent verifiers use.
			certs[i] = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(engines[i].getServerCertificate())));
		}
		assertTrue(certs[0].getSubjectX500Principal().getName().contains("CN=Server pfx"));
		assertTrue(certs[1].getSubjectX500Principal().getName().contains("CN=Server token"));
		// Opening the engines must leave no error log for either application.
		assertFalse("opening writes no error", Files.exists(root.resolve("logs/PfxApp_error.log")) || Files.exists(root.resolve("logs/TokenApp_error.log")));
		file = root.resolve("signed.txt");
		Files.write(file, "a file to sign".getBytes());
	}

	/**
	 * Verifies a raw SHA1withRSA signature with the JDK's provider, which hashes the data itself,
	 * so a true result shows the engine produced a standard PKCS#1 signature over that data.
	 */
	static boolean jdkVerify(X509Certificate cert, byte[] data, byte[] sig) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(cert.getPublicKey());
		s.update(data);
		return s.verify(sig);
	}

	static String b64(X509Certificate cert) throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	/**
	 * Checks only the first signer, since the engine's PKCS#7 output is expected to hold one. It
	 * fails through an assertion rather than returning false.
	 */
	static void bcVerify(CMSSignedData p7, X509Certificate cert) throws Exception {
		SignerInformation signer = (SignerInformation) p7.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}

	@Test
	public void signAndVerifyDataFileAndHash() throws Exception {
		byte[] fileBytes = Files.readAllBytes(file);
		// signHashedData receives this SHA-1 digest, while jdkVerify hashes BYTES again. A match
		// therefore shows the engine signed the given digest without hashing it a second time.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(BYTES);
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			String cert = b64(certs[i]);
			String sig = e.signData(DATA);
			assertTrue(jdkVerify(certs[i], BYTES, Base64.getDecoder().decode(sig)));
			assertTrue(e.verifySignedData(cert, DATA, sig));
			// A signature must not verify once a character is appended to the data.
			assertFalse(e.verifySignedData(cert, DATA + "!", sig));
			String fileSig = e.signFile(file.toString());
			assertTrue(jdkVerify(certs[i], fileBytes, Base64.getDecoder().decode(fileSig)));
			assertTrue(e.verifySignedFile(cert, file.toString(), fileSig));
			byte[] hashSig = e.signHashedData(digest);
			// Unlike signData's Base64 string, signHashedData returns raw signature bytes.
			assertTrue(jdkVerify(certs[i], BYTES, hashSig));
			assertTrue(e.verifySignatureByHashedData(hashSig, digest, certs[i].getEncoded()));
		}
	}

	@Test
	public void privateKeyDecrypt() throws Exception {
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			// The first round trip goes through the string overloads. The second encrypts with JDK
			// PKCS#1 v1.5 padding and hands raw bytes to the byte[] overload, showing the engine
			// decrypts standard ciphertext.
			assertEquals(DATA, e.priKeyDecrypt(e.pubKeyEncrypt(b64(certs[i]), DATA)));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, certs[i].getPublicKey());
			assertArrayEquals(BYTES, e.priKeyDecrypt(c.doFinal(BYTES)));
		}
	}

	@Test
	public void pkcs7AttachedAndDetached() throws Exception {
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			String attached = e.signDataPkcs7(DATA);
			assertTrue(e.verifySignedDataPkcs7(attached));
			CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(attached));
			bcVerify(p7, certs[i]);
			// In the attached form the signed content is embedded, so the parsed structure must
			// hand back exactly BYTES.
			assertArrayEquals(BYTES, (byte[]) p7.getSignedContent().getContent());
			// The detached form carries no content, so the Bouncy Castle check below supplies
			// BYTES through CMSProcessableByteArray.
			String detached = e.signDataPkcs7_detach(BYTES);
			assertNotNull(e.verifySignedDataPkcs7_detach(BYTES, detached));
			bcVerify(new CMSSignedData(new CMSProcessableByteArray(BYTES), Base64.getDecoder().decode(detached)), certs[i]);
			// Verifying against other data may return null or throw; either counts as rejection. A
			// non-null result still fails, because assertNull throws an AssertionError, which this
			// catch does not take.
			try {
				assertNull(e.verifySignedDataPkcs7_detach("other".getBytes(), detached));
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void envelopeDecode() throws Exception {
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			assertEquals(DATA, e.decodeP7EnvelopedData(e.encodeP7EnvelopedData(b64(certs[i]), DATA)));
		}
	}

	@Test
	public void signAndEnvelopeRoundTrip() throws Exception {
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			assertEquals(DATA, e.decodeP7SignAndEnvelopData(e.encodeP7SignAndEnvelopData(b64(certs[i]), DATA)));
		}
	}

	@Test
	public void timeStamps() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(BYTES);
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			// createTimeStampRequest takes the data in Base64, and verifyTimeStamp checks the
			// token against that same Base64 data.
			String ts = e.createTimeStamp(e.createTimeStampRequest(Base64.getEncoder().encodeToString(BYTES)));
			assertTrue(e.verifyTimeStamp(Base64.getEncoder().encodeToString(BYTES), ts));
			String byData = e.createTSByOriginalData(BYTES);
			// createTSByOriginalData returns Base64, while this verifyTimeStamp overload takes the
			// decoded token bytes.
			assertTrue(e.verifyTimeStamp(Base64.getDecoder().decode(byData)));
			for (String t : new String[] { ts, byData }) {
				TimeStampToken token = new TimeStampToken(new CMSSignedData(Base64.getDecoder().decode(t)));
				// Both tokens must validate against the engine's own certificate, and their
				// message imprint must equal the SHA-1 digest of BYTES.
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(certs[i]));
				assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
			}
		}
	}

	@Test
	public void xmlSignAndVerify() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc>" + DATA + "</doc>";
		for (int i = 0; i < engines.length; i++) {
			SecurityEngineDeal e = engines[i];
			String signed = e.signDataXML(xml);
			assertTrue(e.verifySignedDataXML(signed));
			// Selector 1 of getXMLSignatureInfo returns the signed element without the XML
			// declaration.
			assertEquals("<doc>" + DATA + "</doc>", e.getXMLSignatureInfo(signed, 1));
			String tampered = signed.replace(DATA, "hello, world");
			// Guards the tampering: if replace changed nothing, the rejection check below would
			// prove nothing.
			assertNotEquals(signed, tampered);
			try {
				// A tampered document may verify false or throw. A true result still fails, since
				// the AssertionError escapes this catch.
				assertFalse(e.verifySignedDataXML(tampered));
			} catch (Exception expected) {
			}
		}
	}
}
