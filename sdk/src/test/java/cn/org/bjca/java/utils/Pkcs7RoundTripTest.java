package cn.org.bjca.java.utils;

import static org.junit.Assert.*;

import cn.org.bjca.SampleRoot;

import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.java.security.SecurityEngine;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.TimeZone;

import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** Round trips through Pkcs7Util, TimeStampUtil and XMLSignUtil the way SecurityEngine calls them (RSA as device type 4, SM2 as 7). */
public class Pkcs7RoundTripTest {

	static KeyPair rsa, other;
	static RSAPrivateCrtKeyParameters crt;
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
		crt = new KeyUtil("").getPrivateKey(rsa.getPrivate());
		cert = SampleRoot.selfSigned(rsa, 1, true);
		otherCert = SampleRoot.selfSigned(other, 2, true);
		sm2Cert = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.der"));
		sm2Key = Files.readAllBytes(Paths.get("../sample/BJCAROOT/Cert/sm2/sm2-Encipherment.sm2"));
		sm2Strc = new CertificateUtil("").getX509CertStrc(sm2Cert);
	}

	static boolean bcVerifies(CMSSignedData p7) throws Exception {
		SignerInformation si = (SignerInformation) p7.getSignerInfos().getSigners().iterator().next();
		return si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(new X509CertificateHolder(cert)));
	}

	@Test
	public void rsaSignAndVerify() throws Exception {
		Pkcs7Util u = new Pkcs7Util("");
		byte[] pk = rsa.getPrivate().getEncoded();
		byte[] attached = u.BJE_Pkcs7Sign(DATA, 3L, 4, null, cert, "1", "", rsa.getPrivate(), null, pk, true, crt);
		assertTrue(u.BJE_Pkcs7Verify(null, SampleRoot.b64(attached)));
		assertTrue(bcVerifies(new CMSSignedData(attached)));
		byte[] detached = u.BJE_Pkcs7Sign(DATA, 3L, 4, null, cert, "1", "", rsa.getPrivate(), null, pk, false, crt);
		assertTrue(bcVerifies(new CMSSignedData(new CMSProcessableByteArray(DATA), detached)));
		assertArrayEquals(cert, u.BJE_Pkcs7Verify_reCert(DATA, SampleRoot.b64(detached)));
		assertNull(u.BJE_Pkcs7Verify_reCert("other".getBytes(), SampleRoot.b64(detached)));
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(DATA);
		byte[] byHash = u.signHashedDataByP7Detach(hash, 4, cert, "1", "", crt, pk);
		assertTrue(bcVerifies(new CMSSignedData(new CMSProcessableByteArray(DATA), byHash)));
		assertEquals(SampleRoot.b64(cert), u.BJE_Pkcs7Verify_byHash_reCert(hash, byHash));
		assertNull(u.BJE_Pkcs7Verify_byHash_reCert(new byte[20], byHash));
	}

	@Test
	public void sm2SignAndVerify() throws Exception {
		Pkcs7Util u = new Pkcs7Util("");
		byte[] attached = u.BJE_Pkcs7Sign(DATA, 3L, 7, null, sm2Cert, "1", "", null, null, sm2Key, true, null);
		assertTrue(u.BJE_Pkcs7Verify(null, SampleRoot.b64(attached)));
		byte[] detached = u.BJE_Pkcs7Sign(DATA, 3L, 7, null, sm2Cert, "1", "", null, null, sm2Key, false, null);
		assertArrayEquals(sm2Cert, u.BJE_Pkcs7Verify_reCert(DATA, SampleRoot.b64(detached)));
		assertNull(u.BJE_Pkcs7Verify_reCert("other".getBytes(), SampleRoot.b64(detached)));
		byte[] hash = HashUtil.hash("SM3", DATA, sm2Strc);
		byte[] byHash = u.signHashedDataByP7Detach(hash, 7, sm2Cert, "1", "", null, sm2Key);
		assertEquals(SampleRoot.b64(sm2Cert), u.BJE_Pkcs7Verify_byHash_reCert(hash, byHash));
		assertArrayEquals(sm2Cert, u.BJE_Pkcs7Verify_reCert(DATA, SampleRoot.b64(byHash)));
		assertNull(u.BJE_Pkcs7Verify_byHash_reCert(HashUtil.hash("SM3", "other".getBytes(), sm2Strc), byHash));
	}

	@Test
	public void signAndEnvelope() throws Exception {
		Pkcs7Util u = new Pkcs7Util("");
		String env = u.BJE_Pkcs7EncodeSignAndEnvelope(new String(DATA), 4, cert, "1", "", rsa.getPrivate(), null, otherCert);
		assertEquals(new String(DATA), u.BJE_Pkcs7DecodeSignAndEnvelope(env, 4, "1", "", other.getPrivate(), null, otherCert));
		try {
			u.BJE_Pkcs7DecodeSignAndEnvelope(env, 4, "1", "", rsa.getPrivate(), null, cert);
			fail("not the recipient");
		} catch (Pkcs7DecodeException expected) {
		}
	}

	@Test
	public void rsaTimeStamp() throws Exception {
		TimeStampUtil t = new TimeStampUtil("");
		X509CertificateStructure strc = new CertificateUtil("").getX509CertStrc(cert);
		byte[] ts = t.timeStampResponseByRequest(t.createTimeStampRequest(DATA, 4, true), 4, strc, rsa.getPrivate(), null);
		assertTrue(t.verifyTimeStamp(ts, cert, 4));
		assertTrue(t.verifyTimeStamp(ts, null, 4));
		assertFalse(t.verifyTimeStamp(ts, otherCert, 4));
		ArrayList info = t.getTimeStampInfo(ts, 4);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		assertTrue(Math.abs(f.parse((String) info.get(0)).getTime() - System.currentTimeMillis()) < 120000);
		assertEquals(SampleRoot.b64(MessageDigest.getInstance("SHA-1").digest(DATA)), info.get(1));
		assertEquals(SampleRoot.b64(cert), info.get(2));
		assertEquals("1", info.get(3));
	}

	@Test
	public void sm2TimeStamp() throws Exception {
		TimeStampUtil t = new TimeStampUtil("");
		byte[] ts = t.timeStampResponseByRequest(t.createTimeStampRequest("abc".getBytes(), 7, true), 7, sm2Strc, null, sm2Key);
		assertTrue(t.verifyTimeStamp(ts, sm2Cert, 7));
		ArrayList info = t.getTimeStampInfo(ts, 7);
		assertEquals("Zsfw9GLu7dnR8tRr3BDk4kFnxIdc8veiKX2gK49LqOA=", info.get(1));
		assertEquals(SampleRoot.b64(sm2Cert), info.get(2));
		assertEquals(new X509CertificateHolder(sm2Cert).getSerialNumber().toString(16), info.get(3));
	}

	@Test
	public void xmlSign() throws Exception {
		XMLSignUtil x = new XMLSignUtil("");
		SecurityEngine eng = new SecurityEngine("") {
			public String getSignCertString() {
				return SampleRoot.b64(cert);
			}
		};
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc>hi</doc>";
		String signed = x.BJX_SignedDataXML_Sign(eng, xml, 3L, 4, null, "1", "", crt, rsa.getPrivate(), null, rsa.getPrivate().getEncoded(), null);
		assertTrue(x.BJX_SignedDataXML_Verify(signed, 3L));
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(rsa.getPublic());
		v.update(signed.substring(signed.indexOf("<SignedInfo"), signed.indexOf("<SignatureValue>")).getBytes());
		assertTrue(v.verify(Base64.getDecoder().decode(x.BJX_getXMLSignatureInfo(signed, 3))));
		assertEquals("<doc>hi</doc>", x.BJX_getXMLSignatureInfo(signed, 1));
		assertEquals(SampleRoot.b64(cert), x.BJX_getXMLSignatureInfo(signed, 4));
		assertFalse(x.BJX_SignedDataXML_Verify(signed.replace("<doc>hi</doc>", "<doc>ho</doc>"), 3L));
	}
}
