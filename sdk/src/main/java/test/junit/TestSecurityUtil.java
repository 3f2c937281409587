/*
 * Drives a shared utility object through standalone operations with inputs read from a properties
 * file loaded in setUp: random generation, certificate fields, symmetric data and file encryption,
 * Base64, signature checks, PKCS#7 parsing, hashing and public-key encryption. Most tests only
 * print; the data round trip and both file tests assert. testDecryptFile reads the file that
 * testEncryptFile writes, so that file must already exist.
 */
package test.junit;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.security.SecurityUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Properties;

import junit.framework.TestCase;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TestSecurityUtil extends TestCase {

	/**
	 * JUnit 3 builds a new instance per test method, so this table starts empty and is filled by
	 * each setUp, never shared across tests.
	 */
	Properties properties = new Properties();
	SecurityUtil secUtil = null;
	protected void setUp() throws Exception {
		// Repeating this in every setUp is harmless, since addProvider returns -1 and adds nothing
		// when a provider of that name is already installed.
		Security.addProvider(new BouncyCastleProvider());
		// The path is relative to the working directory; a missing file throws
		// FileNotFoundException and fails setUp, and try-with-resources closes the stream even if
		// load throws.
		try (FileInputStream in = new FileInputStream("src/test/junit/test_util.properties")) { properties.load(in); }
		secUtil = SecurityUtil.getInstance();
	}

	protected void tearDown() throws Exception {
	}

	public void testGenRandom() throws RandomNumberException, Base64Exception{
		String random = secUtil.genRandom();
    	System.out.println("生成的随机数为："+random);
	}
	
	public void testGenRandomInt() throws RandomNumberException, Base64Exception{
		System.out.println("传入1，生成的随机数为: "+secUtil.genRandom(1));
		System.out.println("传入13，生成的随机数为: "+secUtil.genRandom(13));
	}
	
	public void testGetCertInfo() throws Base64Exception, GetCertInfoException{
		String[] title ={"证书版本","证书序列号","摘要签名算法名称","证书发放者国家名","证书发放者组织名","证书发放者部门名","证书发放者省州名","证书发放者通用名","证书发放者城市名","证书发放者EMAIL地址","证书有效期起始","证书有效期截止","用户国家名","用户组织名","用户部门名","用户省州名","用户通用名","用户城市名","用户EMAIL地址"};
		String cert = properties.getProperty("userCert");
		// Indexes 1 through 19 map to title[i-1], e.g. i=1 prints under 证书版本 and i=19 under
		// 用户EMAIL地址, so labels match only if their order follows getCertInfo's type numbering.
		for(int i =1;i<20;i++){
			System.out.println(title[i-1]+": "+secUtil.getCertInfo(cert, i));
		}
		// -1 and 50 lie outside 1..19; the test checks neither value, and fails only if
		// getCertInfo throws its declared exception.
		System.out.println("测试获取证书信息，传入-1："+secUtil.getCertInfo(cert, -1));
		System.out.println("测试获取证书信息，传入50："+secUtil.getCertInfo(cert, 50));
	}
	
	public void testGetCertInfoByOid() throws Base64Exception, GetCertInfoException{
		String cert = properties.getProperty("userCert");
		String oid = properties.getProperty("oid");
		System.out.println("测试通过OID获取证书扩展信息："+secUtil.getCertInfoByOid(cert, oid));
	}
	
	public void testEncryptData() throws EncryptDataException, IOException, Base64Exception{
		String key =properties.getProperty("data_symencry_key");
		String data =properties.getProperty("data_symencry_data");
		System.out.println("使用对称算法加密数据，密钥为: "+key);
		System.out.println("使用对称算法加密数据，待加密明文为："+data);
		System.out.println("使用对称算法加密数据，密文为："+secUtil.encryptData(key, data));
	}

	public void testDecryptData() throws DecryptDataException, Base64Exception, IOException, EncryptDataException{
		String key =properties.getProperty("data_symencry_key");
		String data =properties.getProperty("data_symencry_data");
		String eString = secUtil.encryptData(key, data);
		String dString = secUtil.decryptData(key, eString);
		System.out.println("使用对称算法解密数据，密钥为: "+key);
		System.out.println("使用对称算法解密数据，密文为: "+eString);
		System.out.println("使用对称算法解密数据，明文为: "+dString);
		// The assertion repeats the encrypt-then-decrypt round trip instead of reusing eString and
		// dString, and passes only when the decrypted text equals the property value exactly.
		assertEquals("使用对称算法解密出错",secUtil.decryptData(key,secUtil.encryptData(key,data)),data);
	}

	public void testEncryptFile() throws Base64Exception, EncryptDataException{
		String key= properties.getProperty("file_symencry_key");
		String inPath = properties.getProperty("file_symencry_inPath");
		String outPath = properties.getProperty("file_symencry_outPath");
		System.out.println("加密文件，密钥为："+key);
		System.out.println("加密文件，文件路径为："+inPath);
		System.out.println("加密文件，加密后文件路径为："+outPath);
		System.out.println((secUtil.encryptFile(key, inPath, outPath))?"文件加密成功!":"文件加密失败!");
		// encryptFile runs a second time with the same arguments, and only this second result is
		// asserted.
		assertTrue(secUtil.encryptFile(key, inPath, outPath));
	}
	
	public void testDecryptFile() throws Base64Exception, DecryptDataException{
		String key= properties.getProperty("file_symencry_key");
		// The input is file_symencry_outPath, the file testEncryptFile writes, decrypted with the
		// same file_symencry_key into file_sysdecry_outPath.
		String inPath = properties.getProperty("file_symencry_outPath");
		String outPath = properties.getProperty("file_sysdecry_outPath");
		System.out.println("使用对称算法解密文件，密钥为："+key);
		System.out.println("使用对称算法解密文件，加密的文件路径为："+inPath);
		System.out.println("使用对称算法解密文件，解密后的文件路径为："+outPath);
		assertTrue(secUtil.decryptFile(key, inPath, outPath));
	}
	
	public void testBase64Encode() throws Base64Exception {
		String inString = properties.getProperty("data_base64_encode");
		byte[] inData = inString.getBytes();
		String result = secUtil.base64Encode(inData);
		System.out.println("Base64编码前的数据为:"+new String(inData));
		System.out.println("Base64编码后的数据为:"+result);
	}
	
	public void testBase64Decode() throws Base64Exception {
		String inString = properties.getProperty("data_base64_decode");
		byte[] result = secUtil.base64Decode(inString);
		System.out.println("base64解码前的数据为: "+inString);
		System.out.println("base64解码后的数据为: "+new String(result));
	}
	
	public void testVerifySignedData() throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		String cert = properties.getProperty("userCert");
		String inData = properties.getProperty("data_sign");
		//原文使用固定值，而非配置中的data_sign
		inData ="abc123";
		String signValue = properties.getProperty("data_signed");
		// The result is only printed, so a failed verification does not fail the test; it can be
		// true only if data_signed is a signature over "abc123" checkable with userCert.
		boolean result = secUtil.verifySignedData(cert, inData, signValue);
		System.out.println(result?"验证数据签名成功!":"验证签名数据失败!");
	}
	
	public void testGetP7SignDataInfo() throws InvalidKeyException, SecurityException, CRLException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, SignatureException, Base64Exception, Pkcs7SignException, Pkcs7DecodeException{
		String pkcs7SignData =properties.getProperty("data_p7signdata");
		// Type 1 asks for the original content and type 2, used below, for the signer certificate,
		// as the printed prompt states.
		int type = 1;
		String result = secUtil.getP7SignDataInfo(pkcs7SignData, type);
		System.out.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书):");
		System.out.println("解析p7签名包信息 1: "+result);
		System.out.println("解析p7签名包信息 2: "+ secUtil.getP7SignDataInfo(pkcs7SignData, 2 ));
	}
	
	public void testHash_string() throws HashException, Base64Exception {
		String inData = properties.getProperty("data_hash_string");
		String result = secUtil.hash_string(inData);
		System.out.println("待取hash值字符串是:"+inData);
		System.out.println("字符串的hash值是: "+result);
	}
	
	public void testPubKeyEncrypt() throws Base64Exception, GetCertInfoException, RsaEncryptException {
		String inData = properties.getProperty("data_pubkeyencrypt");
		String cert = properties.getProperty("userCert");
		// The ciphertext is printed but never decrypted or compared, so this test fails only if
		// pubKeyEncrypt throws.
		String result = secUtil.pubKeyEncrypt(cert, inData);
		System.out.println("公钥加密, 加密使用的证书是:"+cert);
		System.out.println("公钥加密, 待加密的数据是:"+inData);
		System.out.println("公钥加密, 加密后的密文是:"+result);
	}
}
