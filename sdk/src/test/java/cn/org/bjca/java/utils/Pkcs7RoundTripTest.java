/*
 * Calls Pkcs7Util and TimeStampUtil directly with the argument shapes the engine uses. setUp
 * builds two RSA pairs with self-signed time-stamping certificates and loads an SM2 certificate
 * and key from the sample root. The tests pair each operation with its verification or decoding,
 * including a negative case.
 */
package cn.org.bjca.java.utils;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;

import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bjca.asn1.x509.X509CertificateStructure;
import org.junit.BeforeClass;
import org.junit.Test;

/** The branches of Pkcs7Util and TimeStampUtil that the engine tests don't reach, called the way SecurityEngine calls them. */
public class Pkcs7RoundTripTest {

	static KeyPair rsa, other;
	static byte[] cert, otherCert, sm2Cert, sm2Key;
	static X509CertificateStructure sm2Strc;
	static final byte[] DATA = "hello, 你好".getBytes();

	@BeforeClass
	public static void setUp() throws Exception {
		SecurityUtil.getInstance();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		rsa = g.generateKeyPair();
		other = g.generateKeyPair();
		// Serials 1 and 2, both with the critical time-stamping usage, so either certificate can
		// sign a time stamp.
		cert = SampleRoot.selfSigned(rsa, 1, true);
		otherCert = SampleRoot.selfSigned(other, 2, true);
		sm2Cert = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.der"));
		sm2Key = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.sm2"));
		sm2Strc = new CertificateUtil("").getX509CertStrc(sm2Cert);
	}

	@Test
	public void sm2HashedDetached() throws Exception {
		Pkcs7Util u = new Pkcs7Util("");
		byte[] hash = HashUtil.hash("SM3", DATA, sm2Strc);
		byte[] byHash = u.signHashedDataByP7Detach(hash, 7, sm2Cert, "1", "", null, sm2Key);
		// Verifying by hash returns the signer certificate as base64, while verifying the raw data
		// with the base64 signature returns DER bytes.
		assertEquals(SampleRoot.b64(sm2Cert), u.BJE_Pkcs7Verify_byHash_reCert(hash, byHash));
		assertArrayEquals(sm2Cert, u.BJE_Pkcs7Verify_reCert(DATA, SampleRoot.b64(byHash)));
		// The SM3 hash of different data must make verification return null.
		assertNull(u.BJE_Pkcs7Verify_byHash_reCert(HashUtil.hash("SM3", "other".getBytes(), sm2Strc), byHash));
	}

	@Test
	public void signAndEnvelope() throws Exception {
		Pkcs7Util u = new Pkcs7Util("");
		// Signed by rsa under cert and enveloped for otherCert, so only other's private key should
		// open it.
		String env = u.BJE_Pkcs7EncodeSignAndEnvelope(new String(DATA), 4, cert, "1", "", rsa.getPrivate(), null, otherCert);
		assertEquals(new String(DATA), u.BJE_Pkcs7DecodeSignAndEnvelope(env, 4, "1", "", other.getPrivate(), null, otherCert));
		try {
			// Decoding with the signer's own key and certificate must throw Pkcs7DecodeException.
			u.BJE_Pkcs7DecodeSignAndEnvelope(env, 4, "1", "", rsa.getPrivate(), null, cert);
			fail("not the recipient");
		} catch (Pkcs7DecodeException expected) {
		}
	}

	@Test
	public void rsaTimeStampSigner() throws Exception {
		TimeStampUtil t = new TimeStampUtil("");
		X509CertificateStructure strc = new CertificateUtil("").getX509CertStrc(cert);
		byte[] ts = t.timeStampResponseByRequest(t.createTimeStampRequest(DATA, 4, true), 4, strc, rsa.getPrivate(), null);
		assertTrue(t.verifyTimeStamp(ts, cert, 4));
		// A null certificate must still verify the time stamp, while a certificate that did not
		// sign it must fail.
		assertTrue(t.verifyTimeStamp(ts, null, 4));
		assertFalse(t.verifyTimeStamp(ts, otherCert, 4));
	}
}
