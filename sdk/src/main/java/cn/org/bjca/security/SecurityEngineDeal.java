/*
 * Acts as the factory and shared contract for per-application security engines. getInstance makes
 * sure a root path is known, then on first use loads the XML configuration, prints and logs the
 * version, starts the three shared background threads and registers the BouncyCastle provider. It
 * then looks up the application's device type and either returns the engine already cached in
 * listApp under that name or builds a SecurityEngineDeal_java or SecurityEngineDeal_jni engine,
 * caches it and runs its verifyCRL. release takes an engine back out of that cache. Every other
 * member is an abstract signing, verification, encryption, PKCS#7, XML, time-stamp, hashing or
 * Base64 operation that the subclasses supply.
 */
package cn.org.bjca.security;

import bjca.org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.security.SecurityEngineDeal_java;
import cn.org.bjca.jni.security.SecurityEngineDeal_jni;
import cn.org.bjca.utils.GetPathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.text.ParseException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Implementing SuperEngine brings its shared fields (listApp, the three threads and version) into
 * scope unqualified; this class declares no instance fields, so all per-application data lives in
 * the subclasses.
 */
public abstract class SecurityEngineDeal implements SuperEngine{

	/**
	 * Being static synchronized, this locks SecurityEngineDeal.class, the same monitor as the
	 * locked blocks in getInstance, so it cannot interleave with them. The log directory is the
	 * root plus "/logs/": "/opt/app" gives "/opt/app/logs/", and a root that already ends in a
	 * slash gives a doubled slash.
	 */
	public static synchronized void setRootPath(String path){
		GetPathUtil.setBJCAROOT_Path(path);
		LoggerUtil.setLogPath(path + "/logs/");
	}
	

	
	/**
	 * Throws AppNotfoundException when the configuration maps the name to device type 0. Returns
	 * null, caching nothing, when the provider check on the Java branch fails, so callers must
	 * test the result. Repeated calls with one name return the same shared engine.
	 */
	public static SecurityEngineDeal getInstance(String applicationName)throws JDOMException, IOException, InitException, AppNotfoundException{
		//初始化所需环境路径
		if(GetPathUtil.getBJCAROOT_Path()==null){
			synchronized(SecurityEngineDeal.class){
				if(GetPathUtil.getBJCAROOT_Path()==null){
					GetPathUtil.setConfigPath();
				}
			}	
		}
		//读配置文件、启动后台线程、java初始化
		if(XmlConfig.version==null){
			synchronized(SecurityEngineDeal.class){
				if(XmlConfig.version==null){
					System.out.println(version);
					LoggerUtil.systemlog("all",version);
					XmlConfig.loadConfig();
					xmlThread.start();
					p7Thread.start();
					crlThread.start();
					Security.addProvider(new BouncyCastleProvider());
				}
		  }
		}
		// This lookup runs on every call before the cache is consulted, so an engine is handed out
		// only while its name still resolves to a non-zero type. Above 3 selects the Java engine;
		// any other non-zero value, 1 to 3 or negative, selects JNI. For example 4 builds
		// SecurityEngineDeal_java and 2 builds SecurityEngineDeal_jni.
		int deviceType = XmlConfig.getWebappsDeviceType(applicationName);
		//判断要使用的deviceType是不存在，若不存在则直接抛出异常
		if(deviceType==0){
			LoggerUtil.errorlog(applicationName, "Not found that application name !");
			LoggerUtil.debuglog(applicationName, "Not found that application name !");
			throw new AppNotfoundException("Not found that application name !");
		}
		//先通过hastable找Application对象,若找到直接返回
		if(listApp.containsKey(applicationName)){
			return (SecurityEngineDeal) listApp.get(applicationName);
		}
		// Rechecked under the class lock so that two threads asking for the same new name build
		// and cache only one engine.
		synchronized(SecurityEngineDeal.class){
			if(listApp.containsKey(applicationName)){
				return (SecurityEngineDeal) listApp.get(applicationName);
			}else{
				if(deviceType>3){
					LoggerUtil.systemlog("all", applicationName+" application enter java entrance!");
					// Security.addProvider returns -1 when a provider with the same name is
					// already installed, which is the usual case after the registration above, so
					// -1 lets the Java engine be built. Any other return means the provider had
					// not been there; the method then logs and returns null without caching, and a
					// later call for this name comes through this branch again.
					if(Security.addProvider(new BouncyCastleProvider())!=-1){
						System.out.println(applicationName+" Add provider failed when application initialization !");
						LoggerUtil.errorlog(applicationName,applicationName+" Add provider failed when application initialization !");
						return null;
					}
					SecurityEngineDeal safeEngDealJava = new SecurityEngineDeal_java(applicationName);
					// The engine is cached before verifyCRL runs, so if verifyCRL throws (it can
					// only throw unchecked exceptions), the engine stays in listApp and later
					// calls receive it without verifyCRL being run again.
					listApp.put(applicationName, safeEngDealJava);
					safeEngDealJava.verifyCRL();
					return safeEngDealJava;
				}else{
					LoggerUtil.systemlog("all", applicationName+" application enter jni entrance!");
					SecurityEngineDeal safeEngDealJni = new SecurityEngineDeal_jni(applicationName);
					listApp.put(applicationName, safeEngDealJni);
					safeEngDealJni.verifyCRL();
					return safeEngDealJni;
				}
			}
		}
		
	}
	
