/*
 * Exercises a security engine, obtained by name in setUp, through round trips in which each test
 * produces data with one engine call and passes it straight to the matching inverse call on the
 * same engine. The engine's own server certificate is the recipient wherever one is needed. The
 * signature, envelope and sign-and-envelope tests assert the round trip, while the certificate and
 * public-key tests only print their results.
 */
package test.junit;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.security.SecurityEngineDeal;

import junit.framework.TestCase;

public class TestP11InterfaceByJava extends TestCase {
	SecurityEngineDeal secEngineDeal = null;
	/**
	 * JUnit 3 runs setUp before every test method on a fresh instance, so each test gets the
	 * engine returned for the name "SecXV3Default", and a failure here fails that test before its
	 * body runs.
	 */
	protected void setUp() throws Exception {
		secEngineDeal=SecurityEngineDeal.getInstance("SecXV3Default");
	}
	
	protected void tearDown() throws Exception {
	}
	
	public void testGetServerCertificate() throws Base64Exception{
		String cert=secEngineDeal.getServerCertificate();
		System.out.println("当前应用的服务器的签名证书为: " + cert);
	}
	
	public void testKeyPairEncrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException, RsaDecryptException {
		// Encrypting for the server certificate lets priKeyDecrypt on the same engine recover the
		// text; nothing compares the result with "hello", so a mismatch only shows in the printed
		// output.
		String pubKeyEn = secEngineDeal.pubKeyEncrypt(secEngineDeal.getServerCertificate(), "hello");
		System.out.println(pubKeyEn);
		String outPrivate = secEngineDeal.priKeyDecrypt(pubKeyEn);
		System.out.println(outPrivate);
	}

	public void testP7SignAndVerify() throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception, Pkcs7VerifySignException {
		String outP7SignedValue = secEngineDeal.signDataPkcs7("hello");
		// Verification receives only the PKCS#7 value, so whatever it checks must come from that
		// value or from the engine itself.
		boolean isSuccess = secEngineDeal.verifySignedDataPkcs7(outP7SignedValue);
		if (isSuccess) {
			System.out.println("验证P7签名成功！！");
		} else {
			System.out.println("验证P7签名失败！！");
		}
		assertTrue(isSuccess);
	}
	
	public void testP7EnvelopMethod() throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException{
		String p7EnData = secEngineDeal.encodeP7EnvelopedData(secEngineDeal.getServerCertificate(), "你好！");
		String outP7DecData = secEngineDeal.decodeP7EnvelopedData(p7EnData);
		if ("你好！".equals(outP7DecData)) {
			System.out.println("P7加密信封，解密成功！");
		} else {
			System.out.println("P7加密信封，解密失败！");
		}
		assertTrue("你好！".equals(outP7DecData));
	}
	
	public void testP7SignAndEnvelopMethod() throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException{
		// The single decode call must both open the envelope and handle the signature, and the
		// test passes only when it yields exactly the original string.
		String p7SignAndEnvelopData = secEngineDeal.encodeP7SignAndEnvelopData(secEngineDeal.getServerCertificate(), "你好！");
		String outP7SignAndEnvelopData = secEngineDeal.decodeP7SignAndEnvelopData(p7SignAndEnvelopData);
		if ("你好！".equals(outP7SignAndEnvelopData)) {
			System.out.println("P7签名加密信封，解密成功！");
		} else {
			System.out.println("P7签名加密信封，解密失败！");
		}
		assertTrue("你好！".equals(outP7SignAndEnvelopData));
	}
}
