package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.PKCS7SignedData;
import org.bjca.jce.valuebean.DeviceKeyPair;

/**
 * 用于生成密钥对，对数据进行签名
 */

public class KeyPairUtil extends SuperUtil {
	private KeyPair keyPair;


	/**
	 *
	 * @param appName appName
	 */
	public KeyPairUtil(String appName) {
		super(appName);

	}

	/**
	 * 生成RSA密钥对
	 */
	public void generatorKeyPair() {
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {

			 errorlog("Exception in KeyPairGenerator !", e);
			 debuglog("Exception in KeyPairGenerator !");

		}
		KeyPair newkeyPair = keyGen.generateKeyPair();

		keyPair = newkeyPair;

	}

	/**
	 * 生成SM2密钥对
	 */

	public DeviceKeyPair generatorKeyPair_sm2() {
		WrapCard wc = new WrapCard();
		DeviceKeyPair keyPair = wc.genSm2Keypair();
		return keyPair;
	}


	/**
	 * 获取私钥
	 * @return
	 */
	public PrivateKey getPrivateKey() {
		return keyPair.getPrivate();
	}

	/**
	 * 获取公钥
	 * @return
	 */

	public PublicKey getPublicKey() {
		return keyPair.getPublic();
	}

	/**
	 * 获取私钥的byte格式数据
	 * @return
	 * @throws IOException
	 */