	/**
	 * The three threads are static and shared by every engine: releasing an application drops its
	 * engine from the cache, and the threads stop when no engine is left. They do not start again.
	 */
	public void release(){
		// The two-argument remove drops the entry only while the name still maps to this very
		// engine, so releasing an engine that is no longer the cached one leaves the cached one in
		// place.
		listApp.remove(getApplicationName(), this);
		if(!listApp.isEmpty()){
			return;
		}
		xmlThread.stop();
		p7Thread.stop();
		crlThread.stop();
	}
	
	/**
	 * These re-declare SuperEngine methods as abstract; verifyCRL is not repeated here but is
	 * inherited from SuperEngine, which is why getInstance can call it on each new engine.
	 */
	public abstract void initAppValue();
	public abstract void initP7Cert();
	public abstract String getApplicationName();
	public abstract void setApplicationName(String applicationName);
	public abstract void setDebug(boolean isDebug)throws InitException;
	public abstract void setSignMethod(String signMethod) throws AlgorithmNotFoundException;
	public abstract String getSignMethod();
	public abstract String getEncryptMethod();
	
	public abstract String getServerCertificate() throws Base64Exception;
	public abstract String getServerCertificate(int position) throws Base64Exception;
	public abstract String genRandom() throws RandomNumberException, Base64Exception;
	public abstract String genRandom(int length) throws RandomNumberException, Base64Exception;
	public abstract byte[] genRandomByte(int length);
	public abstract String getCertInfo(String base64Cert, int type)throws Base64Exception, GetCertInfoException;
	public abstract String getCertInfoByOid(String base64Cert, String retrieveOid)throws Base64Exception, GetCertInfoException;
	public abstract int validateCert(String base64Cert)throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException;

	/**
	 * Overloads here and below are picked by static argument type, so a bare null argument, as in
	 * signData(null), does not compile because the String, byte[] and InputStream versions all
	 * match.
	 */
	public abstract String signData(String base64Original)throws Base64Exception,  HashException, RsaSignException;
	public abstract String signData(byte[] bOriginal)throws Base64Exception,  HashException, RsaSignException;
	public abstract byte[] signDataReByte (byte[] bOriginal)throws Base64Exception, HashException, RsaSignException;          
	public abstract byte[] signHashedData (byte[] bHashedData);          
	public abstract String signData(InputStream input)throws HashException, RsaSignException, Base64Exception;
	public abstract boolean verifySignedData(String signedData,String base64Original, String base64Cert)throws Base64Exception,  HashException, GetCertInfoException, VerifySignDataException;
	public abstract boolean verifySignedData(String signedData,byte[] bOriginal, String base64Cert)throws Base64Exception,  HashException, GetCertInfoException, VerifySignDataException;
	public abstract boolean verifySignedData(String signedData,byte[] bOriginal, byte[] bCert)throws Base64Exception,  HashException, GetCertInfoException, VerifySignDataException;
	/**
	 * Here the first byte[] is a public key and the third is the signature, whereas the overload
	 * above takes the signed data first and the certificate last; only a byte[] in the first slot
	 * selects this method.
	 */
	public abstract boolean verifySignedData(byte[] publicKey,byte[] bOriginal, byte[] signature)throws VerifySignDataException;
	
