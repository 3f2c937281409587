/*
 * Exercises the security engine through JUnit 3. setUp loads a properties file and obtains an
 * engine by the configured application name. Each test reads its inputs from those properties,
 * calls one or two engine operations, and then either asserts on the result or only prints it to
 * the console. Many tests are round trips that feed one call's output into its inverse (sign then
 * verify, encrypt then decrypt, PKCS7 sign then verify), so a failure may come from either half.
 * testDecryptFile reads the file that testEncryptFile writes, so those two are linked through
 * disk.
 */
package test.junit;

import bjca.org.jdom.JDOMException;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.CertHasExpiredException;
import cn.org.bjca.exception.CertInvalidException;
import cn.org.bjca.exception.CertRevokedException;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Properties;

import junit.framework.TestCase;

import org.bjca.jce.exception.EncryptAlgException;
import org.bjca.jce.exception.EncryptKeyException;
import org.bjca.jce.exception.WriteEnvDataException;

/**
 * JUnit 3 runs each public void test method on a fresh instance, calling setUp before and tearDown
 * after it, so both fields below are rebuilt for every test.
 */
public class TestSecurityEngineDeal_java extends TestCase{

	/**
	 * Engine under test; null until setUp assigns whatever getInstance returns for the configured
	 * application name.
	 */
	SecurityEngineDeal secEngineDeal = null;
	
	/**
	 * Test configuration; every test reads its keys, paths and sample data from here, and a key
	 * that is absent makes getProperty return null.
	 */
	Properties properties = new Properties();
	
	protected void setUp() throws Exception {
		
		// The path is relative to the working directory, so tests must run from the directory that
		// contains src. Try-with-resources closes the stream even if load throws, and a missing
		// file makes setUp, and so every test, fail.
		try (FileInputStream in = new FileInputStream("src/test/junit/test_java.properties")) { properties.load(in); }
		
		// The name is trimmed before lookup so trailing spaces in the file do not change it; if
		// applicationName is absent, getProperty returns null and trim throws
		// NullPointerException.
		secEngineDeal = SecurityEngineDeal.getInstance(properties.getProperty("applicationName").trim());
		
	}

