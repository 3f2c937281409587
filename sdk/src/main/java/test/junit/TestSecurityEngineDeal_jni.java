/*
 * Exercises a SecurityEngineDeal instance through JUnit 3 tests, taking most inputs by key from a
 * properties file that setUp loads before each test method. Each test fetches data, a key, a file
 * path or a certificate from the engine, calls one engine operation, and then either asserts a
 * round trip or only prints what came back. Round-trip tests pass one call's output straight into
 * its inverse (sign then verify, encrypt then decrypt, encode then decode), so both halves must
 * agree on format. Print-only tests pass unless something throws, so they show that a call
 * completes, not that its result is right.
 */
package test.junit;

import bjca.org.jdom.JDOMException;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;

import java.io.FileInputStream;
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
 * JUnit 3 runs every public void method whose name starts with "test", each on a fresh instance,
 * so the two fields below are rebuilt and reloaded for every test.
 */
public class TestSecurityEngineDeal_jni extends TestCase {
	
	/**
	 * Stays null until setUp assigns it, so every test depends on setUp succeeding first.
	 */
	SecurityEngineDeal secEngineDeal = null;
	
	/**
	 * Filled by setUp; any key a test asks for that is absent makes getProperty return null, which
	 * fails the test at the first trim, parseInt or engine call that uses it.
	 */
	Properties properties = new Properties();

	/**
	 * Runs before each test. A missing or unreadable properties file, or a missing applicationName
	 * key (null before trim), throws here and fails that test before its body runs.
	 */
	protected void setUp() throws Exception {
		// The path is resolved against the process working directory, so tests must be launched
		// from the directory that holds src; try-with-resources closes the stream even when load
		// throws.
		try (FileInputStream in = new FileInputStream("src/test/junit/test_jni.properties")) { properties.load(in); }
		// Trimming strips stray whitespace from the property value before it is handed to
		// getInstance.
		secEngineDeal = SecurityEngineDeal.getInstance(properties.getProperty("applicationName").trim());
	}

	/**
	 * Adds nothing beyond the TestCase default; any cleanup of engine state would go here.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Prints the runtime class of whatever getInstance returned, then asserts only that it is
	 * non-null.
	 */
	public void testGetInstance() {
		System.out.println(secEngineDeal.getClass().getName());
		assertNotNull(secEngineDeal);
	}

	/**
	 * Compares the engine's name with the same trimmed value setUp passed to getInstance, so the
	 * two match exactly when the engine keeps the name it was given.
	 */
	public void testGetApplicationName() {
		String applicationName = properties.getProperty("applicationName").trim();
		assertEquals("获得应用名出错",applicationName, secEngineDeal.getApplicationName());
	}

	/**
	 * Uses the untrimmed property value, so if the file has trailing spaces this asserts that the
	 * setter keeps them verbatim.
	 */
	public void testSetApplicationName() {
		String applicationName = properties.getProperty("applicationName");
		secEngineDeal.setApplicationName(applicationName);
		assertEquals("设置应用名出错",applicationName, secEngineDeal.getApplicationName());
	}

	/**
	 * Empty body, so JUnit counts it as passed without touching the engine.
	 */
	public void testSetDebug() {
	}

	/**
	 * Sets the algorithm from the properties file and reads it back; the throws clause lets
	 * AlgorithmNotFoundException fail the test when the name is not accepted.
	 */
	public void testSetSignMethod() throws AlgorithmNotFoundException {
		String signMethod = properties.getProperty("signMethod");
		secEngineDeal.setSignMethod(signMethod);
		assertEquals("设置签名算法出错",signMethod, secEngineDeal.getSignMethod());
	}

	/**
	 * Never calls setSignMethod, so it passes only if the engine's current sign method already
	 * equals the configured value.
	 */
	public void testGetSignMethod() {
		String signMethod = properties.getProperty("signMethod");
		assertEquals("获得签名算法出错",signMethod, secEngineDeal.getSignMethod());
	}

