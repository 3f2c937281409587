/*
 * Maps a base class of cryptographic operations onto a SecurityEngine bound to one application
 * name. Most calls are forwarded after converting between text, base64 and bytes, with an
 * algorithm code added. The digest code for signing and verifying comes from signCode, which
 * prefers the name given to setSignMethod and otherwise falls back on the engine's model and the
 * configured hash. Symmetric and envelope calls use the fixed code DES3 unless a type is passed.
 * Files and strings queued by addSignFile and addSignString stay in two shared lists until
 * clearAllSignData. For engine model 5, time stamps are built locally by stamp through the
 * engine's P11Interface.
 */
package cn.org.bjca.java.security;

import bjca.org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.exception.AlgorithmNotFoundException;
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
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TimeStampReq;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

/**
 * The pure-Java engine (device types above 3): each method hands on to the application's
 * SecurityEngine. Data strings are plain text; certificates, signatures, envelopes, P7 data,
 * tokens and time-stamp requests travel as base64.
 */
public class SecurityEngineDeal_java extends SecurityEngineDeal {

	/** 3DES-ECB, the symmetric and envelope algorithm code of the workers. */
	private static final long DES3 = 102L;
	/** The policy of the time stamps that a device signs. */
	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2");

	/**
	 * The engine behind nearly every operation; it is created and initialised in the constructor
	 * and shared by all methods.
	 */
	protected final SecurityEngine eng;
	/**
	 * The application name fixed at construction; it keys logging, the base64 helper, the hash
	 * configuration and the engine, and setApplicationName does not change it.
	 */
	protected final String app;
	/**
	 * Base64 helper bound to the application, used for every base64 conversion here, including the
	 * plain base64Encode and base64Decode calls.
	 */
	private final Base64Util b64;
	/**
	 * Only what getApplicationName reports; it starts equal to app and may change through
	 * setApplicationName without affecting any operation.
	 */
	private String applicationName;
	/**
	 * Null until setSignMethod succeeds; after that it holds SHA1, SHA256 or SM3, since
	 * setSignMethod rejects every other name.
	 */
	private String signMethod;
	/**
	 * Paths and strings queued for verifySignAll and getTotalTsReq. These raw lists are guarded by
	 * the synchronized methods on this object, and entries, duplicates included, stay until
	 * clearAllSignData.
	 */
	private final ArrayList fileList = new ArrayList();
	private final ArrayList stringList = new ArrayList();

	/**
	 * app and applicationName start with the same value, and both the helper and the engine are
	 * built from it before initialApp runs.
	 */
	public SecurityEngineDeal_java(String applicationName) throws JDOMException, IOException, InitException {
		this.app = this.applicationName = applicationName;
		b64 = new Base64Util(applicationName);
		eng = new SecurityEngine(applicationName);
		// A failed initialisation is only logged, so construction still succeeds and later calls
		// run against an engine whose certificates may not be loaded.
		if (!eng.initialApp(applicationName)) {
			LoggerUtil.errorlog(applicationName, "Server certificate or trust chain initialization failed!");
		}
	}

	/**
	 * Code handed to the workers' signMethod arguments: 3 = SHA-1 as SecurityUtil passes, 2 =
	 * HashUtil's SHA-256 id, 4 = SM3; -1 for an unknown name.
	 */
	private static long code(String name) {
		// Matching is exact and case-sensitive, so "sha1" or null give -1. For example, "SHA256"
		// yields 2 and "MD5" yields -1.
		return "SHA1".equals(name) ? 3L : "SHA256".equals(name) ? 2L : "SM3".equals(name) ? 4L : -1L;
	}

	/**
	 * Recomputed on every call, so a later setSignMethod or a change of the engine's model takes
	 * effect at once. A configured hash name outside the three known ones gives -1, which reaches
	 * the engine unchanged.
	 */
	protected long signCode() {
		return code(getSignMethod());
	}

	/**
	 * Null stays null. Otherwise the bytes decode with the platform default charset, the same one
	 * the getBytes calls here use, so text round-trips on one platform.
	 */
	private String text(byte[] b) {
		return b == null ? null : new String(b);
	}

	/**
	 * Only RuntimeException is caught and logged, so the caller gets no sign that the reload
	 * failed.
	 */
	public void initAppValue() {
		try {
			eng.setAppValue(app);
		} catch (RuntimeException e) {
			LoggerUtil.errorlog(app, "Exception in reloading the application settings!", e);
		}
	}

	public void initP7Cert() {
		eng.initP7Cert();
	}

