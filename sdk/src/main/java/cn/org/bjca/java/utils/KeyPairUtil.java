/*
 * Creates RSA key pairs in software and SM2 key pairs on a hardware device, encodes SM2 private
 * keys, and produces raw and PKCS#7 detached signatures over hashes or data. The keyPair field,
 * filled by generatorKeyPair or setKeyPair, is the only instance state. The getters,
 * signHashedData(byte[]) and signData(byte[]) read that field, so a setter must run before them.
 * The overloads that take a PrivateKey or key bytes work only from their arguments. RSA hash
 * signing goes through KeyUtil and BJCASigner, SM2 hash signing goes through WrapCard, and the
 * PKCS#7 methods wrap the raw signature together with the signer certificate.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;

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

import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERBitString;
import org.bjca.asn1.DERConstructedSequence;
import org.bjca.asn1.DERInteger;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.DEROctetString;
import org.bjca.asn1.DERTaggedObject;
import org.bjca.asn1.x509.AlgorithmIdentifier;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.CNPKCS7SignedData;
import org.bjca.jce.PKCS7SignedData;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.valuebean.DeviceKeyPair;

/**
 * 用于生成KeyPair，签名功能以及PrivateKey相关操作。
 */
public class KeyPairUtil extends SuperUtil
{
	// 密钥对
	private KeyPair keyPair;
	
	/**
	 * 构造函数
	 * @param applicationName 应用名称
	 */
	public KeyPairUtil(String applicationName)
	{
		super(applicationName);
	}
	
	/**
	 * 用于生成公私密钥对
	 */
	public void generatorKeyPair()
	{
		KeyPairGenerator keyGen = null;
		try
		{
			// No initialize call follows, so the key size is the RSA provider's default.
			keyGen = KeyPairGenerator.getInstance("RSA");
		}
		catch (NoSuchAlgorithmException e)
		{
			errorlog("Exception in KeyPairGenerator !", e);
			debuglog("Exception in KeyPairGenerator !");
		}
		// Each call replaces the stored key pair, so earlier keys are lost unless the caller kept
		// them.
		keyPair = keyGen.generateKeyPair();
	}
	
	/**
	 * 用于生成公私密钥对
	 * @param length 生成密钥对的长度<br>
	 */
	public void generatorKeyPair(int length)
	{
		KeyPairGenerator keyGen = null;
		try
		{
			keyGen = KeyPairGenerator.getInstance("RSA");
			// The requested bit size is passed on, so 2048 gives a 2048-bit modulus. An
			// unsupported size makes initialize throw an unchecked InvalidParameterException,
			// which is not caught here.
			keyGen.initialize(length);
		}
		catch (NoSuchAlgorithmException e)
		{
			errorlog("Exception in KeyPairGenerator !", e);
			debuglog("Exception in KeyPairGenerator !");
		}
		keyPair = keyGen.generateKeyPair();
	}
	
	/**
	 * 用于生成SM2公私密钥对,用于硬件环境生成KeyPair
	 */
	public DeviceKeyPair generatorKeyPair_sm2()
    {
        // The device wrapper generates the SM2 pair and returns it to the caller. The pair is not
        // stored in keyPair.
        WrapCard wc = new WrapCard();
        return wc.genSm2Keypair();
    }
	
	/** 获取私钥 */
	public PrivateKey getPrivateKey()
	{
		return keyPair.getPrivate();
	}
	
	/** 获取公钥 */
	public PublicKey getPublicKey()
	{
		return keyPair.getPublic();
	}
	
	/** 获取私钥字节码 */
	public byte[] getPrivateKeyByte() throws IOException
	{	
		// Uses Java object serialization of the PrivateKey, not its standard encoding. These bytes
		// are meant for createPrivateKey(byte[]), which deserializes them.
		ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(byteArrayOutStream);
		oos.writeObject(keyPair.getPrivate());
		return byteArrayOutStream.toByteArray();
	}
	