	/**
	 * Same pattern as the sign-method check: the engine's encryption method must already equal the
	 * configured encryptMethod.
	 */
	public void testGetEncryptMethod() {
		String encryptMethod = properties.getProperty("encryptMethod");
		assertEquals("获得加解密算法出错",encryptMethod, secEngineDeal.getEncryptMethod());
	}


	/**
	 * Print-only; passes as long as fetching the default server certificate does not throw.
	 */
	public void testGetServerCertificate() throws Base64Exception {
		String cert = secEngineDeal.getServerCertificate();
		System.out.println("当前应用的服务器的签名证书为: "+cert);
	}

	/**
	 * Passes index 1 to the overload; later tests pass 0-free indices 1 and 2 as well, and the
	 * meaning of the index lives in the engine.
	 */
	public void testGetServerCertificateInt() throws Base64Exception {
		String cert = secEngineDeal.getServerCertificate(1);
		System.out.println("当前应用的服务器的签名证书为: "+cert);
	}

	/**
	 * Print-only check that the no-argument random generator returns without throwing.
	 */
	public void testGenRandom() throws RandomNumberException, Base64Exception {
		String random = secEngineDeal.genRandom();
		System.out.println("生成的随机数为："+random);
	}

	/**
	 * Probes the int overload with 0, 1 and 13, including the zero edge case; each result is
	 * printed, none asserted.
	 */
	public void testGenRandomInt() throws RandomNumberException, Base64Exception {
		System.out.println("传入0，生成的随机数为: "+secEngineDeal.genRandom(0));
		System.out.println("传入1，生成的随机数为: "+secEngineDeal.genRandom(1));
		System.out.println("传入13，生成的随机数为: "+secEngineDeal.genRandom(13));
	}

	/**
	 * The 19 labels line up with info types 1 through 19 passed to getCertInfo.
	 */
	public void testGetCertInfo() throws Base64Exception, GetCertInfoException {
		String[] title = {"证书版本","证书序列号","摘要签名算法名称","证书发放者国家名","证书发放者组织名","证书发放者部门名",
						  "证书发放者省州名","证书发放者通用名","证书发放者城市名","证书发放者EMAIL地址","证书有效期起始",
						  "证书有效期截止","用户国家名","用户组织名","用户部门名","用户省州名","用户通用名","用户城市名",
						  "用户EMAIL地址"};
		String cert = secEngineDeal.getServerCertificate();
		// i runs 1..19 and the label index is i-1, so i=1 prints title[0] with getCertInfo(cert,
		// 1) and i=19 prints title[18]; changing either bound without the array throws
		// ArrayIndexOutOfBoundsException.
		for(int i=1;i<20;i++)
		{
			System.out.println(title[i-1]+": "+secEngineDeal.getCertInfo(cert, i));			
		}
		// -1 and 50 lie outside 1..19 and probe how getCertInfo handles out-of-range types; the
		// test fails only if either call throws.
		System.out.println("测试获取证书信息，传入-1："+secEngineDeal.getCertInfo(cert, -1));
		System.out.println("测试获取证书信息，传入50："+secEngineDeal.getCertInfo(cert, 50));
	}

	/**
	 * Reads a certificate extension by the OID string from the properties file; output is printed,
	 * not asserted.
	 */
	public void testGetCertInfoByOid() throws Base64Exception, GetCertInfoException {
		String cert = secEngineDeal.getServerCertificate();
		String oid = properties.getProperty("oid");
		System.out.println("测试通过OID获取证书扩展信息："+secEngineDeal.getCertInfoByOid(cert, oid));
	}

	/**
	 * Prints whatever validateCert returns for the engine's own server certificate; no expected
	 * value is checked.
	 */
	public void testValidateCert() throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException {
		String cert = secEngineDeal.getServerCertificate();
		System.out.println(secEngineDeal.validateCert(cert));
	}