	public abstract boolean verifySignatureByHashedData(String signedData,byte[] digest, byte[] bCert) throws VerifySignDataException, Base64Exception ;
	public abstract boolean verifySignatureByHashedData(byte[] signedData,byte[] digest, byte[] bCert) throws VerifySignDataException, Base64Exception ;
	
	public abstract String signFile(String filePath)throws  HashException, RsaSignException, Base64Exception;
	public abstract boolean verifySignedFile(String signedData,String filePath, String base64Cert)throws Base64Exception,  HashException, GetCertInfoException, VerifySignDataException;
	/**
	 * This stream variant declares RsaVerifySignException where the other verifySignedData
	 * overloads declare VerifySignDataException, so a caller catching only the latter does not
	 * catch it here.
	 */
	public abstract boolean verifySignedData(String signedData,InputStream input, String base64Cert)throws Base64Exception,  HashException, GetCertInfoException, RsaVerifySignException;

	public abstract String secretSegment(String secretKey, int shareNum, int thresholdNum, int secretLength)throws SecretSegmentException;
	public abstract String secretRecovery(String secretKeys)throws SecretRecoveryException;
	
	public abstract String encryptData(String base64Original, String base64SymmetricKey)throws EncryptDataException, IOException, Base64Exception;
	public abstract byte[] encryptData(byte[] bOriginal, byte[] bSymmetricKey)throws Base64Exception;
	/**
	 * The byte[] overloads with an int type declare no checked exceptions, so any failure they
	 * report can only come as an unchecked exception or through the returned value; the same holds
	 * for the matching decryptData overload.
	 */
	public abstract byte[] encryptData(byte[] bOriginal, byte[] bSymmetricKey,int type);
	public abstract boolean encryptData(String base64SymmetricKey, InputStream input, OutputStream output)throws EncryptDataException, IOException;

	public abstract boolean decryptData(String base64SymmetricKey, InputStream input, OutputStream output)throws DecryptDataException, IOException;
	public abstract String decryptData(String base64EncryptedData, String base64SymmetricKey)throws DecryptDataException, Base64Exception, IOException;
	public abstract byte[] decryptData(byte[] bKekEdata, byte[] bSymmetricKey)throws Base64Exception;	
	public abstract byte[] decryptData(byte[] bKekEdata, byte[] bSymmetricKey,int type);	
	
	public abstract boolean encryptFile(String base64SymmetricKey, String sourcePath,String targetPath)throws Base64Exception, EncryptDataException;
	public abstract boolean decryptFile(String base64SymmetricKey, String sourcePath,String targetPath)throws Base64Exception, DecryptDataException;
	
	public abstract String pubKeyEncrypt(String base64Cert, String base64Original)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;
	public abstract byte[] pubKeyEncrypt(String base64Cert, byte[] bOriginal)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;
	public abstract String pubKeyEncrypt_OAEP(String base64Cert, String base64Original)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;
	public abstract String pubKeyEncrypt_OAEP(String base64Cert, byte[] bOriginal)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;
	
	public abstract String priKeyDecrypt(String base64KekEData)
			throws Base64Exception, RsaDecryptException;
	public abstract byte[] priKeyDecrypt(byte[] bKekEdata)
			throws Base64Exception, RsaDecryptException;
	public abstract String priKeyDecrypt_OAEP(String base64KekEData)
			throws Base64Exception, RsaDecryptException;