	/** 获取公钥字节码 */
	public byte[] getPublicKeyByte()
	{
		// getEncoded returns the key's standard encoded form, which for an RSA key is the X.509
		// SubjectPublicKeyInfo DER.
		return keyPair.getPublic().getEncoded();
	}
	
	/** 获取内部密钥对 */
	public KeyPair getKeyPair() 
	{
		return keyPair;
	}
	/** 设置内部密钥对 */
	public void setKeyPair(KeyPair keyPair)
	{
		this.keyPair = keyPair;
	}
	
	/**
	 * 用于生成SM2私钥信息
	 * @param keyPairs 待转换的密钥对
	 */
	public byte[] createPrivateKey_sm2(DeviceKeyPair keyPairs) throws Exception
	{
		// The algorithm identifier pairs the EC public key OID with the SM2 curve OID as its
		// parameter.
		AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.10045.2.1"),new DERObjectIdentifier("1.2.156.10197.1.301"));
		
		// The outer structure follows the PKCS#8 PrivateKeyInfo layout: version 0, then the
		// algorithm, then the EC private key as an octet string.
		DERConstructedSequence privateKeySM2 = new DERConstructedSequence();
		privateKeySM2.addObject(new DERInteger(0));
		privateKeySM2.addObject(derAlgEncKey);
		
		// The inner EC private key structure holds version 1, the raw private key octets, the
		// curve OID under tag [0], and the public point under tag [1].
		DERConstructedSequence pubAndPriKey = new DERConstructedSequence();
		pubAndPriKey.addObject(new DERInteger(1));
		pubAndPriKey.addObject(new DEROctetString(keyPairs.getPrivateKey()));
		pubAndPriKey.addObject(new DERTaggedObject(0,new DERObjectIdentifier("1.2.156.10197.1.301")));
		// The public point is stored uncompressed, as 0x04 followed by the device's public key
		// bytes, so 64 input bytes become 65.
		byte[] pubKey = new byte[(keyPairs.getPublicKey().length+1)];
		pubKey[0] = 0x04;
		System.arraycopy(keyPairs.getPublicKey(), 0, pubKey, 1, keyPairs.getPublicKey().length);
		pubAndPriKey.addObject(new DERTaggedObject(1,new DERBitString(pubKey)));
		
		privateKeySM2.addObject(new DEROctetString(pubAndPriKey));
		
		return privateKeySM2.getEncoded();
	}

	/**
	 * 用于通过字节数组生成PrivateKey对象
	 * @param key 待转换的字节数组 
	 */
	public PrivateKey createPrivateKey(byte[] key)throws IOException, ClassNotFoundException
	{
		InputStream in = null;
		ObjectInputStream oIn = null;
		PrivateKey privateKeyO = null;
		
		// Deserializes bytes made by getPrivateKeyByte. An IOException is logged and gives null.
		// ClassNotFoundException, and a ClassCastException when the object is not a PrivateKey,
		// propagate to the caller. The finally block closes both streams on every path.
		try
		{
			in = new ByteArrayInputStream(key);
			oIn = new ObjectInputStream(in);
			privateKeyO = (PrivateKey)oIn.readObject();
		}
		catch(IOException e)
		{
			errorlog("Exception in createPrivateKey!", e);
			debuglog("Exception in createPrivateKey!");
			return privateKeyO;
		}
		finally
		{
			if(oIn != null) oIn.close();
			if(in != null) in.close();
		}
		return privateKeyO;
	}
	/**
	 * 用于对数据进行签名，该方法仅用于内存操作，无文件生成和文件读取操作。
	 * @param hashedContent 需要签名的Hash结果的字节数组 <br>
	 * 不能为null<br>
	 * @return 签名结果字节数组
	 */
	public byte[] signHashedData(byte[] hashedContent)
	{
		// Signs an already computed hash with the stored private key. KeyUtil converts the key to
		// CRT parameters, and BJCASigner signs hashedContent as given. Only generateSignature sits
		// inside the try: its failure is logged and gives null, while exceptions from the
		// conversion or init propagate.
		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(keyPair.getPrivate());
		byte[] signedData = null;
		BJCASigner bjcaSigner = new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try 
		{
			signedData = bjcaSigner.generateSignature();
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private crt key!", e);
			debuglog("Exception in signData by once private crt key!");
			
		}
		return signedData;
	}