	/**
	 * Print-only: signs the configured text and shows the signature the engine returns.
	 */
	public void testSignData() throws Base64Exception, HashException, RsaSignException {
		String signData = properties.getProperty("signData");
		System.out.println("签名原文为："+signData);
		System.out.println("签名值为："+secEngineDeal.signData(signData));
	}

	/**
	 * Signs the text inline and verifies it against the default server certificate, so this passes
	 * only when that certificate matches the key signData uses.
	 */
	public void testVerifySignedData() throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException, RsaSignException {
		String cert = secEngineDeal.getServerCertificate();
		String signData = properties.getProperty("signData");
		assertTrue(secEngineDeal.verifySignedData(cert, signData, secEngineDeal.signData(signData)));
	}

	/**
	 * The file at sign_path must exist and be readable by the engine; the signature is printed,
	 * not checked.
	 */
	public void testSignFile() throws HashException, RsaSignException, Base64Exception {
		String path = properties.getProperty("sign_path");
		System.out.println("待签名的文件路径为："+path);
		System.out.println("文件签名值为："+secEngineDeal.signFile(path));
	}

	/**
	 * File version of the sign-then-verify round trip; the same path is read twice, so the file
	 * must not change between the two calls.
	 */
	public void testVerifySignedFile() throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException, RsaSignException {
		String cert = secEngineDeal.getServerCertificate();
		String path = properties.getProperty("sign_path");
		assertTrue(secEngineDeal.verifySignedFile(cert, path, secEngineDeal.signFile(path)));
	}

	/**
	 * Splits a fresh random secret using counts taken from the properties file and prints the
	 * result.
	 */
	public void testSecretSegment() throws SecretSegmentException, RandomNumberException, Base64Exception {
		// The secret is produced by genRandom(8), so it differs on every run.
		String secret = secEngineDeal.genRandom(8);
		// parseInt throws NumberFormatException on a missing or non-numeric value, failing the
		// test before the engine is called.
		int all_seg = Integer.parseInt(properties.getProperty("all_seg"));
		int min_seg = Integer.parseInt(properties.getProperty("min_seg"));
		int req_n = Integer.parseInt(properties.getProperty("req_n"));
		System.out.println("门限算法，拆分后的密码为："+secEngineDeal.secretSegment(secret, all_seg, min_seg, req_n));
	}

	/**
	 * Splits a random secret and recovers it in one expression, printing both so they can be
	 * compared by eye; equality is never asserted.
	 */
	public void testSecertRecovery() throws SecretRecoveryException, SecretSegmentException, RandomNumberException, Base64Exception {
		String secret = secEngineDeal.genRandom(8);
		System.out.println("门限算法，拆分前的秘密为："+secret);
		int all_seg = Integer.parseInt(properties.getProperty("all_seg"));
		int min_seg = Integer.parseInt(properties.getProperty("min_seg"));
		int req_n = Integer.parseInt(properties.getProperty("req_n"));
		// The segmentation output goes straight into secretRecovery, so recovery must accept
		// exactly what secretSegment returns.
		System.out.println("门限算法，恢复后的秘密为："+secEngineDeal.secretRecovery(secEngineDeal.secretSegment(secret, all_seg, min_seg, req_n)));
	}
	
	/**
	 * Encrypts the configured plaintext with the configured symmetric key and prints the
	 * ciphertext.
	 */
	public void testEncryptData() throws EncryptDataException, IOException, Base64Exception {
		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");
		System.out.println("使用对称算法加密数据，密钥为: "+key);
		System.out.println("使用对称算法加密数据，待加密明文为："+data);
		System.out.println("使用对称算法加密数据，密文为："+secEngineDeal.encryptData(key, data));
	}

	/**
	 * Round trip with the same key: encryptData output is passed to decryptData and the result
	 * must equal the original plaintext.
	 */
	public void testDecryptData() throws DecryptDataException, Base64Exception, IOException, EncryptDataException {
		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");
		// The first argument after the message is the decrypted text and the second the original,
		// so a failure report shows them in that order.
		assertEquals("使用对称算法解密出错",secEngineDeal.decryptData(key, secEngineDeal.encryptData(key, data)),data);
	}