	@Override
	protected void tearDown() throws Exception {
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getInstance(String)'
	 */
	public void testGetInstance() throws FileNotFoundException, KeyStoreException,
	 NoSuchAlgorithmException, CertificateException, JDOMException,IOException, InitException {

		System.out.println(secEngineDeal.getClass().getName());
		assertNotNull(secEngineDeal);
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getApplicationName()'
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.setApplicationName(String)'
	 */
	public void testGetApplicationName() {
		
		String applicationName = properties.getProperty("applicationName").trim();

		// Compares against the trimmed value, which is the same name setUp passed to getInstance.
		assertEquals("获得应用名出错",applicationName,secEngineDeal.getApplicationName());
	}
	
	public void testSetApplicationName() {
		
		// Unlike setUp this value is not trimmed, so the assertion checks that setApplicationName
		// stores the string exactly as given, spaces included.
		String applicationName = properties.getProperty("applicationName");
		
		secEngineDeal.setApplicationName(applicationName);
		assertEquals("设置应用名出错",applicationName,secEngineDeal.getApplicationName());
	}

	public void testSetDebug() {

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.setSignMethod(String)'
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getSignMethod()'
	 */
	public void testSetSignMethod() throws AlgorithmNotFoundException {
		
		String signMethod = properties.getProperty("signMethod");
		
		secEngineDeal.setSignMethod(signMethod);
		assertEquals("设置签名算法出错", signMethod, secEngineDeal.getSignMethod());

	}
	
	public void testGetSignMethod() throws AlgorithmNotFoundException {
		
		String signMethod = properties.getProperty("signMethod");
		
		// The method is set first so the getter is checked against a known value rather than
		// whatever the engine started with.
		secEngineDeal.setSignMethod(signMethod);
		assertEquals("获得签名算法出错", signMethod, secEngineDeal.getSignMethod());
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getEncryptMethod()'
	 */
	public void testGetEncryptMethod() {

		String encryptMethod = properties.getProperty("encryptMethod");

		// No setter is called here, so this passes only if the engine's configured encryption
		// method equals the encryptMethod property.
		assertEquals("获得加解密算法出错",encryptMethod,secEngineDeal.getEncryptMethod());
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getServerCertificate()'
	 */
	public void testGetServerCertificate() throws Base64Exception {
	
		// Nothing is asserted; a pass only means no exception was thrown, and the certificate is
		// printed for inspection by eye.
		String cert = secEngineDeal.getServerCertificate();
		System.out.println("当前应用的服务器的签名证书为: " + cert);

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getServerCertificate(int)'
	 */
	public void testGetServerCertificateInt() throws Base64Exception {

		// Calls the int overload with 1; the result goes to the console only.
		String cert = secEngineDeal.getServerCertificate(1);
		
		System.out.println("当前应用的服务器的签名证书为: " + cert);
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.genRandom()'
	 */
	public void testGenRandom() throws RandomNumberException, Base64Exception {
	
		String random = secEngineDeal.genRandom();
		
		System.out.println("生成的随机数为："+ random);
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.genRandom(int)'
	 */
	public void testGenRandomInt() throws RandomNumberException, Base64Exception {
	
		// Calls genRandom with two different arguments, 1 and 13, so the two printed values can be
		// compared by eye; neither is asserted.
		System.out.println("传入1，生成的随机数为: " + secEngineDeal.genRandom(1));
		System.out.println("传入13，生成的随机数为: " + secEngineDeal.genRandom(13));
	
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getCertInfo(String, int)'
	 */
	public void testGetCertInfo() throws Base64Exception, GetCertInfoException {

		// Nineteen labels, one per info type 1 through 19; the loop reads title[i-1], so type 1
		// prints under the version label and type 19 under the user email label.
		String[] title={"证书版本", "证书序列号", "摘要签名算法名称","证书发放者国家名", "证书发放者组织名",
		     "证书发放者部门名", "证书发放者省州名", "证书发放者通用名", "证书发放者城市名", "证书发放者EMAIL地址", "证书有效期起始",
		    "证书有效期截止", "用户国家名", "用户组织名", "用户部门名", "用户省州名","用户通用名",
		     "用户城市名","用户EMAIL地址"};
		
		String cert = secEngineDeal.getServerCertificate();
		
		// The bound 20 is exclusive, matching the nineteen labels; raising it without adding a
		// label would throw ArrayIndexOutOfBoundsException.
		for(int i=1 ; i<20 ; i++){
			System.out.println(title[i-1] + ": " + secEngineDeal.getCertInfo(cert,i));
		}
		
		// Types -1 and 50 lie outside 1 to 19 and probe how getCertInfo handles unknown types;
		// whatever it returns is printed, and only an exception would fail the test.
		System.out.println("测试获取证书信息，传入-1：" + secEngineDeal.getCertInfo(cert,-1));
		System.out.println("测试获取证书信息，传入50：" + secEngineDeal.getCertInfo(cert, 50));

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.getCertInfoByOid(String, String)'
	 */
	public void testGetCertInfoByOid() throws Base64Exception, GetCertInfoException {

		String cert = secEngineDeal.getServerCertificate();
		// The OID comes from the properties file, and the printed value depends on whether the
		// server certificate carries that extension.
		String oid = properties.getProperty("oid");
		
		System.out.println("测试通过OID获取证书扩展信息：" + secEngineDeal.getCertInfoByOid(cert,oid));
			
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.validateCert(String)'
	 */
	public void testValidateCert() throws CertInvalidException, 
	CertHasExpiredException, CertRevokedException, Base64Exception, GetCertInfoException, ParseException, CertificateException, ValidateCertException {

		String cert = secEngineDeal.getServerCertificate();
		
		// The result of validateCert is printed, not asserted, so only an exception thrown by the
		// call fails this test.
		System.out.println(secEngineDeal.validateCert(cert));
	
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.signData(String)'
	 */
	public void testSignData() throws Base64Exception, HashException, RsaSignException {

		
		// Signs the empty string, so this exercises the zero-length input case.
		String signData = "";
		
		System.out.println("签名原文为：" + signData);
		System.out.println("签名值为：" + secEngineDeal.signData(signData));

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.verifySignedData(String, String, String)'
	 */
	public void testVerifySignedData() throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException, RsaSignException {

		String cert = secEngineDeal.getServerCertificate();
		
		String signData = properties.getProperty("signData");
		
		// The signature is made by signData inside the call and checked against the server
		// certificate, so this passes only if the engine's signing key pairs with
		// getServerCertificate().
		assertTrue(secEngineDeal.verifySignedData(cert, signData, secEngineDeal.signData(signData)));

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.signFile(String)'
	 */
	public void testSignFile() throws HashException, RsaSignException, Base64Exception {

		// sign_path must name a readable file; its signature is printed and not checked.
		String path = properties.getProperty("sign_path");
		System.out.println("待签名的文件路径为："+ path);
		System.out.println("文件签名值为："+ secEngineDeal.signFile(path));
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.verifySignedFile(String, String, String)'
	 */
	public void testVerifySignedFile() throws Base64Exception, HashException, 
	GetCertInfoException, VerifySignDataException, RsaSignException {

		String cert = secEngineDeal.getServerCertificate();
		
		String path = properties.getProperty("sign_path");
		
		// Same round trip as testVerifySignedData, but over the contents of the file at sign_path.
		assertTrue(secEngineDeal.verifySignedFile(cert, path, secEngineDeal.signFile(path)));

	}
	
	public void testSecertRecovery() throws Base64Exception, SecretSegmentException {
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.encryptData(String, String)'
	 */
	public void testEncryptData() throws EncryptDataException, IOException, Base64Exception, RandomNumberException {

		// Key and plaintext come from the properties; testDecryptData reuses the same two keys.
		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");
		
		System.out.println("使用对称算法加密数据，密钥为: " + key);
		System.out.println("使用对称算法加密数据，待加密明文为：" + data);
		System.out.println("使用对称算法加密数据，密文为：" + secEngineDeal.encryptData(key, data));
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.decryptData(String, String)'
	 */
	public void testDecryptData() throws DecryptDataException, Base64Exception, IOException, EncryptDataException {

		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");

		// Encrypts and decrypts with one key in a single expression, so the check holds only if
		// decryption restores the original text; the ciphertext itself is never inspected.
		assertEquals("使用对称算法解密出错",secEngineDeal.decryptData(key,secEngineDeal.encryptData(key,data)),data);

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.encryptFile(String, String, String)'
	 */
	public void testEncryptFile() throws Base64Exception, EncryptDataException {

		// The outPath written here is the inPath that testDecryptFile reads back.
		String key = properties.getProperty("file_symencry_key");
		String inPath = properties.getProperty("file_symencry_inPath");
		String outPath = properties.getProperty("file_symencry_outPath");
		
		System.out.println("使用对称算法加密文件，密钥为：" + key);
		System.out.println("使用对称算法加密文件，文件路径为：" + inPath);
		System.out.println("使用对称算法加密文件，加密后文件路径为：" + outPath);
		// encryptFile reports success as a boolean, which is asserted; the encrypted result lands
		// at file_symencry_outPath.
		assertTrue(secEngineDeal.encryptFile(key, inPath , outPath));
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.decryptFile(String, String, String)'
	 */
	public void testDecryptFile() throws Base64Exception, DecryptDataException {

		String key = properties.getProperty("file_symencry_key");
		// Input is the encrypted output path from testEncryptFile, so that file must already exist
		// and have been written with the same file_symencry_key.
		String inPath = properties.getProperty("file_symencry_outPath");
		String outPath = properties.getProperty("file_sysdecry_outPath");
		
		System.out.println("使用对称算法解密文件，密钥为：" + key);
		System.out.println("使用对称算法解密文件，加密的文件路径为：" + inPath);
		System.out.println("使用对称算法解密文件，解密后的文件路径为：" + outPath);
		// Only the returned boolean is checked; the decrypted file is not compared with the
		// original.
		assertTrue(secEngineDeal.decryptFile(key, inPath, outPath));

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.pubKeyEncrypt(String, String)'
	 */
	public void testPubKeyEncrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException {

		String cert = secEngineDeal.getServerCertificate();
		String data = properties.getProperty("cert_encry_data");
		
		System.out.println("使用证书对数据加密，证书为：" + cert);
		System.out.println("使用证书对数据加密，原数据为：" + data);
		// Encrypts with the public key in the engine's own server certificate, which is what lets
		// testPriKeyDecrypt reverse it with the engine's private key.
		System.out.println("使用证书对数据加密，加密后的数据为：" + secEngineDeal.pubKeyEncrypt(cert,data));
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.priKeyDecrypt(String)'
	 */
	public void testPriKeyDecrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException, RsaDecryptException {

		String cert = secEngineDeal.getServerCertificate();
		String data = properties.getProperty("cert_encry_data");
		
		String secret = secEngineDeal.pubKeyEncrypt(cert, data);
		System.out.println("私钥解密密文为：" + secret);
		// The decrypted text is printed, not compared with data, so a mismatch would not fail the
		// test.
		System.out.println("私钥解密后的数据为：" + secEngineDeal.priKeyDecrypt(secret));

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.addSignFile(String)'
	 */
	public void testAddFile(){

		String file1 = properties.getProperty("addFile_1");
		String file2 = properties.getProperty("addFile_2");
		String file3 = properties.getProperty("addFile_3");
		
		// Each of the three add calls must return true; the files come from addFile_1 to
		// addFile_3.
		assertTrue(secEngineDeal.addSignFile(file1));
		assertTrue(secEngineDeal.addSignFile(file2));
		assertTrue(secEngineDeal.addSignFile(file3));
		
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.addSignString(String)'
	 */
	public void testAddString() {

		String str1= properties.getProperty("addString_1");
		String str2= properties.getProperty("addString_2");
		String str3= properties.getProperty("addString_3");
		
		// Same pattern as testAddFile, with strings from addString_1 to addString_3, each of which
		// must return true.
		assertTrue(secEngineDeal.addSignString(str1));
		assertTrue(secEngineDeal.addSignString(str2));
		assertTrue(secEngineDeal.addSignString(str3));

	}

	public void testClear() {

	}

	public void testGetTotalTsReq() {

	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.signDataPkcs7(String)'
	 */
	public void testSignDataPkcs7() throws InvalidKeyException, CertificateException, 
	KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
	 SecurityException, NoSuchProviderException, SignatureException, Pkcs7SignException,
	  Pkcs7EncodeException, Base64Exception {
		
		String data = properties.getProperty("pkcs7_data");
		
		System.out.println("对字符串进行pkcs7格式的数字签名，原数据为："+data);
		// The PKCS7 signed package is printed only; testVerifySignedDataPkcs7 checks it.
		System.out.println("对字符串进行pkcs7格式的数字签名，签名后数据为："+ secEngineDeal.signDataPkcs7(data));
	
	}

	/*
	 * Test method for 'cn.org.bjca.security.SecurityEngineDeal.verifySignedDataPkcs7(String)'
	 */
	public void testVerifySignedDataPkcs7() throws InvalidKeyException, CertificateException,
	 KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, SecurityException, 
	 NoSuchProviderException, SignatureException, Pkcs7SignException, Pkcs7EncodeException, 
	 Base64Exception, CRLException, Pkcs7VerifySignException {

		String data = properties.getProperty("pkcs7_data");
		// The package is produced by signDataPkcs7 in the same test, so verification covers only
		// the engine's own output.
		String secret = secEngineDeal.signDataPkcs7(data);
		
		assertTrue(secEngineDeal.verifySignedDataPkcs7(secret));
	}
	
	public void testGetP7SignDataInfo() throws Exception {
		String data = properties.getProperty("pkcs7_data");
		String secret = secEngineDeal.signDataPkcs7(data);
		// By the printed label, type 1 asks for the original text and 2 for the signer
		// certificate; only type 1 is tried.
		int type = 1;
		
		System.out.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书): "+ type);
		System.out.println("解析p7签名包信息，获取的信息为：" + secEngineDeal.getP7SignDataInfo(secret,type));
		
	}
	
	public void testEncodeP7EnvelopedData() throws CertificateException, Base64Exception,
	 Pkcs7EncodeException, Pkcs7EncodeEnvelopeException, EncryptAlgException, EncryptDataException, 
	 EncryptKeyException, WriteEnvDataException, org.bjca.jce.exception.EncryptDataException {
		
		// recipient certificate (Base64) for the envelope
		String cert = "MIIEdDCCA1ygAwIBAgIKEAAAAAAAABABKDANBgkqhkiG9w0BAQUFADBIMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEUMBIGA1UECwwLQmVpSmluZyBHQ0ExFDASBgNVBAMMC0JlaUppbmcgR0NBMB4XDTA1MDkxMDE2MDAwMFoXDTA2MDkwOTE2MDAwMFowcTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExFDASBgNVBAoMC0dDQS1VU0VSVkVSMQwwCgYDVQQKDAPml6AxDzANBgNVBAsMBmJqY2F5eTEeMBwGA1UEAwwV5pyN5Yqh5Zmo6Lqr5Lu96K+B5LmmMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsTmUHYdD8MhhX0wMoevdf2wQpFuVN4YDWIMQTPx4iSHGZesiC9yYdOP+LrQml1d7lV19FZABXE30nHdRl6/acbcKBFqugo7akiISsjI0Mu/MXTjY8gQ07W6Wwfh7G9lKMRNIsJAHLbbow2aJyj2Dedgp0sD9XU/w02uNapQPCOQIDAQABo4IBuTCCAbUwHwYDVR0jBBgwFoAU4PewVhmGpb1YUwX1YiZjWMQ45j4wDAYDVR0PBAUDAwf4ADArBgNVHRAEJDAigA8yMDA1MDkxMTAwMDAwMFqBDzIwMDYwOTEwMDAwMDAwWjAhBgNVHREEGjAYpBYwFDESMBAGA1UECAwJ5YyX5Lqs5biCMAkGA1UdEwQCMAAwgaQGA1UdHwSBnDCBmTBioGCgXqRcMFoxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRQwEgYDVQQLDAtCZWlKaW5nIEdDQTEUMBIGA1UEAwwLQmVpSmluZyBHQ0ExEDAOBgNVBAMTB2NhMWNybDEwM6AxoC+GLWh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9iamdjYS9jYTFjcmwxLmNybDARBglghkgBhvhCAQEEBAMCAP8wFAYFKlYLBwkEC0pKMTIzNDU2Nzg5MBcGCGCGSAGG+EQCBAtKSjEyMzQ1Njc4OTBABgNVHSAEOTA3MDUGCSqBHAHFOIEVATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAGPBnhe7aRjYliqCkt20TUN48EzelhmhHXFdQRkOpszRGZ1kbqXNFhxyTNh4Fyo91eh2BgiuFpti9Ikp3ZRfzZQfCX2LCD/DxupT4SGE19tkQ3ybFf9/J2F40g8w3HM49J93vazJJ/pfW+jMdghADwWKh0Bnu8rb1LLdaBo+NaLJxM1bpRFIH+lpPWSoNMAmArY8Tu9m4raOLaghGGIJRQO4lWrT9ogcfDQ/M9LAqjgdBwdl/D6kKhbN/y46Z3fj0JZyyaOCAFK8MMgcys+SWEWCpm6hGQv5QKuZFRfvhiilrvwlcggFnMnOCHNsSl5cwtH+6Ofe+wuosiQheFOELVA==";
		// Unlike testEncodeP7SignAndEnvelopData, the recipient here is the fixed certificate above
		// rather than getServerCertificate().
		String data = properties.getProperty("pkcs7_env_data");
		
		String enP7Data = secEngineDeal.encodeP7EnvelopedData(cert, data);
		
		// dump the decoded envelope to a file
		FileUtil fileU = new FileUtil("");
		// The Base64 envelope is decoded before writing, so the file holds the binary envelope
		// rather than its Base64 text.
		fileU.writeFile(secEngineDeal.base64Decode(enP7Data), "c:\\111");
		System.out.println("对数据进行p7数字信封加密，原数据为：" + data);
		System.out.println("对数据进行p7数字信封加密，加密后的数据为：" + enP7Data);
		
	}
	
	/**
	 * @Title encodeP7SignAndEnvelopData 
	 * @Description 给数据做pkcs7数字信封并加密
	 * @throws Exception
	 */
	public void testEncodeP7SignAndEnvelopData() throws Exception {

		// Uses the server certificate as recipient, so the private key matching the engine's own
		// certificate is the one that opens the result.
		String cert = secEngineDeal.getServerCertificate();
		String data = properties.getProperty("pkcs7_env_sign_data");

		System.out.println("pkcs7签名加密信封，接受者证书为：" + cert);
		System.out.println("pkcs7签名加密信封，原文为：" + data);
		System.out.println("pkcs7签名加密信封，加密后数据为："
				+ secEngineDeal.encodeP7SignAndEnvelopData(cert, data));

	}
	
	/**
	 * @Title decodeP7SignAndEnvelopData 
	 * @Description 把数字签名信封解密，并验证数字签
	 * @throws Exception
	 */
	public void testDecodeP7SignAndEnvelopData() throws Exception {
		String data = properties.getProperty("pkcs7_dec_sign_data");
		String secret = properties.getProperty("pkcs7_dec_sign_secret");
		// The envelope comes precomputed from pkcs7_dec_sign_secret rather than from
		// testEncodeP7SignAndEnvelopData, so it must have been made for this engine's key and must
		// wrap exactly the pkcs7_dec_sign_data text.
		assertEquals(data,secEngineDeal.decodeP7SignAndEnvelopData(secret));
		
	}
	

}