	/**
	 * 用于对数据进行签名，该方法仅用于内存操作，无文件生成和文件读取操作
	 * @param hashedContent 待签名Hash的字节数组 <br>
	 * 不能为null<br>
	 * @param privateKey PrivateKey对象 <br>
	 * 不能为null<br>
	 * @return 签名后的字节数组，若签名出现异常则返回null
	 */
	public byte[] signHashedData(byte[] hashedContent, PrivateKey privateKey)
	{
		// Same as signHashedData(byte[]) but uses a caller-given key and leaves keyPair untouched.
		KeyUtil keyUtil = new KeyUtil(applicationName);
		RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(privateKey);
		byte[] signedData = null;
		BJCASigner bjcaSigner = new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		try 
		{
			signedData = bjcaSigner.generateSignature();
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private crt key!", e);
			debuglog("Exception in signData by once private crt key!");
		}
		return signedData;
	}
	/**
	 * 用于对Hash算法做Pcks7分离式签名，该方法仅用于内存操作，无文件生成和文件读取操作
	 * @param hashedContent 待Pcks7分离式签名的Hash数据<br>
	 * 不能为null<br>
	 * @param signCertBytes 签名证书的公钥证书（必须确保和签名用到的私钥是一对）<br>
	 * 不能为null<br>
	 * @param p7PrivateKey 签名私钥：必须和签名P7用到的公钥证书是一对，该私钥仅仅用于对签名数据做Hash后签名的场景<br>
	 * 不能为null<br>
	 * @param p7PrivateKeyBytes 与p7PrivateKey一致<br>
	 * 不能为null<br>
	 * @return 签名结果的P7字节数组，若签名失败则返回null<br>
	 */
	public byte[] signHashedDataByP7DetachAttribute(byte[] hashedContent,byte [] signCertBytes, PrivateKey p7PrivateKey, byte[] p7PrivateKeyBytes)
	{
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		int init_model = 0; 
		CertificateUtil certificateUtil = new CertificateUtil("");
		// 31: 证书算法类型
		String algorithmType = certificateUtil.BJC_GetBasicCertInfo(signCertBytes,31L);
		// init_model comes from the certificate's algorithm type: RSA gives 4, ECC gives 8, and
		// any other value leaves 0. It is passed through unchanged to Pkcs7Util.signAttributeP7.
		if( "RSA".equals(algorithmType)){
			init_model = 4;
		}else if ("ECC".equals(algorithmType)){
			init_model = 8;
		}
		// A Pkcs7SignException is printed and turned into null. Other exceptions from the calls
		// above are not caught here.
		try {
			return pkcs7Util.signAttributeP7(hashedContent,init_model, signCertBytes, null, null, p7PrivateKey, p7PrivateKeyBytes, null);
		} catch (Pkcs7SignException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 用于对Hash算法做Pcks7分离式签名，该方法仅用于内存操作，无文件生成和文件读取操作
	 * @param hashedContent 待Pcks7分离式签名的Hash数据<br>
	 * 不能为null<br>
	 * @param signP7PublicKeyCert 签名证书的公钥证书（必须确保和签名用到的私钥是一对）<br>
	 * 不能为null<br>
	 * @param p7PrivateKey 签名私钥：必须和签名P7用到的公钥证书是一对，该私钥仅仅用于对签名数据做Hash后签名的场景<br>
	 * 不能为null<br>
	 * @return 签名结果的P7字节数组，若签名失败则抛出Pkcs7SignException<br>
	 */
	public byte[] signHashedDataByP7Detach(byte[] hashedContent, byte[] signP7PublicKeyCert, PrivateKey p7PrivateKey) throws IOException,
	Pkcs7SignException
	{
		InputStream ois = null;
		try
		{
			// The JCA X.509 factory parses the signer certificate only so it can go into the
			// PKCS#7 certificate list.
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			ois = new ByteArrayInputStream(signP7PublicKeyCert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			
			byte[] signedBuf = null;
			KeyUtil keyUtil = new KeyUtil(applicationName);
			// BJCASigner signs hashedContent as given rather than hashing it again. The PKCS#7
			// structure below names SHA1 as the digest algorithm.
			RSAPrivateCrtKeyParameters privateCrtKey = keyUtil.getPrivateKey(p7PrivateKey);
			BJCASigner bjcaSigner = new BJCASigner();
			bjcaSigner.init(true, privateCrtKey);
			bjcaSigner.update(hashedContent, 0, hashedContent.length);
			try 
			{
				signedBuf = bjcaSigner.generateSignature();
			}
			catch (Exception e)
			{
				errorlog("Exception in signData by once private crt key!", e);
				debuglog("Exception in signData by once private crt key!");
				
			}
			// Wraps the signature bytes in a detached structure that carries the single signer
			// certificate.
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
			return p7sign.getEncoded(signedBuf, null);
		}
		catch (Exception e)
		{
			// Any exception, including a certificate parse failure, is logged and rethrown as
			// Pkcs7SignException. The finally block closes the certificate stream.
			errorlog("Exception in signing data by pkcs7!", e);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");	
		}
		finally
		{
			if (ois != null) ois.close();
		}
	}
	
	/**
     * 用于SM2对Hash算法做Pcks7分离式签名，该方法仅用于内存操作，无文件生成和文件读取操作
     * @param hashedContent 待Pcks7分离式签名的Hash数据<br>
     * 不能为null<br>
     * @param p7SignCert 签名证书的公钥证书（必须确保和签名用到的私钥是一对）<br>
     * 不能为null<br>
     * @param privateKey 签名私钥：必须和签名P7用到的公钥证书是一对，该私钥仅仅用于对签名数据做Hash后签名的场景<br>
     * 不能为null<br>
     * @return 签名结果的P7字节数组，若签名失败则抛出Pkcs7SignException<br>
     */
    public byte[] signHashedDataByP7Detach_sm2(byte[] hashedContent, byte[] p7SignCert, byte[] privateKey)
            throws Pkcs7SignException
    {
        try
        {
            // DerUtil parses the certificate DER into the library's certificate structure. A parse
            // failure or an input that is not a sequence ends in Pkcs7SignException.
            X509CertificateStructure x509Cert = new X509CertificateStructure((ASN1Sequence) DerUtil.getDerObject(p7SignCert));
            X509CertificateStructure[] x509Certs = new X509CertificateStructure[1];
            x509Certs[0] = x509Cert;

            WrapCard wCard = new WrapCard();
            // The device wrapper makes the SM2 signature over the supplied hash with the given
            // private key bytes. The result is then wrapped, with the certificate, in an
            // SM3-labelled PKCS#7 structure.
            byte[] signedData = wCard.sm2SignWithHashedData(hashedContent, privateKey);
            CNPKCS7SignedData cnP7sign = new CNPKCS7SignedData(x509Certs, null, "SM3", "");
            return cnP7sign.getEncoded(signedData, null);
        }
        catch (Exception e)
        {
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            throw new Pkcs7SignException("Exception in signing data by pkcs7!");
        }
    }

	/**
	 * 用于对数据进行签名，该方法仅用于内存操作，无文件生成和文件读取操作<br>
	 * 注意：<br>
	 * 签名所用的公私钥证书均为事先设定的密钥对。
	 * @param inData 带签名数据的字节数组 <br>
	 * 不能为null<br>
	 * @return 签名结果字节数组，如果出现异常则返回null
	 */
	public byte[] signData(byte[] inData)
	{
		byte[] signedBuf = null;
		try
		{
			// Unlike signHashedData, SHA1withRSA hashes inData itself, so raw data goes in. On any
			// failure, including keyPair not yet being set, null is returned.
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initSign(keyPair.getPrivate());
			oSign.update(inData);
			signedBuf = oSign.sign();		
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private key!", e);
			debuglog("Exception in signData by once private key!");
		}
		return signedBuf;
	}
	
	/**
	 * 用于对数据进行签名，该方法仅用于内存操作，无文件生成和文件读取操作
	 * @param inData 待签名数据的字节数组 <br>
	 * 不能为null<br>
	 * @param privateKey PrivateKey对象 <br>
	 * 不能为null<br>
	 * @return 签名后的字节数组，若签名出现异常则返回null
	 */
	public byte[] signData(byte[] inData,PrivateKey privateKey)
	{
		byte[] signedBuf = null;
		try
		{
			// Same as signData(byte[]) but with a caller-given key. A non-RSA key makes initSign
			// throw, which gives null.
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initSign(privateKey);
			oSign.update(inData);
			signedBuf = oSign.sign();
		}
		catch (Exception e)
		{
			errorlog("Exception in signData by once private key!", e);
			debuglog("Exception in signData by once private key!");
		}
		return signedBuf;
	}
	
	/**
	 * Manual check: generates an SM2 pair on the device, then hashes "hello" together with the
	 * public key through SecurityUtil. It signs that hash as a detached PKCS#7 with a fixed Base64
	 * test certificate and prints the length and the Base64 form of the result. Exceptions are
	 * printed.
	 */
	public static void main(String[] str)
	{
		try
		{
			KeyPairUtil keyPairU = new KeyPairUtil("");
			Base64Util base64U = new Base64Util("");
			String testCert = "MIICETCCAbigAwIBAgIKEKAAAAAAAAAAAzAKBggqgRzPVQGDdTBmMQswCQYDVQQGDAJDTjEQMA4GA1UECAwHQmVpSmluZzEQMA4GA1UEBwwHQmVpSmluZzENMAsGA1UECgwEQVhUWDENMAsGA1UECwwEQVhUWDEVMBMGA1UEAwwMRUND5LqM57qn5qC5MB4XDTExMTEwODA4MDEzN1oXDTEyMTEwODA4MDEzN1owPTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBGJqY2ExDTALBgNVBAsMBGJqY2ExEDAOBgNVBAMMB3NtMmNlcnQwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQpmchGphP65/ofGrxsgx0CsR4lRaGSJ3bM/kFc2HO5murbre1onXHvNBU7R6crej3tQvLsn2RSV2nXcGVjWK8wo3cwdTAJBgNVHRMEAjAAMAsGA1UdDwQEAwIGwDAbBghghkgBhvhEAgEBAAQMMjAxMTExMDgxNjAzMB0GA1UdDgQWBBTarxifM+zetL5Kd3AHhYhndD2sCzAfBgNVHSMEGDAWgBRWxQbIOP6wnm0/fKCXSKIWFNfeJTAKBggqgRzPVQGDdQNHADBEAiAPiT59agG7z0kLRqfz2PZZM+LQrCEo+AkhUJkqOVGP4gIgTHrXFXNgZ03HoGNCWyE2mDzf5/dPgSOO+VYF2Gqmu2Y=";
			byte[] inData = "hello".getBytes();
			
			DeviceKeyPair sm2KeyPair = keyPairU.generatorKeyPair_sm2();
			SecurityUtil secU = SecurityUtil.getInstance();
			byte[] hashedContent = secU.hash_byte(inData, sm2KeyPair.getPublicKey());
			
			byte[] signedData = keyPairU.signHashedDataByP7Detach_sm2(hashedContent, base64U.BJS_DecodeBase64(testCert), sm2KeyPair.getPrivateKey());
			System.out.println(signedData.length);
			System.out.println(base64U.BJS_EncodeBase64(signedData));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