	/**
	 * Encrypts with the public key of the default server certificate; print-only.
	 */
	public void testPubKeyEncrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException {
		String cert = secEngineDeal.getServerCertificate();
		String data = properties.getProperty("cert_encry_data");
		System.out.println("使用证书对数据加密，证书为："+cert);
		System.out.println("使用证书对数据加密，原数据为："+data);
		System.out.println("使用证书对数据加密，加密后的数据为："+secEngineDeal.pubKeyEncrypt(cert, data));
	}

	/**
	 * Encrypts with certificate 1 and decrypts with the engine's private key, so this works only
	 * when that key pairs with certificate 1; the decrypted text is printed, not compared.
	 */
	public void testPriKeyDecrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException, RsaDecryptException {
		String cert = secEngineDeal.getServerCertificate(1);
		String data = properties.getProperty("cert_encry_data");
		String secret = secEngineDeal.pubKeyEncrypt(cert, data);
		System.out.println("私钥解密密文为："+secret);
		System.out.println("私钥解密后的数据为："+secEngineDeal.priKeyDecrypt(secret));
	}

	/**
	 * Each of the three configured file paths must be accepted by addSignFile, which returns a
	 * boolean that is asserted true.
	 */
	public void testAddFile() {
		String file1 = properties.getProperty("addFile_1");
		String file2 = properties.getProperty("addFile_2");
		String file3 = properties.getProperty("addFile_3");
		assertTrue(secEngineDeal.addSignFile(file1));
		assertTrue(secEngineDeal.addSignFile(file2));
		assertTrue(secEngineDeal.addSignFile(file3));
	}

	/**
	 * Same as the file case but with three configured strings passed to addSignString.
	 */
	public void testAddString() {
		String str1 = properties.getProperty("addString_1");
		String str2 = properties.getProperty("addString_2");
		String str3 = properties.getProperty("addString_3");
		assertTrue(secEngineDeal.addSignString(str1));
		assertTrue(secEngineDeal.addSignString(str2));
		assertTrue(secEngineDeal.addSignString(str3));
	}

	/**
	 * Empty body; passes without calling the engine.
	 */
	public void testClear() {
	}

