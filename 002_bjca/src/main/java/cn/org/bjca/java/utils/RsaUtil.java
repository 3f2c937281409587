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
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.ByteArrayUtil;

/**
 * The RSA algorithm related interface implementation.
 * <p>
 * the RsaUtil class containing methods for asymmetric encryption, decryption, signing and signature verification.
 */
public class RsaUtil extends SuperUtil

{

	/**
	 * <p>
	 * Create an object RsaUtil according to a given applicationName.
	 * </p>
	 * 
	 * @param appName
	 */
	public RsaUtil(String appName) {
		super(appName);
	}

	/* JAVA接口:非对称加密接口 */
	/**
	 * <p>
	 * This interface implements asymmetric encryption with RSA and PKCS #1 padding.
	 * </p>
	 * 
	 * @param toBeEncryptedBlob
	 *            the data to be encrypted.
	 * @param cert
	 *            recipient public key digital certificate.
	 * @return This interface returns the encrypted data, or null if encryption fails.
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 * @throws Base64Exception
	 */
	public byte[] BJK_RsaEncrypt(byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException, RsaEncryptException, Base64Exception{
		try {

			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();
			Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			byte[] enData = cpher.doFinal(toBeEncryptedBlob);
			return enData;
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");

			return null;
		}

	}

	/* JAVA接口:非对称加密接口 */
	public String BJK_RsaEncrypt_OAEP(byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException, RsaEncryptException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			PublicKey publickey = oCert.getPublicKey();
			Cipher cpher = Cipher.getInstance("RSA/NONE/OAEPPadding", "BC");
			cpher.init(Cipher.ENCRYPT_MODE, publickey);
			byte[] rand = cpher.doFinal(toBeEncryptedBlob);
			return base64Util.BJS_EncodeBase64(rand);
		} catch (Exception e) {
			errorlog("Exception in asymmetric encryption of RSA", e);
			debuglog("Exception in asymmetric encryption of RSA");

			return null;
		}

	}