	public byte[] getPrivateKeyByte() throws IOException {
		ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutStream);
		oos.writeObject(keyPair.getPrivate());
		byte[] realPrivateKeyObjByte = byteArrayOutStream.toByteArray();
		return realPrivateKeyObjByte;
	}


	/**
	 * 获取公钥的byte格式数据
	 * @return
	 */
	public byte[] getPublicKeyByte() {
		return keyPair.getPublic().getEncoded();
	}

	/**
	 * 获取KeyPair对象
	 */

	public KeyPair getKeyPair() {
		return keyPair;
	}

	/**
	 * 设置公私钥
	 * @param keyPair
	 */
	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	/**
	 * 用序列化的私钥对象字节构造PrivateKey对象。
	 * @param key  序列化的私钥对象字节
	 * @return 私钥。
	 */
	public PrivateKey createPrivateKey(byte[] key)
			throws IOException, ClassNotFoundException {
		InputStream in = new ByteArrayInputStream(key);
		ObjectInputStream oIn = new ObjectInputStream(in);
		PrivateKey privateKeyO = (PrivateKey) oIn.readObject();
		return privateKeyO;
	}

	/**
	 * 根据哈希之后的数据生成签名数据
	 * @param hashedContent
	 * @return
	 */

	public byte[] signHashedData(byte[] hashedContent) {
		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(keyPair.getPrivate());

		byte[] signedData = (byte[]) null;
		BJCASigner bjcaSigner = new BJCASigner();

		bjcaSigner.init(true, privateCrtKey);
		// 哈希后的数据 需要摘要时单独调用
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try {
			signedData = bjcaSigner.generateSignature();
		} catch (Exception e) {
			errorlog("Exception in signData by once private crt key!", e);
			debuglog("Exception in signData by once private crt key!");
		}

		return signedData;
	}

	/**
	 * 根据哈希之后的数据生成签名数据
	 * @param hashedContent 哈希后的数据
	 * @param privateKey 用于签名的私钥
	 * @return 返回签名值
	 */
	public byte[] signHashedData(byte[] hashedContent, PrivateKey privateKey) {

		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(privateKey);

		byte[] signedData = (byte[]) null;
		BJCASigner bjcaSigner = new BJCASigner();

		bjcaSigner.init(true, privateCrtKey);
		// 哈希后的数据 需要摘要时单独调用
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try {
			signedData = bjcaSigner.generateSignature();
		} catch (Exception e) {
			errorlog("Exception in signData by once private crt key!", e);
			debuglog("Exception in signData by once private crt key!");
		}

		return signedData;
	}


	/**
	 * PKCS#7格式签名
	 * @param hashedContent
	 * @param signCertBytes
	 * @param privateKey
	 * @return
	 * @throws Pkcs7SignException
	 */
	public byte[] signHashedDataByP7Detach(byte[] hashedContent, byte[] signCertBytes, PrivateKey privateKey)
			throws Pkcs7SignException {
		try {

			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(signCertBytes);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;

			byte[] signedBuf = (byte[]) null;

			KeyUtil keyUtil = new KeyUtil(applicationName);
			RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(privateKey);

			BJCASigner bjcaSigner = new BJCASigner();

			bjcaSigner.init(true, privateCrtKey);
			bjcaSigner.update(hashedContent, 0, hashedContent.length);
			try {
				signedBuf = bjcaSigner.generateSignature();
			} catch (Exception e) {
				errorlog("Exception in signData by once private crt key!", e);
				debuglog("Exception in signData by once private crt key!");
			}

			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null);

			return p7SignData;
		} catch (Exception e) {
			errorlog("Exception in signing data by pkcs7!", e);
			debuglog("Exception in signing data by pkcs7!");

		}
		throw new Pkcs7SignException("Exception in signing data by pkcs7!");
	}

	/**
	 * 对数据进行签名
	 * @param inData 原始数据
	 * @return 数字签名值;
	 */
	public byte[] signData(byte[] inData) {

		byte[] signedBuf = (byte[]) null;

		try {
			Signature oSign = Signature.getInstance("SHA1withRSA");

			oSign.initSign(keyPair.getPrivate());

			oSign.update(inData);

			signedBuf = oSign.sign();
		} catch (Exception e) {
			errorlog("Exception in signData by once private key!", e);
			debuglog("Exception in signData by once private key!");
		}

		return signedBuf;
	}


	/**
	 * 对数据进行签名
	 * @param inData
	 * @return
	 */
	public byte[] signData(byte[] inData, PrivateKey privateKey) {

		byte[] signedBuf = (byte[]) null;

		try {
			Signature oSign = Signature.getInstance("SHA1withRSA");

			oSign.initSign(privateKey);

			oSign.update(inData);

			signedBuf = oSign.sign();
		} catch (Exception e) {
			errorlog("Exception in signData by once private key!", e);
			debuglog("Exception in signData by once private key!");
		}

		return signedBuf;
	}


	public static void main(String[] args) {
		try {
			KeyPairUtil keyPairU = new KeyPairUtil("");
			Base64Util base64U = new Base64Util("");
			keyPairU.generatorKeyPair();
			KeyPair keyPair = keyPairU.getKeyPair();
			String cert = "MIIFgDCCBGigAwIBAgIKMAAAAAAAAJI5FDANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMTAeFw0xMTA2MDExNjAwMDBaFw0xMTA5MDIxNTU5NTlaMIGhMQswCQYDVQQGEwJDTjEnMCUGA1UECgwe5Lit5Zu955a+55eF6aKE6Ziy5o6n5Yi25Lit5b+DMScwJQYDVQQLDB7kuK3lm73nlr7nl4XpooTpmLLmjqfliLbkuK3lv4MxQDA+BgNVBAMMN+S4reWbveeWvueXhemihOmYsuaOp+WItuS4reW/g+acjeWKoeWZqOa1i+ivleivgeS5pjEwMzEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJZadi3w/vWDnZb5kj93YeQCV/RoqZ+/vq6XrtRsVap/HMmLsRCc9SHf2nSYyY9cT2y2pTMRRzQRgb3/T32n6liRFu4+fFQutwP9yHKnY7GoUghNPmedElbfiznBZPOpYBZjQGiynLlCsl0hWuR2iiuXksTHTRTtneWzq1fLHsBBAgMBAAGjggKKMIIChjAfBgNVHSMEGDAWgBSsO+yvDKNQDu+vr7RPbDvb0VfSiTAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMTEwNjAyMDAwMDAwWoEPMjAxMTA5MDIyMzU5NTlaMAkGA1UdEwQCMAAwga8GA1UdHwSBpzCBpDBtoGugaaRnMGUxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0xMREwDwYDVQQDEwhjYTNjcmwxMzAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2EzY3JsMTMuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MBsGBSpWCwcJBBJKSjIwMTEwMzA3MTEyMDEwMzEwHgYIYIZIAYb4RAIEEkpKMjAxMTAzMDcxMTIwMTAzMTAbBggqVoZIAYEwAQQPMDExMDAwMTAwMDI2MTE0MB8GBipWCwcBCAQVM0NASkoyMDExMDMwNzExMjAxMDMxMIGwBgNVHSAEgagwgaUwNQYJKoEcAcU4gRUBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQMwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwDQYJKoZIhvcNAQEFBQADggEBAFgFMoYFOyM1ExJlVCMdA1h1mI50X48dFGY40gbbU613lTswn0GazOHUKH7Ne4I7/mQ5E/acRG+3+egv2P+BwIY7Q5wFRJYWmyvNmE8MzGoy9LIZjLit8D5o0/zvnAP/74dfJYy5Dukd/z+NlaJZg5uJBgwtpyAvLTTts8MAis89UkhdPXqnSIXBNuhM6vta7kbIg9LXhMUFKo5P0Dw+Mbp25/VzxnDJn3v9xBDR1PoXtIr1mxU3LZZBOl8JAgpPRqRkiTZDd23Hpi94uYi34+rKUBPmLrrYTwJizjDmeaHd5XVUsnlhLT2Vna+zr4SpHUWI/djfwhi4TZo5dVceTxg=";
			HashUtil hashU = new HashUtil("");
			byte[] hashedData = hashU.BJS_HashBytes(0L, "hello".getBytes());

			byte[] signedData = keyPairU.signHashedData(hashedData);
			System.out.println(signedData.length);
			byte[] signedData2 = keyPairU.signHashedData(hashedData, keyPair.getPrivate());
			System.out.println(signedData2.length);
			byte[] signedData3 = keyPairU.signHashedDataByP7Detach(hashedData, base64U.BJS_DecodeBase64(cert),
					keyPair.getPrivate());
			System.out.println(signedData3.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