	/**
	 * Print-only PKCS#7 signing of the configured text; the long throws list just forwards every
	 * checked exception signDataPkcs7 declares.
	 */
	public void testSignDataPkcs7() throws InvalidKeyException, CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, SecurityException, NoSuchProviderException, SignatureException, Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		String data = properties.getProperty("pkcs7_data");
		System.out.println("对字符串进行pkcs7格式的数字签名，原数据为："+data);
		System.out.println("对字符串进行pkcs7格式的数字签名，签名后数据为："+secEngineDeal.signDataPkcs7(data));
	}

	/**
	 * Signs and then verifies the PKCS#7 package; verifySignedDataPkcs7 receives only the package,
	 * so it must find both content and signer inside it.
	 */
	public void testVerifySignedDataPkcs7() throws InvalidKeyException, CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, SecurityException, NoSuchProviderException, SignatureException, Pkcs7SignException, Pkcs7EncodeException, Base64Exception, CRLException, Pkcs7VerifySignException {
		String data = properties.getProperty("pkcs7_data");
		String secret = secEngineDeal.signDataPkcs7(data);
		assertTrue(secEngineDeal.verifySignedDataPkcs7(secret));
	}

	/**
	 * Builds a fresh PKCS#7 signature so there is a real package to parse.
	 */
	public void testGetP7SignDataInfo() throws Exception {
		String data = properties.getProperty("pkcs7_data");
		String secret = secEngineDeal.signDataPkcs7(data);
		// Type 1 asks for the original content, per the printed legend; type 2 would ask for the
		// signer certificate.
		int type = 1;
		System.out.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书): "+type);
		System.out.println("解析p7签名包信息，获取的信息为："+secEngineDeal.getP7SignDataInfo(secret, type));
	}

	/**
	 * Seals the configured text in a PKCS#7 envelope for certificate 1 and prints it; note the
	 * fully qualified EncryptDataException, which is a different class from the imported one.
	 */
	public void testEncodeP7EnvelopedData() throws CertificateException, Base64Exception, Pkcs7EncodeException, Pkcs7EncodeEnvelopeException, EncryptAlgException, EncryptDataException, EncryptKeyException, WriteEnvDataException, org.bjca.jce.exception.EncryptDataException {
		String cert = secEngineDeal.getServerCertificate(1);
		String data = properties.getProperty("pkcs7_env_data");
		System.out.println("对数据进行p7数字信封加密，原数据为："+data);
		System.out.println("对数据进行p7数字信封加密，加密后的数据为："+secEngineDeal.encodeP7EnvelopedData(cert, data));
	}

	/**
	 * Round trip: the envelope is sealed for certificate 1 and opened by decodeP7EnvelopedData,
	 * which takes no certificate, so the engine must hold the matching private key.
	 */
	public void testDecodeP7EnvelopedData() throws Exception {
		String cert = secEngineDeal.getServerCertificate(1);
		String data = properties.getProperty("pkcs7_env_data");
		String secret = secEngineDeal.encodeP7EnvelopedData(cert, data);
		assertEquals(data, secEngineDeal.decodeP7EnvelopedData(secret));
	}
	
	/**
	 * Signs and envelopes the text for certificate 2; print-only.
	 */
	public void testEncodeP7SignAndEnvelopData() throws Exception {
		String cert = secEngineDeal.getServerCertificate(2);
		String data = properties.getProperty("pkcs7_env_sign_data");
		System.out.println("pkcs7签名加密信封，接受者证书为："+cert);
		System.out.println("pkcs7签名加密信封，原文为："+data);
		System.out.println("pkcs7签名加密信封，加密后数据为："+secEngineDeal.encodeP7SignAndEnvelopData(cert, data));
	}

	public void testDecodeP7SignAndEnvelopData() throws Exception {
		// Unlike the print test above, the round trip uses certificate 1, and the decoded content
		// must equal the original text.
		String cert = secEngineDeal.getServerCertificate(1);
		String data = properties.getProperty("pkcs7_env_sign_data");
		String secret = secEngineDeal.encodeP7SignAndEnvelopData(cert,data);
		assertEquals(data, secEngineDeal.decodeP7SignAndEnvelopData(secret));
	}

	/**
	 * Print-only XML signing of the configured document.
	 */
	public void testSignDataXML() throws XmlSignException {
		String data = properties.getProperty("sign_xml_data");
		System.out.println("对xml进行数字签名，原数据为："+data);
		System.out.println("对xml进行数字签名，签名后的结果为："+secEngineDeal.signDataXML(data));
	}

	/**
	 * Signs the configured XML and asserts that verifySignedDataXML accepts the result.
	 */
	public void testVerifySignedDataXML() throws XmlVerifySignException, XmlSignException {
		String data = properties.getProperty("sign_xml_data");
		String secret = secEngineDeal.signDataXML(data);
		assertTrue(secEngineDeal.verifySignedDataXML(secret));
	}

	/**
	 * Parses a stored signed XML from the properties file rather than one signed in this run.
	 */
	public void testGetXMLSignatureInfo() throws GetXMLSignInfoException, JDOMException, XmlSignException {
		String secret = properties.getProperty("xml_sign_secret");
		// xml_sign_type selects the field by the numbering in the printed legend below; a
		// non-numeric value throws before parsing starts.
		int type = Integer.parseInt(properties.getProperty("xml_sign_type"));
		System.out.println("解析xml签名数据，签名数据为："+secret);
		System.out.println("解析xml签名数据，类型为(1：xml原文 2：摘要 3：签名值 4：签名证书 5：摘要算法 6：签名算法): "+type);
		System.out.println("解析xml签名数据，解析后的数据为："+secEngineDeal.getXMLSignatureInfo(secret, type));
	}

	/**
	 * Print-only; called on a just-built engine, so the result reflects whatever the engine holds
	 * at that point.
	 */
	public void testGetTotalTsReq() throws NoSuchAlgorithmException, TsException, Base64Exception {
		System.out.println("测试获得多文件或多字符串的总时间戳请求: "+secEngineDeal.getTotalTsReq());
	}

	/**
	 * Base64-encodes the configured text and asks for a time stamp request over it.
	 */
	public void testCreateTimeStampRequest() throws HashException, TsException, Base64Exception {
		Base64Util util = new Base64Util("");
		String data = properties.getProperty("time_stamp_req_data");
		// getBytes uses the platform default charset, so the encoded bytes, and therefore the
		// request, can differ between platforms for non-ASCII text.
		String base64data = util.BJS_EncodeBase64(data.getBytes());
		System.out.println("测试创建时间戳请求，原文为："+base64data);
		System.out.println("测试创建时间戳请求，时间戳请求为："+secEngineDeal.createTimeStampRequest(base64data));
	}

	/**
	 * Builds a request from the configured text, then has the engine issue a time stamp response
	 * for it.
	 */
	public void testCreateTimeStampresponse() throws Base64Exception, HashException, TsException {
		Base64Util util = new Base64Util("");
		String data = properties.getProperty("time_stamp_resp_data");
		String base64data = util.BJS_EncodeBase64(data.getBytes());
		// createTimeStampRequest takes the Base64 form of the data, not the raw text.
		String timeStampReq = secEngineDeal.createTimeStampRequest(base64data);
		System.out.println("测试创建时间戳响应，原文为："+timeStampReq);
		System.out.println("测试创建时间戳响应，时间戳响应为："+secEngineDeal.createTimeStamp(timeStampReq));
	}

	/**
	 * Full time stamp cycle: encode, build request, issue response, then verify.
	 */
	public void testVerifyTimeStamp() throws Base64Exception, HashException, TsException {
		Base64Util util = new Base64Util("");
		String data = properties.getProperty("time_stamp_resp_data");
		String base64data = util.BJS_EncodeBase64(data.getBytes());
		String reqData = secEngineDeal.createTimeStampRequest(base64data);
		String respData = secEngineDeal.createTimeStamp(reqData);
		// Verification is given the Base64 original and the response, not the request, so it ties
		// the stamp back to the data itself.
		assertTrue(secEngineDeal.verifyTimeStamp(base64data, respData));
	}

	/**
	 * Runs a request and response cycle on configured data before parsing a stamp.
	 */
	public void testGetTimeStampInfo() throws Base64Exception, HashException, TsException, ParseException, Pkcs7DecodeException {
		int type = Integer.parseInt(properties.getProperty("get_time_stamp_info_type"));//1.时间  2.签名值  3.签名者证书
		Base64Util util = new Base64Util("");
		String data = properties.getProperty("get_time_stamp_info_data");
		String base64data = util.BJS_EncodeBase64(data.getBytes());
		String reqData = secEngineDeal.createTimeStampRequest(base64data);
		// The issued response is discarded; this call only checks that issuing does not throw.
		secEngineDeal.createTimeStamp(reqData);
		// the info is read from a fixed time stamp token, not from the one just created
		String timeStamp = "MIIG+gYJKoZIhvcNAQcCoIIG6zCCBucCAQExCzAJBgUrDgMCGgUAMFcGCyqGSIb3DQEJEAEEoEgERjBEAgEBBggrBgEFBQcDCDAhMAkGBSsOAwIaBQAEFAEclF8wziy6/EUvOYQPAlaTM5xCAgEBGA8yMDA5MTAyNTA2MzEwOVqgggT5MIIE9TCCA92gAwIBAgIKIAAAAAAAARJTiDANBgkqhkiG9w0BAQUFADA6MQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTENMAsGA1UEAwwEQkpDQTAeFw0wOTEwMjExNjAwMDBaFw0xMTEwMDExNTU5NTlaMEgxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRswGQYDVQQDDBLmnI3liqHlmajor4HkuabkuowwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKUPfJUjN1t0ssHbRrpB9qQ0FyS64cxhlR93+jMPsKCiAYG7pn3NTveFBTFTSuR8Bmt3vUWU2g6IJba7WMEnHRdB9IoFW/0BMLlzAhXKAG7BHBEzqY6VsFr5Kstw1cME8zfTjZqXreL7ha4IJM02VF831xSe2t7+3GKVot/X9xcrAgMBAAGjggJxMIICbTAfBgNVHSMEGDAWgBTBzihoGF2OgzPxlaoIwz2KCJqddjAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMDkxMDIyMDAwMDAwWoEPMjAxMTEwMDEyMzU5NTlaMAkGA1UdEwQCMAAwgZkGA1UdHwSBkTCBjjBWoFSgUqRQME4xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMQ0wCwYDVQQDDARCSkNBMRIwEAYDVQQDEwljYTJjcmwzNDkwNKAyoDCGLmh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9iamNhL2NhMmNybDM0OS5jcmwwEQYJYIZIAYb4QgEBBAQDAgD/MCoGC2CGSAFlAwIBMAkKBBtodHRwOi8vYmpjYS5vcmcuY24vYmpjYS5jcnQwGgYFKlYLBwkEEUpKMDExMDAwMTAwMDE1MTEyMB0GCGCGSAGG+EQCBBFKSjAxMTAwMDEwMDAxNTExMjAbBggqVoZIAYEwAQQPMDExMDAwMTAwMDE1MTEyMB4GBipWCwcBCAQUMUJASkowMTEwMDAxMDAwMTUxMTIwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAfNLOoVZkvg75NP7bZKbnvcr6rp8qxTK3X5JcyrUFrFMz324DYaY5MpN39V3+XDwklmy+1c///T/1em4lDavrZVY0PLAFWZPDz/C2E9/vHYkBX4GhkB+K1FuXp8rPSfipvMGFrTpd1071UZK/ncxrQRskIdJDfQWLn0He4hBHrQNu/4HpBqrDHM/EU470YguVXEOAfoIr5wpi6xt37C/9u1zv0RLdkeXonFCYb5iUsVsEDsIEYWSMItxBYu7zJgRhTRbNI9QHPNcFOpUoFwxRe4Ie4ZszUZRUxhtfI9I539qOt6/i4Hvv9P4mBypr15o+aG3oVjt+CbfKYGZBLorCoTGCAX0wggF5AgEBMEgwOjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExDTALBgNVBAMMBEJKQ0ECCiAAAAAAAAESU4gwCQYFKw4DAhoFAKCBjDAaBgkqhkiG9w0BCQMxDQYLKoZIhvcNAQkQAQQwHAYJKoZIhvcNAQkFMQ8XDTA5MTAyNTA2MzEwOVowIwYJKoZIhvcNAQkEMRYEFDUo+1eXHYtEUGKHrpFxSNjpXWY3MCsGCyqGSIb3DQEJEAIMMRwwGjAYMBYEFPbtEnbBdRHjfgSHAZor9L+C+ioUMA0GCSqGSIb3DQEBAQUABIGAilHr3etaqSID0Sgw/Ux/F6DplGXZtIl0XIGVf5cHLDX0jY0QYZ5TCMezm7t/m8OT4+6b1JA5ymUtBKHjwXcgSWouX0tznkLfv+Zx4bF45uH5JqEGmGdbYaUbZxa7RwTdu8LDMcTHY/p32uBWGZ5UC/KbpWPTYqAz7xQjUXpsajQ=";
		System.out.println("测试解析时间戳，类型为(1,时间 2,签名值 3,签名证书): "+type);
		// Prints the field selected by type; no assertion is made on the parsed value.
		System.out.println("测试解析时间戳，返回值为："+secEngineDeal.getTimeStampInfo(timeStamp, type));
	}
}
