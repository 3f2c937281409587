/*
 * Performs RSA encryption, decryption, signing and verification on behalf of the application name
 * given to SuperUtil, whose applicationName, errorlog and debuglog the methods use. Encryption and
 * verification take the public key from a DER X.509 certificate, a PublicKey or a parsed
 * certificate structure, while decryption and signing branch on m_Iinitmodel: 4 and 6 use locally
 * held keys through WrapCard, Card, BJCASigner or a JCA Signature, and 5 delegates to p11Impl. The
 * digest for Signature-based work is looked up per call with HashUtil.getHashAlg. Most methods log
 * failures and return null or false instead of throwing.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import com.sansec.device.local.Card;
import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.CryptoException;
import org.bjca.crypto.DataLengthException;
import org.bjca.crypto.digests.SHA1Digest;
import org.bjca.crypto.digests.SHA256Digest;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.sm2soft.SM2Algorithm;
import org.bjca.util.ByteArrayUtil;

public class RsaUtil extends SuperUtil {



	/**
	 * appName becomes applicationName, which the later hash-algorithm lookups and the Base64Util
	 * and HashUtil instances receive.
	 */
	public RsaUtil(String appName) {
		super(appName);
	}

	/**
	 * Parses cert as an X.509 certificate and encrypts the whole blob in one RSA/ECB/PKCS1Padding
	 * operation, returning raw ciphertext. With PKCS#1 v1.5 padding the input can be at most the
	 * modulus length minus 11 bytes, e.g. 256 - 11 = 245 bytes for a 2048-bit key; a longer blob,
	 * an unparsable certificate or any other failure is logged and yields null instead of one of
	 * the declared exceptions.
	 */
	public byte[] BJK_RsaEncrypt(byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException, RsaEncryptException,
			Base64Exception {
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();// 生成加密公钥
			Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			return cpher.doFinal(toBeEncryptedBlob);
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");
		}
		return null;
	}

	/**
	 * Same certificate parsing as BJK_RsaEncrypt, but encrypts with OAEP padding through the
	 * provider registered under the name "BC" and returns the ciphertext Base64-encoded by
	 * Base64Util. If that provider is not registered, getInstance throws and the method returns
	 * null.
	 */
	public String BJK_RsaEncrypt_OAEP(byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException,
			RsaEncryptException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();// 生成加密公钥
			Cipher cpher = Cipher.getInstance("RSA/NONE/OAEPPadding", "BC");
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			byte[] rand = cpher.doFinal(toBeEncryptedBlob);
			return base64Util.BJS_EncodeBase64(rand);
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");
		}
		return null;
	}

	/**
	 * Decrypts raw RSA ciphertext with a private key chosen by m_Iinitmodel: 4 and 6 pass
	 * privateKey to WrapCard.rsaExternalDecrypt, and 5 asks p11Impl to decrypt with the key in
	 * m_container whose type is m_keyType parsed as an int. Any other model leaves randByte null,
	 * so the method returns null.
	 */
	public byte[] BJK_RsaDecrypt(byte[] encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container,
			byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl) throws Base64Exception, RsaDecryptException {
		debuglog("start RSA decrypt ...");
		try {
			byte[] randByte = null;
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				WrapCard wrapCard = new WrapCard();
				randByte = wrapCard.rsaExternalDecrypt(privateKey, encryptedBlob);
			} else if (m_Iinitmodel == 5) {
				try {
					// A non-numeric m_keyType makes parseInt throw NumberFormatException, which
					// the outer catch turns into a null result; a P11ConnectException is caught
					// here and also ends in null.
					randByte = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), encryptedBlob);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			debuglog("RSA decrypt end...");
			return randByte;
		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");
		}
		return null;
	}

	/**
	 * OAEP counterpart of BJK_RsaDecrypt: the input is Base64 text, models 4 and 6 decrypt in
	 * software with the "BC" OAEP cipher rather than WrapCard, and model 5 goes to p11Impl as
	 * before. The plaintext bytes are turned into a String with the platform default charset, so
	 * the text only comes back unchanged if it was encoded with that same charset.
	 */
	public String BJK_RsaDecrypt_OAEP(String encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container,
			byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl) throws Base64Exception, RsaDecryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		debuglog("start RSA decrypt ...");
		try {
			byte[] indataByte = base64Util.BJS_DecodeBase64(encryptedBlob);
			String randString = null;
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Cipher cpher = Cipher.getInstance("RSA/NONE/OAEPPadding", "BC");
				cpher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] rand = cpher.doFinal(indataByte);
				randString = new String(rand);
			} else if (m_Iinitmodel == 5) {
				try {
					byte[] rand = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), indataByte);
					randString = new String(rand);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			debuglog("RSA decrypt end...");
			return randString;
		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");
		}
		return null;
	}

	/**
	 * Verifies a signature over the raw data with the certificate's key, first with SHA1withRSA or
	 * SHA256withRSA as named by HashUtil.getHashAlg. The finally block runs whether the first
	 * check returned false or threw, and in both cases retries with the other digest, so a SHA256
	 * signature still verifies while the setting says SHA1.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, byte[] cert, long signMethod)
			throws GetCertInfoException {
		boolean verifyRet = true;
		Signature oSign = null;
		String hashTypeString = "";
		X509Certificate oCert = null;
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			oCert = (X509Certificate) oCf.generateCertificate(ois);
			hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(oCert);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);
			ois.close();
		} catch (Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
		} finally {
			try {
				// verifyRet starts true, so this retry runs only after a failed or thrown first
				// check. If the certificate did not parse, oCert and oSign are left null, the
				// retry throws into the inner catch, and the result stays false.
				if (!verifyRet) {
					oSign = null;
					if ("SHA1".equals(hashTypeString)) {
						oSign = Signature.getInstance("SHA256withRSA");
					} else if ("SHA256".equals(hashTypeString)) {
						oSign = Signature.getInstance("SHA1withRSA");
					}
					oSign.initVerify(oCert);
					oSign.update(toBeSignedBlob);
					verifyRet = oSign.verify(beSignedBlob);
				}
			} catch (Exception e) {
				errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
			}
		}
		return verifyRet;
	}

	/**
	 * Same two-digest verification with an already built PublicKey, except that the retry sits
	 * inside the try, so an exception in the first check returns false without trying the other
	 * digest. A null or empty configured name falls back to SHA1.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, PublicKey publicKey)
			throws GetCertInfoException {
		boolean verifyRet = true;
		try {
			Signature oSign = null;
			String hashType = HashUtil.getHashAlg(applicationName);
			if (hashType == null || hashType.equals("")) {
				hashType = "SHA1";
			}
			if ("SHA1".equals(hashType)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashType)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(publicKey);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);
			// Only a clean false from the first check reaches this second attempt with the
			// opposite digest.
			if (!verifyRet) {
				if ("SHA1".equals(hashType)) {
					oSign = Signature.getInstance("SHA256withRSA");
				} else if ("SHA256".equals(hashType)) {
					oSign = Signature.getInstance("SHA1withRSA");
				}
				oSign.initVerify(publicKey);
				oSign.update(toBeSignedBlob);
				verifyRet = oSign.verify(beSignedBlob);
			}
		} catch (Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
		}
		return verifyRet;
	}

	/**
	 * Signs an already computed digest: model 4 hands the CRT key and privateKeyByte to
	 * WrapCard.externalSign, model 6 calls Card.externalSign with selector 1, and model 5 calls
	 * p11Impl.signByRsa. Unlike signHashData, model 4 here does not sign in software with
	 * BJCASigner. Any other model, a P11ConnectException or any exception returns null.
	 */
	public byte[] signHashedData(byte[] hashedContent, int m_Iinitmodel, String m_keyType, String m_container,
			RSAPrivateCrtKeyParameters privateCrtKey, P11Interface p11Impl, byte[] privateKeyByte) {
		byte[] signedData = null;
		try {
			if (m_Iinitmodel == 4) {
				WrapCard wrapCard = new WrapCard();
				signedData = wrapCard.externalSign(privateCrtKey, hashedContent, privateKeyByte);
			} else if (m_Iinitmodel == 6) {
				Card card = Card.getInstance();
				byte[] buffer = card.externalSign(1, hashedContent, privateKeyByte);
				// The card buffer begins with a four-byte result code followed by the signature;
				// any non-zero code is reported in hex and the method returns null.
				int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
				if (rv != 0) {
					errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					return null;
				}
				// Strips the result code, e.g. a 260-byte buffer with code 0 yields a 256-byte
				// signature.
				signedData = new byte[buffer.length - 4];
				System.arraycopy(buffer, 4, signedData, 0, buffer.length - 4);
			} else if (m_Iinitmodel == 5) {
				try {
					signedData = p11Impl.signByRsa(hashedContent, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}

		} catch (Exception e) {
			debuglog("Exception in signature,signHashData", e);
			errorlog("Exception in signature,signHashData", e);
			return null;
		}
		return signedData;
	}

	/**
	 * Verifies a signature over a given digest: the certificate's SubjectPublicKeyInfo bit string
	 * is parsed as an ASN.1 sequence holding the modulus and public exponent, which become
	 * RSAKeyParameters for BJCASigner. Unlike the other verifiers, every failure is rethrown as
	 * VerifySignDataException rather than returned as false.
	 */
	public boolean verifySignHashedData(byte[] toBeSignedHashedData, byte[] beSignedBlob, X509CertificateStructure strcCert)
			throws VerifySignDataException {
		try {
			byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
			ASN1InputStream aIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);
			BigInteger modulus = rSAPublicKeyStructure.getModulus();
			BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
			RSAKeyParameters RSApubKey = new RSAKeyParameters(false, modulus, exponents);
			BJCASigner bjcaSigner = null;
			// The digest length picks the digest class, 20 bytes for SHA1Digest and 32 for
			// SHA256Digest; any other length, or null data, leaves bjcaSigner null and ends in
			// VerifySignDataException.
			if (toBeSignedHashedData != null && toBeSignedHashedData.length == 20) {
				bjcaSigner = new BJCASigner(new SHA1Digest());
			} else if (toBeSignedHashedData != null && toBeSignedHashedData.length == 32) {
				bjcaSigner = new BJCASigner(new SHA256Digest());
			}
			bjcaSigner.init(false, RSApubKey);
			bjcaSigner.update(toBeSignedHashedData, 0, toBeSignedHashedData.length);
			return bjcaSigner.verifySignature(beSignedBlob);
		} catch (Exception e) {
			debuglog("Exception in verify signature, verifySignHashedData", e);
			errorlog("Exception in verify signature, verifySignHashedData", e);
			throw new VerifySignDataException("Exception in verify signature, verifySignHashedData");
		}
	}

	/**
	 * Signs a file named by sFilePath. Models 4 and 6 stream it through a JCA Signature with
	 * privateKey, so the file is never held in memory whole; model 5 first computes the file hash
	 * with HashUtil.BJS_HashFile and has p11Impl sign that hash. The signature is returned
	 * Base64-encoded, and any logged failure gives null.
	 */
	public String BJK_RsaSign_File(String sFilePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
			String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl) throws HashException, RsaSignException,
			Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Signature oSign = null;
				String hashTypeString = HashUtil.getHashAlg(applicationName);
				if ("SHA1".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA1withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA256withRSA");
				}
				oSign.initSign(privateKey);
				InputStream in = new FileInputStream(sFilePath);
				// 131072 bytes is 128 KiB per read; only the first len bytes of each read are fed
				// in, since the last read is usually shorter than the buffer.
				int blockSize = 131072;
				byte[] inBytes = new byte[blockSize];
				int len;
				while ((len = in.read(inBytes)) != -1) {
					oSign.update(inBytes, 0, len);
				}
				signResult = oSign.sign(); 
				in.close();
			} else if (m_Iinitmodel == 5) { 
				byte[] hashValue = hashUtil.BJS_HashFile(0L, sFilePath);
				try {
					signResult = p11Impl.signByRsa(hashValue, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			sdata = base64Util.BJS_EncodeBase64(signResult);
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
		}
		return sdata;
	}

	/**
	 * Verifies a Base64 signature over a file against a Base64 DER certificate, reading the file
	 * in 128 KiB blocks. If the configured digest fails, the file is read a second time with the
	 * other digest. A bad Base64 string, certificate or file, or any other exception, is logged
	 * and returns false.
	 */
	public boolean BJK_RsaVerify_File(String sFilePath, String beSignedBlob, String cert, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException {
		try (InputStream in = new FileInputStream(sFilePath)) {
			Base64Util base64Util = new Base64Util(applicationName);
			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = null;
			String hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(oCert);
			int blockSize = 131072;
			byte[] inBytes = new byte[blockSize];
			int len;
			while ((len = in.read(inBytes)) != -1) {
				oSign.update(inBytes, 0, len);
			}
			boolean isSuccess = oSign.verify(bedecodeBlob);
			in.close();
			ois.close();
			if (!isSuccess) {
				Signature oSignAg = null;
				if ("SHA1".equals(hashTypeString)) {
					oSignAg = Signature.getInstance("SHA256withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSignAg = Signature.getInstance("SHA1withRSA");
				}
				oSignAg.initVerify(oCert);
				// A fresh FileInputStream is opened because the first one has already been read to
				// its end.
				InputStream inAg = new FileInputStream(sFilePath);
				inBytes = new byte[blockSize];
				while ((len = inAg.read(inBytes)) != -1) {
					oSignAg.update(inBytes, 0, len);
				}
				inAg.close();
				isSuccess = oSignAg.verify(bedecodeBlob);
			}
			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
		}
		return false;
	}

	/**
	 * InputStream overload of the file signer with the same model branches; model 5 hashes the
	 * stream through BJS_HashFile. In models 4 and 6 the stream is closed after signing, so the
	 * caller cannot read it again.
	 */
	public String BJK_RsaSign_File(InputStream inputStream, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
			String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl) throws HashException, RsaSignException,
			Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				Signature oSign = null;
				String hashTypeString = HashUtil.getHashAlg(applicationName);
				if ("SHA1".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA1withRSA");
				} else if ("SHA256".equals(hashTypeString)) {
					oSign = Signature.getInstance("SHA256withRSA");
				}
				oSign.initSign(privateKey);
				int blockSize = 131072;
				byte[] inBytes = new byte[blockSize];
				int len;
				while ((len = inputStream.read(inBytes)) != -1) {
					oSign.update(inBytes, 0, len);
				}
				signResult = oSign.sign(); 
				inputStream.close();
			} else if (m_Iinitmodel == 5) {
				byte[] hashValue = hashUtil.BJS_HashFile(0L, inputStream);
				try {
					signResult = p11Impl.signByRsa(hashValue, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			sdata = base64Util.BJS_EncodeBase64(signResult);
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
		}
		return sdata;
	}

	/**
	 * InputStream overload of the file verifier. It checks only the digest named by getHashAlg,
	 * with no second pass using the other digest, because the stream is read once and not
	 * reopened; the stream is closed on success, and any exception returns false.
	 */
	public boolean BJK_RsaVerify_File(InputStream inputStream, String beSignedBlob, String cert, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = null;
			String hashTypeString = HashUtil.getHashAlg(applicationName);
			if ("SHA1".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA1withRSA");
			} else if ("SHA256".equals(hashTypeString)) {
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initVerify(oCert);
			int blockSize = 131072;
			byte[] inBytes = new byte[blockSize];
			int len;
			while ((len = inputStream.read(inBytes)) != -1) {
				oSign.update(inBytes, 0, len);
			}
			boolean isSuccess = oSign.verify(bedecodeBlob);
			inputStream.close();
			ois.close();
			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");
		}
		return false;
	}

	/**
	 * Package-private software signer that runs the same BJCASigner steps as model 4 of
	 * signHashData with the CRT private key. Unlike the public methods, DataLengthException and
	 * CryptoException propagate to the caller instead of being logged.
	 */
	byte[] signData_rsa_java(byte[] hashedContent, RSAPrivateCrtKeyParameters privateCrtKey) throws DataLengthException,
			CryptoException {
		byte[] signedData = null;
		BJCASigner bjcaSigner = new BJCASigner();
		bjcaSigner.init(true, privateCrtKey);
		bjcaSigner.update(hashedContent, 0, hashedContent.length);
		signedData = bjcaSigner.generateSignature();
		return signedData;
	}

	/**
	 * Signs a digest with raw key bytes through SM2Algorithm.externalSign, passing selector 1 for
	 * 20 bytes and 2 for 32. The returned buffer starts with a four-byte result code: zero means
	 * the remaining bytes are the signature, e.g. 260 bytes give a 256-byte signature, while a
	 * non-zero code is logged in hex and yields null.
	 */
	byte[] signData_rsa_openssl(byte[] hashedContent, byte[] privateKeyByte) {
		byte[] signedData = null;
		SM2Algorithm soft = SM2Algorithm.getInstance();
		byte[] buffer = null;
		if (hashedContent != null && hashedContent.length == 20) {
			buffer = soft.externalSign(1, hashedContent, privateKeyByte);
		} else if (hashedContent != null && hashedContent.length == 32) {
			buffer = soft.externalSign(2, hashedContent, privateKeyByte);
		}
		int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
		if (rv != 0) {
			errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
			debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
			return null;
		}
		signedData = new byte[buffer.length - 4];
		System.arraycopy(buffer, 4, signedData, 0, buffer.length - 4);
		return signedData;
	}


	/**
	 * <p>
	 * This interface implements the digital signature of binary values with SHA1withRSA. The card model hashes the data first and signs the hash externally.
	 * </p>
	 * 
	 * @param toBeSignedBlob
	 *            The data to be signed.
	 * @param hashAlgorithmType
	 *            not used.
	 * @param m_Iinitmodel
	 *            the key model; 4 signs by software, 5 by HSM, 6 by card.
	 * @param m_signPfx
	 *            sign PFX file.
	 * @param m_keyType
	 *            the key type, only used when using HSM.
	 * @param m_container
	 *            the key container, only used when using HSM.
	 * @param privateKey
	 *            the private key to be signed by software.
	 * @param p11Impl
	 *            the interface used when using HSM.
	 * @return This interface returns the signature, or null if signing fails.
	 * @throws RsaSignException
	 */
	public byte[] BJK_RsaSignNoHash(byte[] toBeSignedBlob, long hashAlgorithmType, int m_Iinitmodel, byte[] m_signPfx, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl,
			byte[] privateKeyByte, byte[] purePrivateKey) throws RsaSignException {
		byte[] signedBuf = null;
		try {

			// Each case leaves signedBuf null on failure, and a model other than 4, 5 and 6
			// matches no case, so the method then returns null.
			switch (m_Iinitmodel) {
			case 4: {
				
				// Model 4 always signs with SHA1withRSA here, whatever HashUtil.getHashAlg names.
				Signature oSign = Signature.getInstance("SHA1withRSA");
				oSign.initSign(privateKey);
				oSign.update(toBeSignedBlob);
				signedBuf = oSign.sign();
				break;
			}
			case 6: {
				// The card signs a digest rather than the data, so the bytes are hashed first with
				// a HashUtil built on an empty application name, then passed to Card.externalSign
				// with selector 1.
				HashUtil hashU = new HashUtil(""); 
				byte[] hashedData =hashU.BJS_HashBytes(0, toBeSignedBlob);
				Card card = Card.getInstance();

				byte[] buffer = card.externalSign(1, hashedData, privateKeyByte);
				int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
				if (rv != 0) {
					
					errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					// break leaves signedBuf null, so a card error reaches the caller as a null
					// signature.
					break;
				} else {
					// the first four bytes hold the result code
					signedBuf = new byte[buffer.length-4];
					System.arraycopy(buffer, 4, signedBuf, 0, buffer.length-4);
				}
				break;
			}
			case 5: {
				try {
					// Model 5 passes the unhashed data to p11Impl.signByRsaSha1; a non-numeric
					// m_keyType throws NumberFormatException into the outer catch.
					signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}

				break;
			}

			}
		} catch (Exception e) {
			errorlog("Exception in RsaSignNoHash!", e);
			debuglog("Exception in RsaSignNoHash!");

		}
		return signedBuf;
	}

	/**
	 * <p>
	 * This interface used for signing the hashed data with RSA.
	 * </p>
	 * 
	 * @param hashedContent
	 *            the data to be signed.
	 * @param m_Iinitmodel
	 *            the key model; 4 signs by software, 5 by HSM, 6 by card.
	 * @param m_keyType
	 *            the type of key, only used when using HSM.
	 * @param m_container
	 *            the key container in HSM.
	 * @param privateCrtKey
	 *            the software signature private key.
	 * @param p11Impl
	 *            the key access class realized by the HSM vendor.
	 * @return This interface returns the signed data,and null if it doesn't success.
	 */
	public byte[] signHashData(byte[] hashedContent, int m_Iinitmodel, String m_keyType, String m_container, RSAPrivateCrtKeyParameters privateCrtKey, P11Interface p11Impl, byte[] privateKeyByte) {
		byte[] signedData =null;
		try {
			// Model 4 signs in software with BJCASigner and privateCrtKey; privateKeyByte is read
			// only by model 6, and m_container and m_keyType only by model 5.
			if (m_Iinitmodel == 4) {
				BJCASigner bjcaSigner = new BJCASigner();
				bjcaSigner.init(true, privateCrtKey);
				bjcaSigner.update(hashedContent, 0, hashedContent.length);
				signedData  = bjcaSigner.generateSignature();
			} else if (m_Iinitmodel == 5) {
				try {
					/** 使用hsm签名 */
					signedData  = p11Impl.signByRsa(hashedContent, m_container, Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
					// A P11ConnectException returns null at once, while other exceptions reach the
					// outer catch, which also yields null.
					return null;
				}

			} else if (m_Iinitmodel == 6) {
				Card card = Card.getInstance();
				// Card.externalSign with selector 1 returns a four-byte result code ahead of the
				// signature, stripped below once the code is zero.
				byte[] buffer = card.externalSign(1, hashedContent, privateKeyByte);
				int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
				if (rv != 0) {
					
					errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					return null;
				} else {
					// the first four bytes hold the result code
					signedData = new byte[buffer.length-4];
					System.arraycopy(buffer, 4, signedData, 0, buffer.length-4);
				}
			}

		} catch (Exception e) {
			debuglog("Exception in signature,signHashData", e);
			errorlog("Exception in signature,signHashData", e);
			signedData = null;
		}
		return signedData;
	}
}