	/**
	 * <p>
	 * This interface implements asymmetric decryption with RSA and PKCS #1 padding.
	 * </p>
	 * 
	 * @param encryptedBlob
	 *            The encrypted data.
	 * @param m_Iinitmodel
	 *            the key model; 4 and 6 decrypt by software, 5 by HSM.
	 * @param m_keyType
	 *            the key type, only used when using HSM.
	 * @param m_container
	 *            the key container, only used when using HSM.
	 * @param m_encryptPfx
	 *            decrypt PFX file.
	 * @param privateKey
	 *            decrypt private key used by software.
	 * @param p11Impl
	 *            the interface used when using HSM.
	 * @return This interface returns the decrypted data, or null if decryption fails.
	 * @throws Base64Exception
	 * @throws RsaDecryptException
	 */
	public byte[] BJK_RsaDecrypt(byte[] encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container, byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl)
			throws Base64Exception, RsaDecryptException {
		debuglog("start RSA decrypt ...");

		try {

			byte[] randByte = null;
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6)// software realizes RSA decryption according to the key.
			{
				Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
				cpher.init(Cipher.DECRYPT_MODE, privateKey);
				randByte = cpher.doFinal(encryptedBlob);

			} else if (m_Iinitmodel == 5)// HSM realizes RSA decryption
			{
				try {
					randByte = p11Impl.priKeyDecryptByRsa(m_container, Integer.parseInt(m_keyType), encryptedBlob);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}

			}
			debuglog("RSA decrypt end...");
			debuglog("decrypt result length == " + (randByte == null ? 0 : randByte.length));
			return randByte;

		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");

			return null;
		}

	}

	public String BJK_RsaDecrypt_OAEP(String encryptedBlob, int m_Iinitmodel, String m_keyType, String m_container, byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl)
			throws Base64Exception, RsaDecryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		debuglog("start RSA decrypt ...");
		try {
			byte[] indataByte = base64Util.BJS_DecodeBase64(encryptedBlob);
			String randString = null;
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6)// software realizes RSA decryption according to the key.
			{
				Cipher cpher = Cipher.getInstance("RSA/NONE/OAEPPadding", "BC");
				cpher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] rand = cpher.doFinal(indataByte);
				randString = new String(rand);

			} else if (m_Iinitmodel == 5)// HSM realizes RSA decryption
			{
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

			debuglog("decrypt result length == " + (randString == null ? 0 : randString.length()));

			return randString;

		} catch (Exception e) {
			errorlog("Exception in asymmetric decryption of RSA", e);
			debuglog("Exception in asymmetric decryption of RSA");

			return null;
		}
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

			switch (m_Iinitmodel) {
			case 4: {
				
				Signature oSign = Signature.getInstance("SHA1withRSA");
				oSign.initSign(privateKey);
				oSign.update(toBeSignedBlob);
				signedBuf = oSign.sign();
				break;
			}
			case 6: {
				HashUtil hashU = new HashUtil(""); 
				byte[] hashedData =hashU.BJS_HashBytes(0, toBeSignedBlob);
				Card card = Card.getInstance();

				byte[] buffer = card.externalSign(1, hashedData, privateKeyByte);
				int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
				if (rv != 0) {
					
					errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
					debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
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
	 * This interface implements the signature verification of binary values with SHA1withRSA.
	 * </p>
	 * 
	 * @param toBeSignedBlob
	 *            the data to be signed.
	 * @param beSignedBlob
	 *            the signature by sender.
	 * @param cert
	 *            sender public key certificate.
	 * @param signMethod
	 *            not used.
	 * @return This interface returns true if the signature is verified successfully, false if it goes wrong.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, byte[] cert, long signMethod) throws GetCertInfoException{
		boolean verifyRet = true;
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initVerify(oCert);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);
			ois.close();
		} catch (Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash", e);
		}
		return verifyRet;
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
					return null;
				}

			} else if (m_Iinitmodel == 6) {
				Card card = Card.getInstance();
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

	/**
	 * <p>
	 * This interface used for verifying signature(RSA).
	 * </p>
	 * 
	 * @param toBeSignedHashedData
	 *            the signed data.
	 * @param beSignedBlob
	 *            the signature by sender.
	 * @param strcCert
	 *            sender public key certificate.
	 * @return This interface returns true if the signature is verified successfully, false otherwise.
	 * @throws VerifySignDataException
	 *             if the verification cannot be performed.
	 */

	public boolean verifySignHashedData(byte[] toBeSignedHashedData, byte[] beSignedBlob, X509CertificateStructure strcCert) throws VerifySignDataException {
		try {

			byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
			ASN1InputStream aIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);
			BigInteger modulus = rSAPublicKeyStructure.getModulus();
			BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
			RSAKeyParameters RSApubKey = new RSAKeyParameters(false, modulus, exponents);
			BJCASigner bjcaSigner = new BJCASigner();
			bjcaSigner.init(false, RSApubKey);  //pkcs#1
			bjcaSigner.update(toBeSignedHashedData, 0, toBeSignedHashedData.length);
			boolean isSuccess = bjcaSigner.verifySignature(beSignedBlob);
			return isSuccess;

		} catch (Exception e) {
			debuglog("Exception in verify signature, verifySignHashedData", e);
			errorlog("Exception in verify signature, verifySignHashedData", e);
			throw new VerifySignDataException("Exception in verify signature, verifySignHashedData");
		}
	}

	/**
	 * <p>
	 * This interface implements the digital signature of a file with RSA.
	 * </p>
	 * 
	 * @param sFilePath
	 *            the file to be signed.
	 * @param signMethod
	 *            not used.
	 * @param m_Iinitmodel
	 *            the key model; 4 and 6 sign by software, 5 by HSM.
	 * @param m_signPfx
	 *            sign PFX file.
	 * @return This interface returns the Base64 encoded signature, or null if signing fails.
	 * @throws HashException
	 * @throws RsaSignException
	 * @throws Base64Exception
	 */

	public String BJK_RsaSign_File(String sFilePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl)
			throws HashException, RsaSignException, Base64Exception{
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {

			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {

				Signature oSign = Signature.getInstance("SHA1withRSA");
				oSign.initSign(privateKey);
				InputStream in = new FileInputStream(sFilePath);
				int blockSize = 1024 * 128;
				byte[] inBytes = new byte[blockSize];
				while (true) {
					int len = in.read(inBytes);
					if (len == -1) {
						break;
					}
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

			return null;
		}

		return sdata;
	}

	/**
	 * <p>
	 * This interface implements signature verification of a file with SHA1withRSA.
	 * </p>
	 * 
	 * @param sFilePath
	 *            the signed file.
	 * @param beSignedBlob
	 *            the Base64 encoded signature by sender.
	 * @param cert
	 *            the Base64 encoded sender public key certificate.
	 * @param signMethod
	 *            not used.
	 * @return This interface returns true if the signature is verified successfully, false if it goes wrong.
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws Base64Exception
	 */

	public boolean BJK_RsaVerify_File(String sFilePath, String beSignedBlob, String cert, long signMethod) throws Base64Exception, HashException, GetCertInfoException{
		try {

			Base64Util base64Util = new Base64Util(applicationName);
			FileUtil fileUtil = new FileUtil(applicationName);
			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initVerify(oCert);
			InputStream in = new FileInputStream(sFilePath);
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = in.read(inBytes);
				if (len == -1) {
					break;
				}
				oSign.update(inBytes, 0, len);
			}
			boolean isSuccess = oSign.verify(bedecodeBlob);
			in.close();
			ois.close();
			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");

			return false;
		}

	}
	/**
	 * <p>
	 * This interface implements the digital signature of a stream with RSA.
	 * </p>
	 * 
	 * @param inputStream
	 *            the data to be signed.
	 * @param signMethod
	 *            not used.
	 * @param m_Iinitmodel
	 *            the key model; 4 and 6 sign by software, 5 by HSM.
	 * @param m_signPfx
	 *            sign PFX file.
	 * @return This interface returns the Base64 encoded signature, or null if signing fails.
	 * @throws HashException
	 * @throws RsaSignException
	 * @throws Base64Exception
	 */

	public String BJK_RsaSign_File(InputStream inputStream, long signMethod, int m_Iinitmodel, byte[] m_signPfx, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl)
			throws HashException, RsaSignException, Base64Exception{
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		String sdata = null;
		byte[] signResult = null;
		try {

			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {

				Signature oSign = Signature.getInstance("SHA1withRSA");
				oSign.initSign(privateKey);
				int blockSize = 1024 * 128;
				byte[] inBytes = new byte[blockSize];
				while (true) {
					int len = inputStream.read(inBytes);
					if (len == -1) {
						break;
					}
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

			return null;
		}

		return sdata;
	}

	/**
	 * <p>
	 * This interface implements signature verification of a stream with SHA1withRSA.
	 * </p>
	 * 
	 * @param inputStream
	 *            the signed data.
	 * @param beSignedBlob
	 *            the Base64 encoded signature by sender.
	 * @param cert
	 *            the Base64 encoded sender public key certificate.
	 * @param signMethod
	 *            not used.
	 * @return This interface returns true if the signature is verified successfully, false if it goes wrong.
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws Base64Exception
	 * @throws RsaVerifySignException
	 */

	public boolean BJK_RsaVerify_File(InputStream inputStream, String beSignedBlob, String cert, long signMethod) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		try {

			Base64Util base64Util = new Base64Util(applicationName);
			FileUtil fileUtil = new FileUtil(applicationName);
			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initVerify(oCert);
			int blockSize = 1024 * 128;
			byte[] inBytes = new byte[blockSize];
			while (true) {
				int len = inputStream.read(inBytes);
				if (len == -1) {
					break;
				}
				oSign.update(inBytes, 0, len);
			}
			boolean isSuccess = oSign.verify(bedecodeBlob);
			inputStream.close();
			ois.close();
			return isSuccess;
		} catch (Exception e) {
			errorlog("Exception in BJK_RsaSign_File!", e);
			debuglog("Exception in BJK_RsaSign_File!");

			return false;
		}

	}
}