	/**
	 * None of these five takes the data being checked together with its signatures, and
	 * getInstance hands one engine to every caller of an application name, so any data these calls
	 * keep between them is shared by all those callers.
	 */
	public abstract boolean addSignFile(String filePath);
	public abstract boolean addSignString(String base64Data);
	public abstract void clearAllSignData();
	public abstract boolean verifySignAll(String base64CAReq, String base64CACert) throws Base64Exception, GetCertInfoException, VerifySignDataException, NoSuchAlgorithmException;
	public abstract String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException;

	
	public abstract String signDataPkcs7(String base64Original)throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception ;
	public abstract String signDataPkcs7(byte[] bOriginal)throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception ;
	public abstract byte[] signHashedDataPkcs7_detach(byte[] bHashedData)throws Pkcs7SignException ;
	public abstract byte[] signHashedDataPkcs7_detach(byte[] bHashedData,boolean hasData)throws Pkcs7SignException ;
	public abstract String signDataPkcs7_detach(byte[] bOriginal)throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception;
	public abstract String signDataPkcs7_file_detach(String filePath)throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception ;
	public abstract boolean verifySignedDataPkcs7(String base64Pkcs7signedMessage)throws Base64Exception, Pkcs7VerifySignException;
	public abstract String verifySignedDataPkcs7_detach(byte[] bOriginal, String base64Pkcs7signedMessage)throws Base64Exception, Pkcs7VerifySignException ;
	public abstract String verifySignedDataPkcs7_detach_hash(byte[] bHashedDigest, String base64Pkcs7signedMessage)throws Pkcs7VerifySignException;
	public abstract String verifySignedDataPkcs7_detach_hash(byte[] bHashedDigest,
                                                           byte[] bPkcs7signedMessage) throws Pkcs7VerifySignException;
	public abstract boolean verifySignedDataPkcs7_file_detach(String filePath,String base64Pkcs7signedMessage)throws Base64Exception, Pkcs7VerifySignException ;
	public abstract String getP7SignDataInfo(String base64Pkcs7signedMessage, int index)throws Pkcs7DecodeException, Base64Exception ;
	public abstract byte[] getP7SignDataInfo(byte[] bPkcs7signedMessage, int index)throws Pkcs7DecodeException, Base64Exception ;
	
	public abstract String encodeP7EnvelopedData(String base64Cert, String base64Original)throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;
	public abstract byte[] encodeP7EnvelopedData(String base64Cert, byte[] bOriginal)throws Base64Exception, Pkcs7EncodeEnvelopeException;
	public abstract String decodeP7EnvelopedData(String base64Pkcs7Env)throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException ;
	public abstract byte[] decodeP7EnvelopedData(byte[] pkcs7EnvelopedData)throws Pkcs7DecodeEnvelopeException ;
	public abstract String encodeP7SignAndEnvelopData(String base64Cert, String base64Original)throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;
	public abstract String decodeP7SignAndEnvelopData(String base64Pkcs7Env)throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException ;
	
	public abstract String signDataXML(String xmlData) throws XmlSignException;
	public abstract boolean verifySignedDataXML(String xmlData) throws XmlVerifySignException;
	public abstract String getXMLSignatureInfo(String xmlData, int type) throws GetXMLSignInfoException, JDOMException;
	
	/**
	 * The String-argument and one-argument byte[] forms return String, while the two-argument
	 * byte[] form returns raw bytes and declares only HashException.
	 */
	public abstract String createTimeStampRequest(String data)throws HashException, TsException, Base64Exception;
	public abstract byte[] createTimeStampRequest(byte[] data, boolean getCert)throws HashException;
	public abstract String createTimeStampRequest(byte[] data)throws HashException, TsException, Base64Exception;
	public abstract String createTimeStamp(String base64TSRequest)throws Base64Exception, TsException;
	public abstract byte[] createTimeStamp(byte[] bTSRequest)throws TsException;
	public abstract String createTimeStampNoCert(String base64TSRequest)throws Base64Exception, TsException;// 本方法不返回证书
	public abstract String createTSByOriginalData(String base64Original)throws Base64Exception, TsException;
	public abstract String createTSByOriginalData(byte[] original)throws Base64Exception, TsException;
	public abstract boolean verifyTimeStamp(String base64TimeStamp,String base64Original)throws Base64Exception, TsException, HashException;
	public abstract boolean verifyTimeStamp(byte[] bTimeStamp)throws TsException;
	public abstract boolean verifyTimeStampByCert(String base64TimeStamp,byte[] bOriginal)throws Base64Exception, TsException, HashException;
	public abstract boolean verifyTimeStampByCert(byte[] bTimeStamp,byte[] bOriginal)throws TsException;