	/**
	 * Every exception from the CRL check is logged and swallowed, so the method returns normally
	 * whatever the outcome.
	 */
	public void verifyCRL() {
		try {
			eng.verifyCRL();
		} catch (Exception e) {
			LoggerUtil.errorlog(app, "Exception in verifying CRL!", e);
		}
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Affects getApplicationName alone; app, which all operations use, keeps its original value.
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * The flag reaches LoggerUtil as the text "true" or "false" for this application.
	 */
	public void setDebug(boolean isDebug) throws InitException {
		LoggerUtil.setDebug(app, isDebug ? "true" : "false");
	}

	/**
	 * Validating through code keeps unknown names out of signCode from this path. On rejection,
	 * the previous choice stays in force.
	 */
	public void setSignMethod(String signMethod) throws AlgorithmNotFoundException {
		if (code(signMethod) < 0) {
			throw new AlgorithmNotFoundException("Unknown sign method: " + signMethod);
		}
		this.signMethod = signMethod;
	}

	/** The name set last, else the configuration's: SM3 for types 7 and 8, else the hashtype. */
	public String getSignMethod() {
		// The model is read on every call. With no name set, model 7 gives SM3 and so signCode 4;
		// model 3 gives whatever HashUtil configures for app.
		int type = eng.getIinitmodel();
		return signMethod != null ? signMethod : type == 7 || type == 8 ? "SM3" : HashUtil.getHashAlg(app);
	}

	/**
	 * A constant that matches the DES3 code passed to the symmetric and envelope calls.
	 */
	public String getEncryptMethod() {
		return "3DES";
	}

	public String getServerCertificate() throws Base64Exception {
		return eng.getSignCertString();
	}

	/** 1 is the encipherment certificate, 2 the signing one. */
	public String getServerCertificate(int position) throws Base64Exception {
		// Any other position yields null rather than an exception.
		return position == 1 ? eng.getEncryptCertString() : position == 2 ? eng.getSignCertString() : null;
	}

	public String genRandom() throws RandomNumberException, Base64Exception {
		return eng.getRandomString();
	}

	public String genRandom(int length) throws RandomNumberException, Base64Exception {
		return eng.getRandomString(length);
	}

	public byte[] genRandomByte(int length) {
		return eng.getRandomByte(length);
	}

	public String getCertInfo(String base64Cert, int type) throws Base64Exception, GetCertInfoException {
		return eng.getCertInfo(base64Cert, type);
	}

	public String getCertInfoByOid(String base64Cert, String retrieveOid) throws Base64Exception, GetCertInfoException {
		return eng.getCertInfoByOid(base64Cert, retrieveOid);
	}

	public int validateCert(String base64Cert) throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException {
		return eng.validateCert(base64Cert);
	}

	public String signData(String original) throws Base64Exception, HashException, RsaSignException {
		// The text is encoded with the platform default charset before signing, and the raw
		// signature comes back base64-encoded; signDataReByte returns the same bytes unencoded.
		return b64.BJS_EncodeBase64(eng.signData(original.getBytes(), signCode()));
	}

	public String signData(byte[] bOriginal) throws Base64Exception, HashException, RsaSignException {
		return b64.BJS_EncodeBase64(eng.signData(bOriginal, signCode()));
	}

	public byte[] signDataReByte(byte[] bOriginal) throws Base64Exception, HashException, RsaSignException {
		return eng.signData(bOriginal, signCode());
	}

	public byte[] signHashedData(byte[] bHashedData) {
		// No sign method code goes with the digest, so its algorithm is whatever the caller hashed
		// with.
		return eng.signHashDataPkcs1(bHashedData);
	}

	public String signData(InputStream input) throws HashException, RsaSignException, Base64Exception {
		return eng.signFile(input, signCode());
	}

	/** The callers pass the certificate first and the signature last. */
	public boolean verifySignedData(String base64Cert, String original, String signedData) throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
		// Only the signature is decoded from base64; the certificate stays a base64 string for the
		// engine, and the original becomes default-charset bytes.
		return eng.verifySignedData(original.getBytes(), b64.BJS_DecodeBase64(signedData), base64Cert, signCode());
	}

