package cn.org.bjca.security;

import bjca.org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.security.SecurityEngine;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.KeyPairUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.P10Util;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.SecretUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.utils.P12Util;

import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.CryptoException;
import org.bjca.jce.CNEnvelopedData;
import org.bjca.jce.PKCS7EnvelopedData;
import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bjca.sm4soft.crypto.ParameterException;
import org.bjca.util.P7bUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;


/**
 * 简单工厂类，主要接口调用的入口
 * 
 */
public class SecurityUtil {
	private static SecurityUtil secUtil = null;

	private SecurityUtil() {
	};

	public static SecurityUtil getInstance() {
		if (null == secUtil) {
			synchronized (SecurityUtil.class) { // 多线程解决方法
				Security.addProvider(new BouncyCastleProvider());
				if (Security.addProvider(new BouncyCastleProvider()) == -1) {
					secUtil = new SecurityUtil();
				} else {
					System.out
							.println("Add provider failed when SecurityUtil initialization !");
					LoggerUtil
							.errorlog(
									"",
									"Add provider failed when SecurityUtil initialization !");
					return null;
				}
			}
		}
		return secUtil;
	}

	/**
	 * 生成10个byte的随机数，返回base64字符串
	 * 
	 * @return 生成的随机数
	 * @throws Base64Exception
	 *             base64异常
	 */
	public String genRandom() throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		NumberUtil numberUtil = new NumberUtil("");
		byte[] random = numberUtil.BJK_GenRandomBytes(10);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}

	/**
	 * genRandom, 生成指定长度的随机数，返回base64字符串
	 * 
	 * @param len
	 *            需要生成的随机数长度
	 * @return 随机数字符串
	 * @throws Base64Exception
	 *             base64异常
	 */
	public String genRandom(int len) throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		NumberUtil numberUtil = new NumberUtil("");
		byte[] random = numberUtil.BJK_GenRandomBytes(len);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}

	/**
	 * genRandomNumber, 生成指定长度的随机数
	 * 
	 * @param len
	 *            随机数长度
	 * @return 随机数
	 */
	public byte[] genRandomNumber(int len) {
		NumberUtil numberUtil = new NumberUtil("");
		byte[] random = numberUtil.BJK_GenRandomBytes(len);
		return random;
	}

	/**
	 * getCertInfo, 获得证书的基本信息, 公共接口
	 * 
	 * @param base64EncodeCert
	 *            base64编码的证书
	 * @param type
	 *            详细信息，按以下说明 #define BJX_CERT_Version_PKI 1: 证书版本 #define
	 *            BJX_CERT_SerialNum_PKI 2: 证书序列号 #define BJX_CERT_SignAlgid_PKI 3:
	 *            证书签名算法标识 #define BJX_CERT_SignAlgName_PKI 4 :证书签名算法名 #define
	 *            BJX_CERT_SignValue_PKI 5: 证书签名值 #define BJX_CERT_KeyIdent_PKI
	 *            6：证书主题密钥标识 #define BJX_CERT_AuthKeyIdent_PKI 7 证书授权密钥标识 #define
	 *            BJX_CERT_KeyUsage_PKI 8 密钥用途 #define BJX_CERT_SignKeyUsage_PKI
	 *            8 签名密钥用途 #define BJX_CERT_EnKeyUsage_PKI 9 加密密钥用途 #define
	 *            BJX_CERT_BeforeDate_PKI 11: 证书有效期起始日期 #define BJX_CERT_AfterDate_PKI
	 *            12: 证书有效期终止日期 #define BJX_CERT_SignAlgOid_PKI 13：证书签名算法oid
	 *            #define BJX_CERT_IssuerDN_PKI 20 证书主题项（证书颁发者）#define BJX_CERT_SubjectDN_PKI
	 *            21 证书主体项（证书主题）#define BJX_CERT_CRLDP_PKI 27 CRL分发点 #define
	 *            BJX_CERT_ECCPublickey_PKI 30 ECC公钥 #define
	 *            BJX_CERT_PublicKeyAlgorithm 31 算法类型
	 * @return 返回信息字符串
	 */
	public String getCertInfo(String base64EncodeCert, int type) {
		Base64Util base64Util = new Base64Util("");
		CertificateUtil certificatUtil = new CertificateUtil("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		return certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
	}

	/**
	 * getCertInfoByOid, 获得证书指定OID扩展项的详细信息，出入参为字符串，公共接口
	 * 
	 * @param base64EncodeCert
	 *            base64编码的证书
	 * @param oid
	 *            OID
	 * @return 返回扩展域字符串
	 * @throws Base64Exception
	 *             base64异常
	 * @throws GetCertInfoException
	 *             获取证书信息异常
	 */
	public String getCertInfoByOid(String base64EncodeCert, String oid)
			throws Base64Exception, GetCertInfoException {
		Base64Util base64Util = new Base64Util("");
		CertificateUtil certificatUtil = new CertificateUtil("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		return certificatUtil.BJC_GetExtCertInfo(certbuf, oid);
	}

	/**
	 * 验证证书的有效性 ，公共接口
	 * 
	 * @param usrCert
	 *            用户证书
	 * @param inDate
	 *            日期
	 * @return 状态码，大于0表示证书在有效期内，返回的状态码为用户证书距离过期时间的小时数，其它错误状态码如下 #define
	 *         -1 #define CU_ERROR_CERT_INVALID_PARAM 证书参数为空 #define
	 *         CU_ERROR_CERT_INVALID_DATE 输入日期不合法 -2 #define
	 *         CU_ERROR_CERT_INVALID_CERT 证书解析错误 -3 #define
	 *         CU_ERROR_CERT_OUTOF_DATE 用户证书过期 -4 #define
	 *         CU_ERROR_CERT_SUBJECT_DN 用户证书主题项过期
	 */
	public int checkCertValidity(byte[] usrCert, String inDate) {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.BJC_CheckCertValidity(usrCert, inDate);
	}

	/**
	 * @descriptions	: 获取CRL信息
	 * @param crlByte  
	 * 			CRL
	 * @param infoType  
	 * 			需获取信息类型 11-组织方名称;12-生成日期;13-签名方式;14-签名信息;15-下次更新时间;16-证书撤销列表;
	 * @return
	 * 		错误码或结果
	 */
	public String getCRLInfo(byte[] crlByte, int infoType) {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.getCRLInfo(crlByte, infoType);
	}

	/**
	 * @descriptions	: 校验CRL合法性
	 * @param crlByte
	 * 			CRL
	 * @param p7Byte
	 * 			组织方证书链
	 * @return
	 * 		true-合法;false-不合法
	 * @throws Exception
	 */
	public boolean isCRLValid(byte[] crlByte, byte[] p7Byte) throws Exception {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.isCRLValid(crlByte, p7Byte);
	}

	/**
	 * @descriptions	: 校验P7文件中证书链合法性
	 * @param p7Byte
	 * 			组织方证书链
	 * @return
	 * 		大于0-合法;其他-校验过程中发生错误.
	 * @throws CryptoException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public int validateP7Cert(byte[] p7Byte) throws CryptoException,
			CertificateException, IOException {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.validateP7Cert(p7Byte);
	}

	/**
	 * verifySignedData, 验证原文的rsa签名, 公共接口
	 * 
	 * @param base64EncodeCert
	 *            证书
	 * @param inData
	 *            原文
	 * @param signValue
	 *            签名值
	 * @return 验证是否通过，true或false
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedData(String base64EncodeCert, String inData,
			String signValue) throws Base64Exception, HashException,
			GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil("");
		Base64Util base64Util = new Base64Util("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signValue);
		boolean ret = rsaUtil.BJK_RsaVerifyNoHash(inData.getBytes(),
				signatureByte, certbuf, 3L);
		return ret;
	}

	public boolean verifySignedData(byte[] cert, byte[] inData, byte[] signValue)
			throws Base64Exception, HashException, GetCertInfoException,
			RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil("");
		boolean ret = rsaUtil.BJK_RsaVerifyNoHash(inData, signValue, cert,
				3L);
		return ret;
	}

	public boolean verifySignedDataByPubKey(byte[] pubKey, byte[] inData,
			byte[] signValue) throws Exception {
		SecurityEngine securityEngine = new SecurityEngine("");
		return securityEngine.verifySignedData(inData, signValue, pubKey);
	}

	/**
	 * verifySignedFile, 验证文件的rsa签名, 公共接口
	 * 
	 * @param base64EncodeCert
	 *            base64编码的证书
	 * @param inFile
	 *            签名的文件
	 * @param signValue
	 *            签名值
	 * @return 验证是否通过，true或false
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedFile(String base64EncodeCert, String inFile,
			String signValue) throws Base64Exception, HashException,
			GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil("");
		boolean ret = rsaUtil.BJK_RsaVerify_File(inFile, signValue,
				base64EncodeCert, 3L);
		return ret;
	}

	/**
	 * secretSegment, 密钥分割算法 分割出多个私钥片, 公共接口
	 * 
	 * @param secert
	 * @param m
	 *            分割片总数
	 * @param n
	 *            需要恢复的私钥片数
	 * @param k
	 *            秘密长度(未用)
	 * @return
	 */
	public String secretSegment(String secert, int m, int n, int k)
			throws SecretSegmentException {
		return new SecretUtil("").BJ_SecertSegment(secert, m, n, k);
	}

	/**
	 * secretRecovery, 密钥恢复算法 利用私钥片恢复私钥, 公共接口
	 * 
	 * @param seg
	 *            私钥片 格式暂无
	 * @return 私钥
	 */
	public String secretRecovery(String seg) throws SecretRecoveryException {
		return new SecretUtil("").BJ_SecertRecovery(seg);
	}

	/**
	 * 数据加密, 公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inData
	 *            原文
	 * @return 加密后密文
	 * @throws EncryptDataException
	 * @throws IOException
	 * @throws Base64Exception
	 */
	public String encryptData(String key, String inData)
			throws EncryptDataException, IOException, Base64Exception {
		Base64Util base64Util = new Base64Util("");
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);
		byte[] bKey = base64Util.BJS_DecodeBase64(key);
		byte[] sdata = cryptoUtil.encryptData_3des_cbc(bKey, iv,
				inData.getBytes());
		return base64Util.BJS_EncodeBase64(sdata);
	}

	public byte[] encryptData(byte[] key, byte[] iv, byte[] inData) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		return cryptoUtil.encryptData_3des_cbc(key, iv, inData);
	}

	/**
	 * 数据解密, 公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inData
	 *            密文
	 * @return 解密后原文
	 * @throws DecryptDataException
	 * @throws Base64Exception
	 * @throws IOException
	 */
	public String decryptData(String key, String inData)
			throws DecryptDataException, Base64Exception, IOException {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);
		byte[] bKey = new Base64Util("").BJS_DecodeBase64(key);
		byte[] inDataByte = new Base64Util("").BJS_DecodeBase64(inData);
		byte[] sdata = cryptoUtil.decryptData_3des_cbc(bKey, iv, inDataByte);
		return new String(sdata);
	}

	public byte[] decryptData(byte[] key, byte[] iv, byte[] inData) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		return cryptoUtil.decryptData_3des_cbc(key, iv, inData);
	}

	/**
	 * 数据加密, 公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inData
	 *            原文
	 * @return 加密后密文
	 */
	public byte[] encryptData(byte[] key, byte[] inData) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);
		return cryptoUtil.encryptData_3des_cbc(key, iv, inData);
	}

	/**
	 * 数据解密, 公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inData
	 *            密文
	 * @return 解密后原文
	 */
	public byte[] decryptData(byte[] key, byte[] inData) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);
		return cryptoUtil.decryptData_3des_cbc(key, iv, inData);
	}

	/**
	 * @descriptions	: 使用对称算法加密数据.
	 * @param key
	 * @param inData
	 * @param algType
	 *            1022：3DES CBC，1021：3DES ECB，400：SM4 CBC
	 * @param iv
	 * @return
	 */
	public byte[] encryptData(byte[] key, byte[] inData, int algType, byte[] iv) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] bData = null;
		if (algType == 1022) {
			if (iv == null) {
				iv = new byte[8];
				for (int i = 0; i < 8; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.encryptData_3des_cbc(key, iv, inData);
		} else if (algType == 1021) {
			bData = cryptoUtil.encryptData_3des_ecb(key, inData);
		} else if (algType == 400) {
			if (iv == null) {
				iv = new byte[16];
				for (int i = 0; i < 16; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.encryptData_sm4_cbc(key, iv, inData);
		}
		return bData;
	}

	/**
	 * @descriptions	: 使用对称算法解密数据.
	 * @param key
	 * @param inData
	 * @param algType
	 *            1022：3DES CBC，1021：3DES ECB，400：SM4 CBC
	 * @param iv
	 * @return
	 */
	public byte[] decryptData(byte[] key, byte[] inData, int algType, byte[] iv) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] bData = null;
		if (algType == 1022) {
			if (iv == null) {
				iv = new byte[8];
				for (int i = 0; i < 8; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.decryptData_3des_cbc(key, iv, inData);
		} else if (algType == 1021) {
			bData = cryptoUtil.decryptData_3des_ecb(key, inData);
		} else if (algType == 400) {
			if (iv == null) {
				iv = new byte[16];
				for (int i = 0; i < 16; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.decryptData_sm4_cbc(key, iv, inData);
		}
		return bData;
	}

	/**
	 * @descriptions	: 使用对称算法加密，无填充.
	 * @param key
	 * @param inData
	 * @param algType
	 *            1021：3DES ECB，1022：3DES CBC，400：SM4 CBC
	 * @param iv
	 * @return
	 */
	public byte[] encryptDataNoPadding(byte[] key, byte[] inData, int algType,
			byte[] iv) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] bData = null;
		if (algType == 1021) {
			bData = cryptoUtil.encryptData_3des_ecb_noPadding(key, inData);
		} else if (algType == 1022) {
			if (iv == null) {
				iv = new byte[8];
				for (int i = 0; i < 8; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.encryptData_3des_cbc_nopadding(key, iv, inData);
		} else if (algType == 400) {
			if (iv == null) {
				iv = new byte[16];
				for (int i = 0; i < 16; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.encryptData_sm4_cbc_nopadding(key, iv, inData);
		}
		return bData;
	}

	/**
	 * @descriptions	: 使用对称算法解密，无填充.
	 * @param key
	 * @param inData
	 * @param algType
	 *            1021：3DES ECB，1022：3DES CBC，400：SM4 CBC
	 * @param iv
	 * @return
	 */
	public byte[] decryptDataNoPadding(byte[] key, byte[] inData, int algType,
			byte[] iv) {
		CryptoUtil cryptoUtil = new CryptoUtil("");
		byte[] bData = null;
		if (algType == 1021) {
			bData = cryptoUtil.decryptData_3des_ecb_noPadding(key, inData);
		} else if (algType == 1022) {
			if (iv == null) {
				iv = new byte[8];
				for (int i = 0; i < 8; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.decryptData_3des_cbc_nopadding(key, iv, inData);
		} else if (algType == 400) {
			if (iv == null) {
				iv = new byte[16];
				for (int i = 0; i < 16; i++)
					iv[i] = (byte) (i + 2);
			}
			bData = cryptoUtil.decryptData_sm4_cbc_nopadding(key, iv, inData);
		}
		return bData;
	}

	/**
	 * 文件加密,公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inFile
	 *            原文文件
	 * @param outFile
	 *            密文文件
	 * @return 加密是否成功, true或false
	 * @throws Base64Exception
	 * @throws EncryptDataException
	 */
	public boolean encryptFile(String key, String inFile, String outFile)
			throws Base64Exception, EncryptDataException {
		Base64Util base64Util = new Base64Util("");
		FileUtil fileUtil = new FileUtil("");
		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		boolean rv = fileUtil.BJS_SymmEncFile(inFile, outFile, keybuf,
				102L, 1L);
		return rv;
	}

	/**
	 * decryptFile, 文件解密,公共接口
	 * 
	 * @param key
	 *            对称密钥
	 * @param inFile
	 *            加密文件
	 * @param outFile
	 *            解密后文件
	 * @return 是否解密成功, true或false
	 * @throws Base64Exception
	 * @throws DecryptDataException
	 */
	public boolean decryptFile(String key, String inFile, String outFile)
			throws Base64Exception, DecryptDataException {
		Base64Util base64Util = new Base64Util("");
		FileUtil fileUtil = new FileUtil("");
		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		boolean rv = fileUtil.BJS_SymmDecFile(inFile, outFile, keybuf,
				102L, 1L);
		return rv;
	}

	/**
	 * 公钥加密, 公共接口
	 * 
	 * @param base64EncodeCert
	 *            证书
	 * @param inData
	 *            原文
	 * @return 加密数据
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 */
	public String pubKeyEncrypt(String base64EncodeCert, String inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException {
		String certType = getCertInfo(base64EncodeCert, 31);
		byte[] enData = null;
		if ("ECC".endsWith(certType)) {
			try {
				CertificateUtil certU = new CertificateUtil("");
				X509CertificateStructure strcCert = certU
						.getX509CertStrc(base64EncodeCert);
				WrapCard wCard = new WrapCard();
				enData = wCard.sm2Encrypt(strcCert, inData.getBytes());
			} catch (Exception e) {
				return null;
			}
		} else {
			RsaUtil rsaUtil = new RsaUtil("");
			enData = rsaUtil.BJK_RsaEncrypt(inData.getBytes(),
					base64Decode(base64EncodeCert));
		}
		return base64Encode(enData);
	}

	/**
	 * PKCS7 签名验证
	 * 
	 * @param pkcs7SignData
	 *            base64编码的经过PKCS#7编码的签名数据
	 * @throws Pkcs7VerifySignException
	 * @return 校验是否通过
	 */
	public boolean verifySignedDataPkcs7(String pkcs7SignData)
			throws Pkcs7VerifySignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(null, pkcs7SignData);
		return isSuccess;
	}

	/**
	 * PKCS7 签名信息
	 * 
	 * @param pkcs7SignData
	 *            base64编码的经过PKCS#7编码的签名数据
	 * @param type
	 *            1：返回原文，2：返回证书，3：返回签名值
	 * @return 返回原文，证书或签名值
	 * @throws Pkcs7DecodeException
	 */
	public String getP7SignDataInfo(String pkcs7SignData, int type)
			throws Pkcs7DecodeException {
		Base64Util base64Util = new Base64Util("");
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		byte[] p7SignedData = base64Util.BJS_DecodeBase64(pkcs7SignData);
		ArrayList infoList = pkcs7Util.getP7SignDataInfo(p7SignedData);
		if (type == 1) {
			byte[] inData = (byte[]) infoList.get(type - 1);
			String origialData = new String(inData);
			return origialData;
		} else if (type == 2) {
			byte[] certCode = (byte[]) infoList.get(type - 1);
			String base64Cert = base64Util.BJS_EncodeBase64(certCode);
			return base64Cert;
		} else if (type == 3) {
			byte[] signValue = (byte[]) infoList.get(type - 1);
			String base64SignValue = base64Util.BJS_EncodeBase64(signValue);
			return base64SignValue;
		}
		return null;
	}

	/**
	 * PKCS7 信封编码，使用编码用户传递的密钥及IV
	 * 
	 * @param base64EncodeCert
	 * @param inDataByte
	 * @param key
	 * @param iv
	 * @return
	 * @throws Exception
	 */
	public byte[] encodeEnvelopedDataByKeyAndIV(String base64EncodeCert,
			byte[] inDataByte, byte[] key, byte[] iv) throws Exception {
		byte[] outData = null;
		byte[] certByte = base64Decode(base64EncodeCert);
		String certType = getCertInfo(base64EncodeCert, 31);
		if ("RSA".equals(certType)) {
			CertificateUtil certUtil = new CertificateUtil("");
			PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
			PublicKey pubKey = certUtil.getCertPublicKey(certByte);
			outData = pkcs7Envelope.encrypt(inDataByte, certByte, "3DES", "BC",
					pubKey, key, iv);
		} else if ("ECC".equals(certType)) {
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil("");
			X509CertificateStructure strcCert = certU
					.getX509CertStrc(base64EncodeCert);
			outData = pkcs7Envelope.encrypt(inDataByte, strcCert, key, iv);
		}
		return outData;
	}

	/**
	 * PKCS7 信封编码，按原文长度使用用户传递的密钥及IV
	 * 
	 * @param base64EncodeCert
	 *            base64编码的证书
	 * @param inDataLen
	 *            原文长度
	 * @return pkcs7信封内容
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	public byte[] encodeP7EnvelopedDataByInDataLenAndKeyIV(
			String base64EncodeCert, long inDataLen, byte[] key, byte[] iv)
			throws Pkcs7EncodeEnvelopeException {
		byte[] outData = null;
		byte[] certByte = base64Decode(base64EncodeCert);
		String certType = getCertInfo(base64EncodeCert, 31);
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		if ("RSA".equals(certType)) {
			outData = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inDataLen, certByte,
					key, iv);
		} else if ("ECC".equals(certType)) {
			// sm2 信封
			Base64Util base64Util = new Base64Util("");
			byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
			outData = pkcs7Util.pkcs7EncodeEnvelope_sm2(inDataLen, certbuf,
					key, iv);
		}
		return outData;
	}

	/**
	 * PKCS7 信封编码
	 * 
	 * @param base64EncodeCert
	 *            base64编码的证书
	 * @param inData
	 *            原文
	 * @return base64编码的pkcs7内容
	 * @throws Pkcs7EncodeEnvelopeException
	 * @throws Base64Exception
	 */
	public String encodeP7EnvelopedData(String base64EncodeCert, String inData)
			throws Pkcs7EncodeEnvelopeException, Base64Exception {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		Base64Util base64Util = new Base64Util("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		byte[] p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(
				inData.getBytes(), certbuf, 102L);
		return base64Util.BJS_EncodeBase64(p7envdata);
	}

	/**
	 * XML数字签名验签, 公共接口
	 * 
	 * @param inData
	 *            XML签名数据
	 * @return 验签是否通过, true或false
	 * @throws XmlVerifySignException
	 */
	public boolean verifySignedDataXML(String inData)
			throws XmlVerifySignException {
		XMLSignUtil xs = new XMLSignUtil("");
		boolean ret = xs.BJX_SignedDataXML_Verify(inData, 3L);
		return ret;
	}

	/**
	 * XML数字签获取证书信息, 公共接口
	 * 
	 * @param XMLSignedData
	 *            XML签名
	 * @param type
	 *            1:签名时间 2：签名证书 3：原文
	 * @return 时间，证书或原文数据
	 * @throws GetXMLSignInfoException
	 * @throws JDOMException
	 */
	public String getXMLSignatureInfo(String XMLSignedData, int type)
			throws GetXMLSignInfoException, JDOMException {
		XMLSignUtil xs = new XMLSignUtil("");
		String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
		return ret;
	}

	/**
	 * base64编码，公共接口
	 * 
	 * @param inData
	 *            原文
	 * @return base64编码后结果
	 */
	public String base64Encode(byte[] inData) {
		Base64Util base64Util = new Base64Util("");
		return base64Util.BJS_EncodeBase64(inData);
	}

	/**
	 * base64编码，公共接口
	 * 
	 * @param inStream
	 *            原文流
	 * @param outStream
	 *            base64编码后结果流
	 * @throws IOException
	 */
	public void base64Encode(InputStream inStream, OutputStream outStream)
			throws IOException {
		Base64Util base64Util = new Base64Util("");
		base64Util.base64Encode(inStream, outStream);
	}

	/**
	 * base64解码，公共接口
	 * 
	 * @param inData
	 *            原文
	 * @return base64解密后结果
	 */
	public byte[] base64Decode(String inData) {
		Base64Util base64Util = new Base64Util("");
		return base64Util.BJS_DecodeBase64(inData);
	}

	/**
	 * base64解码，公共接口
	 * 
	 * @param inStream
	 *            原文流
	 * @param outStream
	 *            base64解密后结果流
	 * @throws IOException
	 */
	public void base64Decode(InputStream inStream, OutputStream outStream)
			throws IOException {
		Base64Util base64Util = new Base64Util("");
		base64Util.base64Decode(inStream, outStream);
	}

	/**
	 * hash_string, 对字符串做摘要并返回base64编码结果, 公共接口
	 * 
	 * @param inData
	 * @return
	 * @throws HashException
	 * @throws Base64Exception
	 */
	public String hash_string(String inData) throws HashException,
			Base64Exception {
		HashUtil hashUtil = new HashUtil("");
		Base64Util base64U = new Base64Util("");
		byte[] hashedData = hashUtil.BJS_HashBytes(0L,
				inData.getBytes());
		return base64U.BJS_EncodeBase64(hashedData);
	}

	/**
	 * hash_byte参阅hash_string, 公共接口
	 * 
	 * @param inData
	 * @param alg
	 * @return
	 * @throws HashException
	 */
	public byte[] hash_byte(byte[] inData, String alg) throws HashException {
		if ("SM3".equals(alg)) {
			WrapCard wCard = new WrapCard();
			byte[] hashedData = null;
			try {
				hashedData = wCard.sm3(inData, null, null);
			} catch (IOException e) {
				throw new HashException(e.getMessage());
			}
			return hashedData;
		} else if ("SHA1".equals(alg)) {
			HashUtil hashUtil = new HashUtil("");
			return hashUtil.BJS_HashBytes(0L, inData);
		}
		return null;
	}

	/**
	 * hash_byte参阅hash_string, 公共接口
	 * 
	 * @param inData
	 * @param pubKey
	 * @return
	 * @throws HashException
	 */
	public byte[] hash_byte(byte[] inData, byte[] pubKey) throws HashException {
		if (null != pubKey) {
			WrapCard wCard = new WrapCard();
			byte[] hashedData = null;
			try {
				byte[] id = "1234567812345678".getBytes();
				hashedData = wCard.sm3(inData, pubKey, id);
			} catch (IOException e) {
				throw new HashException(e.getMessage());
			}
			return hashedData;
		}
		return null;
	}

	/**
	 * hash_file, 摘要文件，公共接口
	 * 
	 * @param filePath
	 *            文件路径
	 * @return hash后结果
	 * @throws HashException
	 */
	public byte[] hash_file(String filePath) throws HashException {
		HashUtil hashUtil = new HashUtil("");
		byte[] fileByte = hashUtil.BJS_HashFile(0L,
				filePath);
		return fileByte;
	}

	/**
	 * getP10PublicKey, 获取P10中的公钥, 公共接口
	 * 
	 * @param p10
	 *            P10请求
	 * @return 获取P10中的公钥，base64编码
	 * @throws Exception
	 */
	public String getP10PublicKey(byte[] p10) throws Exception {
		P10Util p10U = new P10Util("");
		byte[] pubKey = p10U.getP10PublicKey(p10);
		String publicKeyBase64 = base64Encode(pubKey);
		return publicKeyBase64;
	}

	/**
	 * isTimeStampCert, 判断证书是否为时间戳证书, 公共接口
	 * 
	 * @param usrCert
	 *            证书byte数组
	 * @return 是否时间戳证书，true：时间戳证书，false：否
	 */
	public boolean isTimeStampCert(byte[] usrCert) {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.isTimeStampCert(usrCert);
	}

	/**
	 * getCertChainByP7, 从P7文件中获取证书链,公共接口
	 * 
	 * @param p7Data
	 *            P7数据
	 * @return ArrayList链表，按证书链顺序挂接base64编码的证书, 链表第一个为用户证书，最后一个为根证书
	 * @throws CryptoException
	 * @throws IOException
	 */
	public ArrayList getCertChainByP7(byte[] p7Data) throws CryptoException,
			IOException {
		ArrayList certList = P7bUtil.getCertChainByP7(p7Data);
		return certList;
	}

	/**
	 * encodePkcs7Data, 使用pkcs7对数据进行编码, 公共接口
	 * 
	 * @param signCert
	 *            pkcs7数据中包含的证书
	 * @param signedData
	 *            签名值
	 * @param originalData
	 *            原文
	 * @return 编码的p7数据
	 * @throws Pkcs7SignException
	 *             异常
	 */
	public byte[] encodePkcs7Data(byte[] signCert, byte[] signedData,
			byte[] originalData) throws Pkcs7SignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		byte[] signedP7Data = pkcs7Util.encodePkcs7Data(signCert, signedData,
				originalData);
		return signedP7Data;
	}

	/**
	 * 根据证书和密钥导出P12 导出文件到指定路径
	 * 
	 * @param alias
	 * @param password
	 * @param base64Cert
	 * @param priKey
	 *            PKCS#8格式的私钥
	 * @param pfxPath
	 *            P12文件路径
	 * @return
	 * @throws Exception
	 */
	public boolean exportPFXByCertAndPriKey(String alias, String password,
			String base64Cert, String priKey, String pfxPath) throws Exception {
		// 构造X509Certificate 对象
		CertificateFactory oCf = CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(base64Decode(base64Cert));
		X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
		// 构造私钥对象
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
				base64Decode(priKey));
		KeyFactory factory = KeyFactory.getInstance("RSA");

		P12Util p12Util = new P12Util();
		p12Util.p12Generator(pfxPath, alias,
				factory.generatePrivate(pkcs8KeySpec), password, password,
				oCert);
		return true;
	}

	/**
	 * 根据证书和密钥导出P12 返回P12内容
	 * 
	 * @param alias
	 * @param password
	 * @param base64Cert
	 * @param priKey
	 *            PKCS#8格式的私钥
	 * @return
	 * @throws Exception
	 */
	public byte[] exportPFXByCertAndPriKey(String alias, String password,
			String base64Cert, String priKey) throws Exception {
		// 构造X509Certificate 对象
		CertificateFactory oCf = CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(base64Decode(base64Cert));
		X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
		// 构造私钥对象
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
				base64Decode(priKey));
		KeyFactory factory = KeyFactory.getInstance("RSA");

		P12Util p12Util = new P12Util();
		byte[] pfxCxt = p12Util.p12Generator(alias,
				factory.generatePrivate(pkcs8KeySpec), password, password,
				oCert);
		return pfxCxt;
	}

	/**
	 * 从密文信封中获取证书序列号
	 * 
	 * @param envelope
	 * @return
	 */
	public String getSerialNumFromEnvelope(String envelope) throws Exception {
		CNEnvelopedData cnEnvelopedData = new CNEnvelopedData();
		return cnEnvelopedData
				.getSerialNumFromEnvelopedData(base64Decode(envelope));
	}

	/***
	 * <pre>
	 * 加工可识别的签名信息列表
	 * JSON
	 * [{
	 * "beforeDate": "2014-09-28",
	 * "endDate": "2015-09-28",
	 * "signDate": "2011-09-28 16:38:35",
	 * "issueDN": "C=CN,O=Example CA,CN=Example CA",
	 * "subjectDN": "C=CN,O=Example Org,OU=Example Unit,CN=Example User"
	 * },
	 * {
	 * "beforeDate": "2014-09-28",
	 * "endDate": "2015-09-28",
	 * "signDate": "2012-09-28 16:38:35",
	 * "issueDN": "C=CN,O=Example CA,CN=Example CA",
	 * "subjectDN": "C=CN,O=Example Org,OU=Example Unit,CN=Example User"
	 * }]
	 * </pre>
	 * 
	 * @return
	 */
	public String assembleCounterSignInfoList(Object[] infoList)
			throws Base64Exception, GetCertInfoException, ParseException {
		Base64Util base64Util = new Base64Util("");
		if (null == infoList) {
			return null;
		}
		for (int i = 0; i < infoList.length; i++) {
			if (null == infoList[i]) {
				return null;
			}
		}
		// 证书列表
		ArrayList certs = (ArrayList) infoList[0];
		ArrayList signingTimeList = (ArrayList) infoList[3];
		if (certs.size() != signingTimeList.size()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < certs.size(); i++) {
			String beforeDate = convertFormat(
					getCertInfo(
							base64Util.BJS_EncodeBase64((byte[]) certs.get(i)),
							11),
					"yyyy/MM/dd", "yyyy-MM-dd");
			String endDate = convertFormat(
					getCertInfo(
							base64Util.BJS_EncodeBase64((byte[]) certs.get(i)),
							12),
					"yyyy/MM/dd", "yyyy-MM-dd");
			sb.append("{\"beforeDate\":\"").append(beforeDate)
					.append("\",\"endDate\":\"").append(endDate)
					.append("\",\"signDate\":\"")
					.append(signingTimeList.get(i))
					.append("\",\"issueDN\":\"")
					.append(getCertInfo(
							base64Util.BJS_EncodeBase64((byte[]) certs.get(i)),
							20))
					.append("\",\"subjectDN\":\"")
					.append(getCertInfo(
							base64Util.BJS_EncodeBase64((byte[]) certs.get(i)),
							21)).append("\"}");
			if (i != certs.size() - 1) {
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/***
	 * <pre>
	 * 组装最后返回到前端的json串
	 * {"checkSchedule":"PkiHandle.check_OK","errorCode":0,"infoList":[{"beforeDate":"2013-08-14","endDate":"2023-08-20","signDate":"2013-08-27 10:28:30","subjectDN":"CN=Example User,O=Example Org,OU=CA,C=CN"},{"beforeDate":"2013-08-14","endDate":"2023-08-20","signDate":"2013-02-07 10:28:30","subjectDN":"CN=Example User,O=Example Org,OU=CA,C=CN"}],"status":true}
	 * </pre>
	 * 
	 * @param preCheckSchedule
	 * @param preErrorCode
	 * @param preInfoList
	 * @param status
	 * @return
	 */
	public String jointVerifyCounterSignRetStr(String preCheckSchedule,
			int preErrorCode, String preInfoList, boolean status) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"checkSchedule\":\"").append(preCheckSchedule)
				.append("\",\"errorCode\":").append(preErrorCode)
				.append(",\"infoList\":").append(preInfoList)
				.append(",\"status\":").append(status).append("}");
		return sb.toString();
	}

	/***
	 * 时间格式转换
	 * 
	 * @param time
	 * @param oriFormat
	 * @param desFormat
	 * @return
	 */
	public String convertFormat(String time, String oriFormat, String desFormat)
			throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat(oriFormat);
		SimpleDateFormat out = new SimpleDateFormat(desFormat);
		String desTime = out.format(in.parse(time));
		return desTime;
	}

	/**
	 * 根据不同的证书算法类型对摘要数据进行签名
	 * 
	 * @param certType
	 * @param hash
	 * @param privateKey
	 * @return
	 * @throws Exception
	 */
	public String signHashedData(String certType, byte[] hash, byte[] privateKey)
			throws Exception {
		byte[] signedData = null;
		if ("RSA".equals(certType)) {
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
					privateKey);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			KeyPairUtil keyPairUtil = new KeyPairUtil("");
			signedData = keyPairUtil.signHashedData(hash,
					factory.generatePrivate(pkcs8KeySpec));
		} else if ("ECC".equals(certType)) {
			WrapCard wCard = new WrapCard();
			signedData = wCard.sm2SignWithHashedData(hash, privateKey);
		}
		if (null != signedData) {
			return base64Encode(signedData);
		}
		return null;
	}

	/**
	 * 私钥解密
	 * 
	 * @param encData
	 * @param sm2PriKey
	 * @param rsaPriKey
	 * @return
	 */
	public byte[] priKeyDecrypt(byte[] encData, byte[] sm2PriKey,
			PrivateKey rsaPriKey) throws ParameterException, Base64Exception,
			RsaDecryptException {
		if (null != sm2PriKey && null != rsaPriKey) {
			throw new ParameterException("sm2PriKey和rsaPriKey不能同时存在");
		} else if (null == sm2PriKey && null == rsaPriKey) {
			throw new ParameterException("sm2PriKey和rsaPriKey不能同时为空");
		}
		byte[] outData = null;
		if (null != sm2PriKey) {
			WrapCard wCard = new WrapCard();
			outData = wCard.sm2Decrypt(sm2PriKey, encData);
		} else if (null != rsaPriKey) {
			RsaUtil rsaUtil = new RsaUtil("");
			outData = rsaUtil.BJK_RsaDecrypt(encData,
					4, "", "", null, rsaPriKey,
					null);
		}
		return outData;
	}

	/**
	 * 生成P10
	 * 
	 * @param alg
	 * @param dn
	 * @param keyPairObjects
	 * @return
	 * @throws Exception
	 */
	public String generatorP10(String alg, String dn, Object[] keyPairObjects)
			throws Exception {
		String p10 = "";
		P10Util p10Util = new P10Util("");
		if ("RSA".equals(alg)) {
			if (null == keyPairObjects || keyPairObjects.length != 2) {
				throw new Exception("keyPair is invalid");
			}
			p10 = p10Util.p10GeneratorString(dn, (PublicKey) keyPairObjects[0],
					(PrivateKey) keyPairObjects[1]);
		} else if ("ECC".equals(alg)) {
			if (null == keyPairObjects || keyPairObjects.length != 1) {
				throw new Exception("keyPair is invalid");
			}
			p10 = p10Util.p10GeneratorString_sm2(dn,
					(DeviceKeyPair) keyPairObjects[0]);
		}
		return p10;
	}
}