	public abstract String getTimeStampInfo(String base64SignedData, int retrieveInt)throws Base64Exception, TsException, ParseException, Pkcs7DecodeException;
	public abstract String getTimeStampInfo(byte[] bSignedData, int retrieveInt)throws TsException;
	
	
	public abstract byte[] createP7DetachedAndTimeStampedData(byte[] original)	throws GeneralSecurityException;
	public abstract byte[] createP7DetachedAndTimeStampedData(byte[] original,	byte[] timeStampTokenAsn1)	throws GeneralSecurityException;
	public abstract byte[] generateP7DetachedByP7AndTimeStampedData(byte[] original,	byte[] timeStampTokenAsn1)	throws GeneralSecurityException;
	/**
	 * Returns an int rather than a boolean and declares no checked exceptions; the meaning of each
	 * value is set by the implementation.
	 */
	public abstract int verifyP7DetachedAndTimeStampedData(byte[] pkcs7DetachedAndTimeStampedDataBase64Asn1);
	public abstract String getP7DetachedAndTimeStampedDataInfo(byte[] pkcs7DetachedAndTimeStampedDataBase64Asn1, int selectType) throws CertificateEncodingException, IOException;

	public abstract String base64Encode(byte[] bOriginal) throws Base64Exception;

	public abstract byte[] base64Decode(String base64String) throws Base64Exception ;
	
	public abstract String hash_string(String base64Original) throws HashException, Base64Exception;

	public abstract byte[] hash_byte(byte[] bData)throws HashException ;

	public abstract byte[] hash_byte(byte[] bData, String hashAlgName)throws HashException ;

	public abstract String hash_file(String filePath) throws HashException,	RsaSignException, Base64Exception;
	
	public abstract String getAllP7b();
	
	
	public abstract Object[] generatorKeyPair(int selector, int keyBit) throws IOException;

	public abstract byte[] generatP7CounterSign(byte[] bOriginal) throws IOException, Pkcs7SignException, Pkcs7DecodeException, HashException, InvalidKeyException, CertificateException, SecurityException, NoSuchProviderException, NoSuchAlgorithmException;

	public abstract String verifyP7CounterSign(byte[] bPkcs7signedMessage)throws CertificateException, Pkcs7DecodeException, Base64Exception, ValidateCertException, GetCertInfoException, HashException, IOException, ParseException;

	public abstract byte[] createTimeStampRequestByHashedData(byte[] hashedData, boolean getCert) throws TsException;

	public abstract byte[] createTimeStampRequestByFile(String filePath, boolean hasCert) throws TsException;
	
	/**
	 * This and verifyTimeStampByLargebinary return int, unlike the verifyTimeStamp overloads,
	 * which return boolean.
	 */
	public abstract int verifyTimeStampByFile(byte[] bTimeStamp,String filePath)throws TsException, ParseException;
	
	public abstract  byte[] createTimeStampRequestByLargebinary(byte[] bOriginal, boolean hasCert) throws TsException, IOException;
	
	public abstract int verifyTimeStampByLargebinary(byte[] bTimeStamp,byte[] bOriginal)throws TsException, IOException; 
	
	public abstract byte[] generatP7CounterSignYbq(byte[] bOriginal,String hashAlgName) throws IOException, Pkcs7SignException, Pkcs7DecodeException, HashException, InvalidKeyException, CertificateException, SecurityException, NoSuchProviderException, NoSuchAlgorithmException, GeneralSecurityException;
	
	/**
	 * Takes the original data explicitly, unlike verifyP7CounterSign, and also declares
	 * Pkcs7VerifySignException.
	 */
	public abstract String verifyP7CounterSignYbq(byte[] bPkcs7signedMessage,byte[] originalData)throws CertificateException, Pkcs7DecodeException, Base64Exception, ValidateCertException, GetCertInfoException, HashException, IOException, ParseException, Pkcs7VerifySignException;
	
	public abstract byte[] getOriDateByTsRequest(byte[] bTSTReq) throws TsException;
}