	public boolean verifySignedData(String signedData, byte[] bOriginal, String base64Cert) throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
		// The same check with the base class order: signature first, certificate last.
		return eng.verifySignedData(bOriginal, b64.BJS_DecodeBase64(signedData), base64Cert, signCode());
	}

	public boolean verifySignedData(String signedData, byte[] bOriginal, byte[] bCert) throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
		// The certificate arrives as raw bytes and is base64-encoded here because the engine takes
		// it as a string.
		return eng.verifySignedData(bOriginal, b64.BJS_DecodeBase64(signedData), b64.BJS_EncodeBase64(bCert), signCode());
	}

	/** The callers pass the DER public key (or 64-byte SM2 point) first and the signature last. */
	public boolean verifySignedData(byte[] publicKey, byte[] bOriginal, byte[] signature) throws VerifySignDataException {
		// No sign method code is passed, so the engine works from the key alone.
		return eng.verifySignedData(bOriginal, signature, publicKey);
	}

	public boolean verifySignatureByHashedData(String signedData, byte[] digest, byte[] bCert) throws VerifySignDataException, Base64Exception {
		// The engine takes the certificate first and the signature last, the reverse of this
		// method's order; only the String form needs base64 decoding.
		return eng.verifySignatureByHashedData(bCert, digest, b64.BJS_DecodeBase64(signedData));
	}

	public boolean verifySignatureByHashedData(byte[] signedData, byte[] digest, byte[] bCert) throws VerifySignDataException, Base64Exception {
		return eng.verifySignatureByHashedData(bCert, digest, signedData);
	}

	public String signFile(String filePath) throws HashException, RsaSignException, Base64Exception {
		return eng.signFile(filePath, signCode());
	}

	/** The callers pass the certificate first and the signature last. */
	public boolean verifySignedFile(String base64Cert, String filePath, String signedData) throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
		// All three strings reach the engine undecoded, reordered as certificate, path, signature.
		return eng.verifySignedFile(base64Cert, filePath, signedData, signCode());
	}

	public boolean verifySignedData(String signedData, InputStream input, String base64Cert) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		// Routes to the engine's file verification with the open stream, which is not closed here.
		return eng.verifySignedFile(base64Cert, input, signedData, signCode());
	}

	public String secretSegment(String secretKey, int shareNum, int thresholdNum, int secretLength) throws SecretSegmentException {
		return eng.secretSegment(secretKey, shareNum, thresholdNum, secretLength);
	}

	public String secretRecovery(String secretKeys) throws SecretRecoveryException {
		return eng.secretRecovery(secretKeys);
	}

	/** The callers pass the base64 3DES key first, then the plain text. */
	public String encryptData(String base64SymmetricKey, String original) throws EncryptDataException, IOException, Base64Exception {
		// Key and data stay strings, and DES3 fixes the algorithm.
		return eng.encryptDataStringKey(base64SymmetricKey, original, DES3);
	}

	public byte[] encryptData(byte[] bOriginal, byte[] bSymmetricKey) throws Base64Exception {
		// The engine takes the key before the data, the reverse of this method's order.
		return eng.encryptDataReByte(bSymmetricKey, bOriginal, DES3);
	}

	public byte[] encryptData(byte[] bOriginal, byte[] bSymmetricKey, int type) {
		// type replaces the fixed DES3 code and passes through unchecked, with null as the last
		// engine argument.
		return eng.encryptDataReByte(bSymmetricKey, bOriginal, type, null);
	}

	public boolean encryptData(String base64SymmetricKey, InputStream input, OutputStream output) throws EncryptDataException, IOException {
		return eng.encryptDataStringKey(base64SymmetricKey, input, output, DES3);
	}

	public boolean decryptData(String base64SymmetricKey, InputStream input, OutputStream output) throws DecryptDataException, IOException {
		// The streams pass as given and are not closed here; the boolean comes from the engine.
		return eng.decryptData(base64SymmetricKey, input, output, DES3);
	}

	/** The callers pass the base64 3DES key first, then the base64 cipher text. */
	public String decryptData(String base64SymmetricKey, String base64EncryptedData) throws DecryptDataException, Base64Exception, IOException {
		return eng.decryptData(base64SymmetricKey, base64EncryptedData, DES3);
	}

	public byte[] decryptData(byte[] bKekEdata, byte[] bSymmetricKey) throws Base64Exception {
		// The engine takes the key first and the cipher text second, reversing this method's
		// order.
		return eng.decryptData(bSymmetricKey, bKekEdata, DES3);
	}

	public byte[] decryptData(byte[] bKekEdata, byte[] bSymmetricKey, int type) {
		// As in encryptData, type replaces DES3 unchecked.
		return eng.decryptData(bSymmetricKey, bKekEdata, type, null);
	}

	public boolean encryptFile(String base64SymmetricKey, String sourcePath, String targetPath) throws Base64Exception, EncryptDataException {
		return eng.encryptFile(base64SymmetricKey, sourcePath, targetPath, DES3);
	}

	public boolean decryptFile(String base64SymmetricKey, String sourcePath, String targetPath) throws Base64Exception, DecryptDataException {
		return eng.decryptFile(base64SymmetricKey, sourcePath, targetPath, DES3);
	}

	public String pubKeyEncrypt(String base64Cert, String original) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		// Decodes the certificate, encrypts the default-charset bytes of the text and
		// base64-encodes the result; the byte form returns the cipher text raw.
		return b64.BJS_EncodeBase64(eng.pubKeyEncrypt(b64.BJS_DecodeBase64(base64Cert), original.getBytes()));
	}

	public byte[] pubKeyEncrypt(String base64Cert, byte[] bOriginal) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		return eng.pubKeyEncrypt(b64.BJS_DecodeBase64(base64Cert), bOriginal);
	}

	public String pubKeyEncrypt_OAEP(String base64Cert, String original) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		// The OAEP forms hand the base64 certificate to the engine undecoded and return its string
		// as is.
		return eng.pubKeyEncrypt_OAEP(base64Cert, original);
	}

	public String pubKeyEncrypt_OAEP(String base64Cert, byte[] bOriginal) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		return eng.pubKeyEncrypt_OAEP(base64Cert, bOriginal);
	}

	public String priKeyDecrypt(String base64KekEData) throws Base64Exception, RsaDecryptException {
		// The cipher text is decoded from base64 and the plain bytes become text; a null result
		// stays null.
		return text(eng.priKeyDecrypt(b64.BJS_DecodeBase64(base64KekEData)));
	}

	public byte[] priKeyDecrypt(byte[] bKekEdata) throws Base64Exception, RsaDecryptException {
		return eng.priKeyDecrypt(bKekEdata);
	}

	public String priKeyDecrypt_OAEP(String base64KekEData) throws Base64Exception, RsaDecryptException {
		return eng.priKeyDecrypt_OAEP(base64KekEData);
	}

	public synchronized boolean addSignFile(String filePath) {
		// Short-circuiting keeps null paths, missing paths and directories out of the list; such
		// calls return false and add nothing. A valid path is added even if already queued, since
		// ArrayList.add returns true.
		return filePath != null && new File(filePath).isFile() && fileList.add(filePath);
	}

	public synchronized boolean addSignString(String base64Data) {
		// Accepts any value, null and duplicates included, without checking it as base64.
		return stringList.add(base64Data);
	}

	public synchronized void clearAllSignData() {
		// Both lists are emptied together under the same lock, so a concurrent verifySignAll sees
		// either the full set or none.
		fileList.clear();
		stringList.clear();
	}

	public synchronized boolean verifySignAll(String base64CAReq, String base64CACert) throws Base64Exception, GetCertInfoException, VerifySignDataException, NoSuchAlgorithmException {
		// The engine receives the CA certificate before the CA request, the reverse of this
		// method's parameters. Holding the lock keeps the lists unchanged while the engine reads
		// them.
		return eng.verifySignAll(fileList, stringList, base64CACert, base64CAReq, signCode());
	}

	public synchronized String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException {
		// Builds over everything queued so far; the lists are not cleared afterwards.
		return eng.getTotalTsReq(fileList, stringList, signCode());
	}

	public String signDataPkcs7(String original) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		// Text is signed as default-charset bytes, and the engine already returns the P7 as a
		// string.
		return eng.signDataPkcs7(original.getBytes(), signCode());
	}

	public String signDataPkcs7(byte[] bOriginal) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		return eng.signDataPkcs7(bOriginal, signCode());
	}

	public byte[] signHashedDataPkcs7_detach(byte[] bHashedData) throws Pkcs7SignException {
		return eng.signHashedDataPkcs7_detach(bHashedData, signCode());
	}

	/** hasData adds the signed attributes (content type, signing time, message digest). */
	public byte[] signHashedDataPkcs7_detach(byte[] bHashedData, boolean hasData) throws Pkcs7SignException {
		// Both branches pass the current sign method code; hasData only chooses between the
		// attribute-signing call and the plain detached one.
		return hasData ? eng.signAttributePkcs7(bHashedData, signCode()) : eng.signHashedDataPkcs7_detach(bHashedData, signCode());
	}

	public String signDataPkcs7_detach(byte[] bOriginal) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		return eng.signDataPkcs7_detach(bOriginal, signCode());
	}

	public String signDataPkcs7_file_detach(String filePath) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		return eng.signDataPkcs7_file_detach(filePath, signCode());
	}

	public boolean verifySignedDataPkcs7(String base64Pkcs7signedMessage) throws Base64Exception, Pkcs7VerifySignException {
		return eng.verifySignedDataPkcs7(base64Pkcs7signedMessage);
	}

	public String verifySignedDataPkcs7_detach(byte[] bOriginal, String base64Pkcs7signedMessage) throws Base64Exception, Pkcs7VerifySignException {
		// The engine's verifySignedP7Data_detach returns a string, which passes straight through.
		return eng.verifySignedP7Data_detach(bOriginal, base64Pkcs7signedMessage);
	}

	public String verifySignedDataPkcs7_detach_hash(byte[] bHashedDigest, String base64Pkcs7signedMessage) throws Pkcs7VerifySignException {
		return eng.verifySignedP7Data_detach_hash(bHashedDigest, base64Pkcs7signedMessage);
	}

	public String verifySignedDataPkcs7_detach_hash(byte[] bHashedDigest, byte[] bPkcs7signedMessage) throws Pkcs7VerifySignException {
		return eng.verifySignedP7Data_detach_hash(bHashedDigest, bPkcs7signedMessage);
	}

	public boolean verifySignedDataPkcs7_file_detach(String filePath, String base64Pkcs7signedMessage) throws Base64Exception, Pkcs7VerifySignException {
		return eng.verifySignedP7Data_file_detach(filePath, base64Pkcs7signedMessage);
	}

	public String getP7SignDataInfo(String base64Pkcs7signedMessage, int index) throws Pkcs7DecodeException, Base64Exception {
		return eng.getP7SignDataInfo(base64Pkcs7signedMessage, index);
	}

	public byte[] getP7SignDataInfo(byte[] bPkcs7signedMessage, int index) throws Pkcs7DecodeException, Base64Exception {
		return eng.getP7SignDataInfo(bPkcs7signedMessage, index);
	}

	public String encodeP7EnvelopedData(String base64Cert, String original) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
		// Builds the envelope over the default-charset bytes of the text and base64-encodes it;
		// the byte form returns it raw. Both use DES3.
		return b64.BJS_EncodeBase64(eng.encodeP7EnvelopedData(base64Cert, original.getBytes(), DES3));
	}

	public byte[] encodeP7EnvelopedData(String base64Cert, byte[] bOriginal) throws Base64Exception, Pkcs7EncodeEnvelopeException {
		return eng.encodeP7EnvelopedData(base64Cert, bOriginal, DES3);
	}

	public String decodeP7EnvelopedData(String base64Pkcs7Env) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
		// Base64 is decoded before opening, and the plain bytes become text, with null staying
		// null.
		return text(eng.decodeP7EnvelopedData(b64.BJS_DecodeBase64(base64Pkcs7Env)));
	}

	public byte[] decodeP7EnvelopedData(byte[] pkcs7EnvelopedData) throws Pkcs7DecodeEnvelopeException {
		return eng.decodeP7EnvelopedData(pkcs7EnvelopedData);
	}

	public String encodeP7SignAndEnvelopData(String base64Cert, String original) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
		// Passed through as strings; no DES3 or sign method code is added, so the algorithms are
		// left to the engine.
		return eng.encodeP7SignAndEnvelopData(base64Cert, original);
	}

	public String decodeP7SignAndEnvelopData(String base64Pkcs7Env) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
		return eng.decodeP7SignAndEnvelopeData(base64Pkcs7Env);
	}

	public String signDataXML(String xmlData) throws XmlSignException {
		// Signing and verifying XML both read the current sign method code, so a setSignMethod
		// between them changes the code used for verification.
		return eng.signDataXML(xmlData, signCode());
	}

	public boolean verifySignedDataXML(String xmlData) throws XmlVerifySignException {
		return eng.verifySignedDataXML(xmlData, signCode());
	}

	public String getXMLSignatureInfo(String xmlData, int type) throws GetXMLSignInfoException, JDOMException {
		return eng.getXMLSignatureInfo(xmlData, type);
	}

	public String createTimeStampRequest(String data) throws HashException, TsException, Base64Exception {
		// The data is base64-decoded and the request built with the current sign method code; the
		// byte form with getCert passes no such code.
		return eng.createTimeStampRequest(b64.BJS_DecodeBase64(data), signCode());
	}

	public byte[] createTimeStampRequest(byte[] data, boolean getCert) throws HashException {
		return eng.createTimeStampRequest(data, getCert);
	}

	public String createTimeStampRequest(byte[] data) throws HashException, TsException, Base64Exception {
		return eng.createTimeStampRequest(data, signCode());
	}

	/*
	 * The worker issues time stamps with a software key only; a device behind P11Interface (type 5,
	 * and the JNI engine's devices) signs them here.
	 */

	public String createTimeStamp(String base64TSRequest) throws Base64Exception, TsException {
		// Model 5 decodes the request, stamps it locally with a certificate requested and
		// re-encodes the token; other models send the base64 request to the engine with true.
		return eng.getIinitmodel() == 5 ? b64.BJS_EncodeBase64(stamp(b64.BJS_DecodeBase64(base64TSRequest), null, true))
				: eng.createTimeStampResponse(base64TSRequest, true);
	}

	public byte[] createTimeStamp(byte[] bTSRequest) throws TsException {
		// The byte form of the same split, with no base64 step on either branch.
		return eng.getIinitmodel() == 5 ? stamp(bTSRequest, null, true) : eng.createTimeStamp(bTSRequest);
	}

	public String createTimeStampNoCert(String base64TSRequest) throws Base64Exception, TsException {
		// As in createTimeStamp, except that the local token is generated with certReq false, so
		// it carries no certificate.
		return eng.getIinitmodel() == 5 ? b64.BJS_EncodeBase64(stamp(b64.BJS_DecodeBase64(base64TSRequest), null, false))
				: eng.createTimeStampResponse(base64TSRequest, false);
	}

	public String createTSByOriginalData(String base64Original) throws Base64Exception, TsException {
		// Decodes and delegates, so a model-5 stamp here goes through the byte form below.
		return createTSByOriginalData(b64.BJS_DecodeBase64(base64Original));
	}

	public String createTSByOriginalData(byte[] original) throws Base64Exception, TsException {
		// A null request tells stamp to build one from the SHA-1 digest of original.
		return eng.getIinitmodel() == 5 ? b64.BJS_EncodeBase64(stamp(null, original, true)) : eng.createTsRespByOriginalData(original, true);
	}

	/**
	 * The DER time-stamp token answering request, or stamping the SHA-1 digest of original when
	 * request is null, signed sha1WithRSA through P11Interface.
	 */
	private byte[] stamp(byte[] request, byte[] original, boolean attachCert) throws TsException {
		try {
			// The device is fetched on each call; any failure here or below is wrapped in a
			// TsException by the outer catch.
			final P11Interface device = eng.getP11Impl();
			// Receives the to-be-signed bytes that the CMS signer writes; a fresh buffer per call
			// keeps data from an earlier token out of this signature.
			final ByteArrayOutputStream tbs = new ByteArrayOutputStream();
			ContentSigner signer = new ContentSigner() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					// Declared as sha1WithRSA so that the signer info generator picks SHA-1 for
					// the digest and labels the signature to agree with the signByRsaSha1 call
					// below.
					return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
				}

				public OutputStream getOutputStream() {
					return tbs;
				}

				public byte[] getSignature() {
					try {
						// getSignature cannot throw checked exceptions, so a device connection
						// failure is rethrown unchecked. It still reaches the outer catch, because
						// generate calls this inside the try. A non-numeric key type fails in
						// parseInt and ends the same way.
						return device.signByRsaSha1(tbs.toByteArray(), eng.getContainer(), Integer.parseInt(eng.getKeyType()));
					} catch (P11ConnectException e) {
						throw new IllegalStateException(e);
					}
				}
			};
			// The signing certificate both identifies the signer in the signer info and is the
			// only certificate offered to the token.
			X509CertificateHolder cert = new X509CertificateHolder(eng.getSignCertBytes());
			TimeStampTokenGenerator gen = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert), POLICY);
			// The generator puts this store into the token only when the request's certReq is
			// true, and that flag is set from attachCert below.
			gen.addCertificates(new CollectionStore(Collections.singleton(cert)));
			// Without a request, one is built from a SHA-1 imprint of original with no policy,
			// nonce, certReq or extensions; a null original then fails in digest and becomes a
			// TsException.
			TimeStampReq req = request != null ? TimeStampReq.getInstance(request) : new TimeStampReq(new MessageImprint(
					new AlgorithmIdentifier(TSPAlgorithms.SHA1, DERNull.INSTANCE), MessageDigest.getInstance("SHA-1").digest(original)), null, null, null, null);
			// Rebuilt to override certReq with attachCert while keeping imprint, policy, nonce and
			// extensions, so the caller decides whether the certificate is included, whatever the
			// request asked.
			req = new TimeStampReq(req.getMessageImprint(), req.getReqPolicy(), req.getNonce(), ASN1Boolean.getInstance(attachCert), req.getExtensions());
			// The serial number is a fresh random value from 0 to 2^64 - 1, and the generation
			// time comes from the local clock; the token is returned DER-encoded.
			return gen.generate(new TimeStampRequest(req), new BigInteger(64, new SecureRandom()), new Date()).getEncoded();
		} catch (Exception e) {
			throw new TsException("Exception in creating time stamp by device!", e);
		}
	}

	/**
	 * The callers pass the original first and the token second. The token is checked against the
	 * TSA certificate it carries, else against the server's signing certificate.
	 */
	public boolean verifyTimeStamp(String base64Original, String base64TimeStamp) throws Base64Exception, TsException, HashException {
		// A null answer from the engine's lookup leads to the fallback below.
		String tsCert = eng.getTimeStampInfo(b64.BJS_DecodeBase64(base64TimeStamp), 3);
		// Falls back on the server's signing certificate; otherwise the returned string is decoded
		// to bytes.
		byte[] cert = tsCert == null ? eng.getSignCertBytes() : b64.BJS_DecodeBase64(tsCert);
		// The original stays base64 for the engine, passed with the current sign method code.
		return eng.verifyTimeStamp(base64Original, base64TimeStamp, cert, signCode());
	}

	public boolean verifyTimeStamp(byte[] bTimeStamp) throws TsException {
		// With null as the second argument, the engine gets no certificate.
		return eng.verifyTimeStamp(bTimeStamp, null);
	}

	public boolean verifyTimeStampByCert(String base64TimeStamp, byte[] bOriginal) throws Base64Exception, TsException, HashException {
		return verifyTimeStampByCert(b64.BJS_DecodeBase64(base64TimeStamp), bOriginal);
	}

	/** Imprint, TSA certificate and signature, as verifyTimeStampByLargebinary checks them. */
	public boolean verifyTimeStampByCert(byte[] bTimeStamp, byte[] bOriginal) throws TsException {
		try {
			// Only the result 1 counts as valid; every other code returns false.
			return eng.verifyTimeStampByLargebinary(bTimeStamp, bOriginal) == 1;
		} catch (IOException e) {
			throw new TsException("Exception in verifying time stamp!", e);
		}
	}

	public String getTimeStampInfo(String base64SignedData, int retrieveInt) throws Base64Exception, TsException, ParseException, Pkcs7DecodeException {
		return eng.getTimeStampInfo(base64SignedData, retrieveInt);
	}

	public String getTimeStampInfo(byte[] bSignedData, int retrieveInt) throws TsException {
		return eng.getTimeStampInfo(bSignedData, retrieveInt);
	}

	/** The worker signs a digest: hash with the configured algorithm, as Pkcs7Util picks it. */
	public byte[] createP7DetachedAndTimeStampedData(byte[] original) throws GeneralSecurityException {
		// Reads the configuration directly, so setSignMethod has no effect here. Only "SHA1"
		// selects SHA-1; SHA256, SM3 and any other name select SHA-256, so SM3 yields a 32-byte
		// SHA-256 digest.
		String alg = "SHA1".equals(HashUtil.getHashAlg(app)) ? "SHA-1" : "SHA-256";
		// The digest, not the original, goes to the engine; NoSuchAlgorithmException is a
		// GeneralSecurityException and so leaves as declared.
		return eng.createP7DetachedAndTimeStampedData(MessageDigest.getInstance(alg).digest(original));
	}

	/** Passed in order: the worker reads them as (detached P7, hashed original). */
	public byte[] createP7DetachedAndTimeStampedData(byte[] original, byte[] timeStampTokenAsn1) throws GeneralSecurityException {
		return eng.createP7DetachedAndTimeStampedData(original, timeStampTokenAsn1);
	}

	/** Passed in order: the worker reads them as (detached P7, time-stamp token). */
	public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] original, byte[] timeStampTokenAsn1) throws GeneralSecurityException {
		return eng.generateP7DetachedByP7AndTimeStampedData(original, timeStampTokenAsn1);
	}

	public int verifyP7DetachedAndTimeStampedData(byte[] pkcs7DetachedAndTimeStampedDataBase64Asn1) {
		return eng.verifyP7DetachedAndTimeStampedData(pkcs7DetachedAndTimeStampedDataBase64Asn1);
	}

	public String getP7DetachedAndTimeStampedDataInfo(byte[] pkcs7DetachedAndTimeStampedDataBase64Asn1, int selectType) throws CertificateEncodingException, IOException {
		return eng.getP7DetachedAndTimeStampedDataInfo(pkcs7DetachedAndTimeStampedDataBase64Asn1, selectType);
	}

	public String base64Encode(byte[] bOriginal) throws Base64Exception {
		return b64.BJS_EncodeBase64(bOriginal);
	}

	public byte[] base64Decode(String base64String) throws Base64Exception {
		return b64.BJS_DecodeBase64(base64String);
	}

	public String hash_string(String original) throws HashException, Base64Exception {
		// The text becomes default-charset bytes, the engine hashes them with a null second
		// argument, and the digest comes back base64-encoded.
		return b64.BJS_EncodeBase64(eng.hash_byte(original.getBytes(), null));
	}

	public byte[] hash_byte(byte[] bData) throws HashException {
		return eng.hash_byte(bData, null);
	}

	public byte[] hash_byte(byte[] bData, String hashAlgName) throws HashException {
		// Skips the engine and the application settings and hashes directly with the named
		// algorithm.
		return HashUtil.hash(hashAlgName, bData, null);
	}

	public String hash_file(String filePath) throws HashException, RsaSignException, Base64Exception {
		// Unlike hash_byte, the file hash follows the current sign method code.
		return eng.hashFile(filePath, signCode());
	}

	public String getAllP7b() {
		return eng.getAllP7b();
	}

	public Object[] generatorKeyPair(int selector, int keyBit) throws IOException {
		// selector and keyBit pass to the engine unchecked.
		return eng.generatorKeyPair(selector, keyBit);
	}

	/** The argument is an existing P7 signature, whose signature value gets countersigned. */
	public byte[] generatP7CounterSign(byte[] bOriginal) throws IOException, Pkcs7SignException, Pkcs7DecodeException, HashException, InvalidKeyException, CertificateException, SecurityException, NoSuchProviderException, NoSuchAlgorithmException {
		return eng.generatP7CounterSign(bOriginal);
	}

	public String verifyP7CounterSign(byte[] bPkcs7signedMessage) throws CertificateException, Pkcs7DecodeException, Base64Exception, ValidateCertException, GetCertInfoException, HashException, IOException, ParseException {
		return eng.verifyP7CounterSign(bPkcs7signedMessage);
	}

	public byte[] createTimeStampRequestByHashedData(byte[] hashedData, boolean getCert) throws TsException {
		return eng.createTimeStampRequestByHashedData(hashedData, getCert);
	}

	public byte[] createTimeStampRequestByFile(String filePath, boolean hasCert) throws TsException {
		return eng.createTimeStampRequestByFile(filePath, hasCert);
	}

	public int verifyTimeStampByFile(byte[] bTimeStamp, String filePath) throws TsException, ParseException {
		return eng.verifyTimeStampByFile(bTimeStamp, filePath);
	}

	public byte[] createTimeStampRequestByLargebinary(byte[] bOriginal, boolean hasCert) throws TsException, IOException {
		return eng.createTimeStampRequestByLargebinary(bOriginal, hasCert);
	}

	public int verifyTimeStampByLargebinary(byte[] bTimeStamp, byte[] bOriginal) throws TsException, IOException {
		return eng.verifyTimeStampByLargebinary(bTimeStamp, bOriginal);
	}

	/** Passed in order: the worker reads them as (P7, JSON map of extra signed attributes by OID). */
	public byte[] generatP7CounterSignYbq(byte[] bOriginal, String hashAlgName) throws IOException, Pkcs7SignException, Pkcs7DecodeException, HashException, InvalidKeyException, CertificateException, SecurityException, NoSuchProviderException, NoSuchAlgorithmException, GeneralSecurityException {
		return eng.generatP7CounterSignYbq(bOriginal, hashAlgName);
	}

	/** Passed in order: the worker reads them as (P7, countersignature P7). */
	public String verifyP7CounterSignYbq(byte[] bPkcs7signedMessage, byte[] originalData) throws CertificateException, Pkcs7DecodeException, Base64Exception, ValidateCertException, GetCertInfoException, HashException, IOException, ParseException, Pkcs7VerifySignException {
		return eng.verifyP7CounterSignYbq(bPkcs7signedMessage, originalData);
	}

	public byte[] getOriDateByTsRequest(byte[] bTSTReq) throws TsException {
		return eng.getOriDateByTsRequest(bTSTReq);
	}
}
