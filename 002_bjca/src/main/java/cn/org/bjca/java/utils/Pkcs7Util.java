package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.utils.pdf.BouncyCastleDigest;
import cn.org.bjca.java.utils.pdf.ExternalDigest;
import cn.org.bjca.java.utils.pdf.ExternalSignature;
import cn.org.bjca.java.utils.pdf.MakeSignature;
import cn.org.bjca.java.utils.pdf.PrivateKeySignature;
import cn.org.bjca.java.utils.pdf.TSAClient;
import cn.org.bjca.java.utils.pdf.TSAClientBouncyCastle;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import com.sansec.device.local.Card;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.CNEnvelopedData;
import org.bjca.jce.PKCS7EnvelopedData;
import org.bjca.jce.PKCS7SignedAndEnvelopedData;
import org.bjca.jce.PKCS7SignedData;
import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.ByteArrayUtil;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;

public class Pkcs7Util extends SuperUtil{

	public Pkcs7Util(String appName) {
		super(appName);
	}
	
	public byte[] signHashedDataByP7Detach(byte[] hashedData, int m_Iinitmodel, byte[] m_signCertBytes, String m_keyType, String m_container, RSAPrivateCrtKeyParameters privateCrtKey) throws Pkcs7SignException
	{
		try
		{
			CertificateFactory oCf;
			oCf = CertificateFactory.getInstance("X.509");
			java.io.InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;						
			byte[] p7SignData = null;
			byte[] signedBuf = null;
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ) 
			{
				BJCASigner bjcaSigner_ = new BJCASigner();
				bjcaSigner_.init(true, privateCrtKey);
				bjcaSigner_.update(hashedData, 0, hashedData.length);
				signedBuf = bjcaSigner_.generateSignature();
				
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
				
				p7SignData = p7sign.getEncoded(signedBuf, null);
			}
			return p7SignData;
		}
		catch(Exception ex)
		{
			errorlog("Exception in signing data by pkcs7!", ex);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}
	
	public String BJE_Pkcs7Sign( byte[] toBeSignedBlob, long signMethod, int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] privateKeyByte) throws Pkcs7SignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			CertificateFactory oCf;
			oCf = CertificateFactory.getInstance("X.509");
			java.io.InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			String base64P7Sign = null;
			byte[] signedBuf = null;
			
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ) //原文签名P7
			{
				//sign with privatekey
				Signature oSign_ = Signature.getInstance("SHA1withRSA");
				oSign_.initSign(privateKey);
				oSign_.update(toBeSignedBlob);
				signedBuf = oSign_.sign();
			
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
				
				byte[] p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
				
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
			}
			else if( m_Iinitmodel == 5 ) 
			{
				try
				{					
					signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob, m_container, Integer.parseInt(m_keyType));
					
					PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
					
					byte[] p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
					
					base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
				}
				catch(P11ConnectException e)
				{
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			return base64P7Sign;
		}
		catch(Exception ex)
		{
			errorlog("Exception in signing data by pkcs7!", ex);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}
	public byte[] BJE_Pkcs7Sign_detach( byte[] toBeSignedBlob, long signMethod, int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] privateKeyByte) throws Pkcs7SignException
	{
		try
		{
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			java.io.InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			String base64P7Sign = null;
			byte[] signedBuf = null;
			
			switch ( m_Iinitmodel )
			{
				case 4: //PFX模式离线原文签名
				{
					//sign with privatekey
					Signature oSign = Signature.getInstance("SHA1withRSA");
					oSign.initSign(privateKey);
					oSign.update(toBeSignedBlob);
					signedBuf = oSign.sign();				
					break;
				}
				case 6: //VPN容器模式原文签名
				{
					HashUtil hashU = new HashUtil("");
					byte[] hashedData = hashU.BJS_HashBytes(0L, toBeSignedBlob);
					Card card = Card.getInstance();
										
					byte[] buffer = card.externalSign(1, hashedData, privateKeyByte);
					
					//判断错误码
					int rv = ByteArrayUtil.getFirstIntFromByteArray(buffer, 0);
					
					if( rv != 0 ) 
					{
						errorlog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
						debuglog("external sign failed, rv[0x" + Integer.toHexString(rv) + "]");
						return null;
					}
					signedBuf = new byte[buffer.length-4];
					System.arraycopy(buffer, 4, signedBuf, 0, buffer.length - 4);
					break;
				}
			}
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
			
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null);
			
			return p7SignData;
		}
		catch(Exception ex)
		{
			errorlog("Exception in signing data by pkcs7!", ex);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}
	
	public String BJE_Pkcs7Sign_file_detach( String sFilePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] privateKeyByte) throws Pkcs7SignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			CertificateFactory oCf;
			oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			String base64P7Sign = null;
			byte[] signedBuf = null;
			
			switch( m_Iinitmodel )
			{
				case 4: //PFX模式原文签名
				{
					//sign with privatekey
					Signature oSign = Signature.getInstance("SHA1withRSA");
					oSign.initSign(privateKey);
				
					InputStream in = new FileInputStream(sFilePath);
					
					int blockSize = 128*1024;
					byte[] inBytes = new byte[blockSize];
					int len = 0 ;
					while( true )
					{  
						len = in.read(inBytes);
						if(len == -1) break ;
						oSign.update(inBytes,0,len);
					} 
					
					signedBuf = oSign.sign();
					in.close();	
					break;
				}
				case 6: //VPN容器
				{
					Signature oSign = Signature.getInstance("SHA1withRSA");
					oSign.initSign(privateKey);
				
					InputStream in = new FileInputStream(sFilePath);
					
					int blockSize = 128*1024;
					byte[] inBytes = new byte[blockSize];
					int len = 0;
					while( true )
					{
						len = in.read(inBytes);
						
						if(len == -1) break ;
						
						oSign.update(inBytes,0,len);
					} 
					
					signedBuf = oSign.sign();
					in.close();
					break;
				}
				default:
					
					break;
				
			}
			
			
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
			
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null);
			
			base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
			
			return base64P7Sign;
		}
		catch(Exception ex)
		{
			errorlog("Exception in signing data by pkcs7!", ex);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
		
	}
	
	public boolean BJE_Pkcs7Verify( byte[] inData, String beSignedBlob ) throws Pkcs7VerifySignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			
			byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);

			PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
			
			if( inData != null ) pkcs7.update(inData, 0, inData.length);
			
			boolean verified = pkcs7.verify();
			
			return verified;
		}
		catch(Exception ex)
		{
			errorlog("Exception in verify sign data by pkcs7!", ex);
			debuglog("Exception in verify sign data by pkcs7!");
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
		
	}
	
	public boolean BJE_Pkcs7_file_Verify( String sFilePath, String beSignedBlob ) throws Pkcs7VerifySignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			
			byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);

			PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
			
			if( sFilePath != null )
			{
				InputStream in = new FileInputStream(sFilePath);
				
				int blockSize = 128*1024;
				byte[] inBytes = new byte[blockSize];
				while( true )
				{  
					int len = in.read(inBytes);
					if(len == -1) break ;
					pkcs7.update(inBytes,0,len);
				}
				in.close();
			}
			
			boolean verified = pkcs7.verify();
			
			return verified;
		}
		catch(Exception ex)
		{
			errorlog("Exception in verify sign data by pkcs7!", ex);
			debuglog("Exception in verify sign data by pkcs7!");
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
		
	}
	
	public String BJE_Pkcs7Verify_reCert( byte[] inData, String beSignedBlob ) throws Pkcs7VerifySignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			
			byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);

			PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
			
			if( inData != null ) pkcs7.update(inData, 0, inData.length);
			
			boolean verified = pkcs7.verify();
			
			String certStr = null;
			if( verified == true )
			{
				byte[] signCert = pkcs7.getSigningCertificate().getEncoded();
				
				certStr = base64Util.BJS_EncodeBase64(signCert);
			}
			return certStr;
		}
		catch(Exception ex)
		{
			errorlog("Exception in verify sign data by pkcs7!", ex);
			debuglog("Exception in verify sign data by pkcs7!");
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
		
	}
	
	public String BJE_Pkcs7Verify_byHash_reCert( byte[] hashedData, String beSignedBlob ) throws Pkcs7VerifySignException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			CertificateUtil certU = new CertificateUtil(this.applicationName);
			byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);

			PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
			
			byte[] signedValue= pkcs7.getSignValue();
			X509Certificate x509SignCert = pkcs7.getSigningCertificate();
			
			//获取公钥
			X509CertificateStructure strcCert = certU.getX509CertStrc(x509SignCert.getEncoded());
			byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
			ASN1InputStream aIn = new ASN1InputStream(bin);
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			RSAPublicKeyStructure  rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);
			BigInteger modulus = rSAPublicKeyStructure.getModulus();  
			BigInteger exponents  = rSAPublicKeyStructure.getPublicExponent();  
			RSAKeyParameters RSApubKey = new RSAKeyParameters(false, modulus, exponents);
			
			//验证原文哈希
			BJCASigner bjcaSigner_ = new BJCASigner();
			bjcaSigner_.init(false, RSApubKey);
			bjcaSigner_.update(hashedData, 0, hashedData.length);
			boolean isSuccess = bjcaSigner_.verifySignature(signedValue);
			
			String certStr = null;
			if( isSuccess == true )
			{
				byte[] signCert = pkcs7.getSigningCertificate().getEncoded();
				
				certStr = base64Util.BJS_EncodeBase64(signCert);
			}
			return certStr;
		}
		catch(Exception ex)
		{
			errorlog("Exception in verify sign data by pkcs7!", ex);
			debuglog("Exception in verify sign data by pkcs7!");
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
		
	}
		
	
	public ArrayList BJE_getP7SignDataInfo( String beSignedBlob ) throws Pkcs7DecodeException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			ArrayList infoList = new ArrayList();
			byte[] p7signData = base64Util.BJS_DecodeBase64(beSignedBlob);
			
			PKCS7SignedData p7sign = new PKCS7SignedData(p7signData);
			
			byte[] inData = p7sign.getContentData();
			
			String origialData = new String(inData);
			
			infoList.add(origialData);
			
			X509Certificate cert = p7sign.getSigningCertificate();
			
			byte[] certCode = cert.getEncoded();
			
			String base64Cert = base64Util.BJS_EncodeBase64(certCode);
			
			infoList.add(base64Cert);
			
			byte[] signValue = p7sign.getSignValue();
			
			String base64SignValue = base64Util.BJS_EncodeBase64(signValue);
			
			infoList.add(base64SignValue);
			
			return infoList;
		}
		catch(Exception ex)
		{
			errorlog("Exception in decoding sign data by pkcs7!", ex);
			debuglog("Exception in decoding sign data by pkcs7!");
			throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
		}
		
	}
	
	public ArrayList getP7SignDataInfo( byte[] beSignedBlob ) throws Pkcs7DecodeException
	{
		try
		{
			ArrayList infoList = new ArrayList();
			PKCS7SignedData p7sign = new PKCS7SignedData(beSignedBlob);
			
			byte[] inData = p7sign.getContentData();
						
			infoList.add(inData);
			
			X509Certificate cert = p7sign.getSigningCertificate();
			
			byte[] certCode = cert.getEncoded();
						
			infoList.add(certCode);
			
			byte[] signValue = p7sign.getSignValue();
									
			infoList.add(signValue);
			
			return infoList;
		}
		catch(Exception ex)
		{
			errorlog("Exception in decoding sign data by pkcs7!", ex);
			debuglog("Exception in decoding sign data by pkcs7!");
			throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
		}
		
	}
	
	public byte[] BJE_Pkcs7EncodeEnvelope( byte[] toBeEncryptedBlob, byte[] cert, long encryptMethod) throws Pkcs7EncodeEnvelopeException
	{
		try
		{
			CertificateUtil certUtil = new CertificateUtil(this.applicationName);
			
			PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
		
			PublicKey pubKey = certUtil.getCertPublicKey(cert);
			
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob, cert, "3DES", "BC", pubKey);
			
			return p7Envelop;
		}
		catch(Exception ex)
		{
			errorlog("Exception in envelope data encode by pkcs7!", ex);
			debuglog("Exception in envelope data encode by pkcs7!");
			throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7!");
		}
		
	}
	
	/**
	 * 根据接收方证书对原文数据进行数字信封加密（国密算法）
	 * @param toBeEncryptedBlob
	 * @param cert
	 * @return byte[]
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	public byte[] pkcs7EncodeEnvelope_sm2(byte[] toBeEncryptedBlob, byte[] cert) throws Pkcs7EncodeEnvelopeException{
		try
		{
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob,strcCert);
			
			return p7Envelop;
		}
		catch(Exception ex)
		{
			errorlog("Exception in envelope data encode by pkcs7_sm2!", ex);
			debuglog("Exception in envelope data encode by pkcs7_sm2!");
			throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7_sm2!");
		}
	} 
	
	public byte[] BJE_Pkcs7DecodeEnvelope( byte[] beEncryptedBlob, int m_Iinitmodel, byte[] m_encryptPfx, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] cert ) throws Pkcs7DecodeEnvelopeException
	{
		try
		{
			new Base64Util(this.applicationName);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			
			PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
			
			byte[] outData = null;
			
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 )
			{
				outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert, privateKey);	
			}
			else if( m_Iinitmodel == 5 )
			{
				try
				{
					outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert, p11Impl, m_keyType, m_container);
				}
				catch(P11ConnectException e)
				{
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
			
			return outData;	
		}
		catch(Exception ex)
		{
			errorlog("Exception in decoding envelope data by pkcs7!", ex);
			debuglog("Exception in decoding envelope data by pkcs7!");
			throw new Pkcs7DecodeEnvelopeException("Exception in decoding envelope data by pkcs7!");
		}
		
	}
	
	
	
	/**
	 * 解数字信封（国密）
	 * @param encryptedBlob
	 * @param privateKey 私钥数据
	 * @param cert
	 * @return
	 * @throws Pkcs7DecodeEnvelopeException
	 */
	public byte[] pkcs7DecodeEnvelope_sm2( byte[] encryptedBlob, byte[] privateKey, byte[] cert ) throws Pkcs7DecodeEnvelopeException
	{
		try
		{
			CNEnvelopedData pkcs7Envelope = new CNEnvelopedData();
			CertificateUtil certU = new CertificateUtil(applicationName);
			X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
			byte[] outData = pkcs7Envelope.decrypt(encryptedBlob,privateKey, strcCert);
			
			return outData;		
		}
		catch(Exception ex)
		{
			errorlog("Exception in decoding envelope data by pkcs7_sm2!", ex);
			debuglog("Exception in decoding envelope data by pkcs7_sm2!");
			throw new Pkcs7DecodeEnvelopeException("Exception in decoding envelope data by pkcs7_sm2!");
		}
	}
	
	public String BJE_Pkcs7EncodeSignAndEnvelope( String inData, int m_Iinitmodel, byte[] m_signCertBytes, String m_keyType, String m_container,  PrivateKey privateKey, P11Interface p11Impl, byte[] receiveCertByte) throws Pkcs7EncodeException
	{
		try
		{
			CertificateUtil certUtil = new CertificateUtil(this.applicationName);
			Base64Util base64Util = new Base64Util(this.applicationName);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			java.io.InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			PublicKey pubKey = certUtil.getCertPublicKey(receiveCertByte);
			
			java.io.InputStream receiveOis = new ByteArrayInputStream(receiveCertByte);
			X509Certificate receiveCert = (X509Certificate)oCf.generateCertificate(receiveOis);
				
			PKCS7SignedAndEnvelopedData signedAndEnvelop = new PKCS7SignedAndEnvelopedData();
			
			String base64P7Sign = null;
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ){
				
				byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(privateKey, certs, null, inData.getBytes(), receiveCert, pubKey);
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
			}
			else if( m_Iinitmodel == 5 ){
				
				try
				{						
					byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(p11Impl, m_keyType, m_container, certs, null, inData.getBytes(), receiveCert, pubKey);
					base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
				}
				catch(P11ConnectException e)
				{
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
				
			return base64P7Sign;
		}
		catch(Exception ex)
		{
			errorlog("Exception in encode sign and envelope data by pkcs7!", ex);
			debuglog("Exception in encode sign and envelope data by pkcs7!");
			throw new Pkcs7EncodeException("Exception in encode sign and envelope data by pkcs7!");
		}
		
	}
	
	
	public String BJE_Pkcs7DecodeSignAndEnvelope( String beEncryptedBlob, int m_Iinitmodel, String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] cert ) throws Pkcs7DecodeException
	{
		try
		{
			Base64Util base64Util = new Base64Util(this.applicationName);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			java.io.InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);	
						
			PKCS7SignedAndEnvelopedData pkcs7Envelope = new PKCS7SignedAndEnvelopedData();
			
			String outStr = null;
			byte[] encryptedData = base64Util.BJS_DecodeBase64(beEncryptedBlob);
					
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ){
				
				byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, privateKey);
				outStr = new String(outData);
			}
			else if( m_Iinitmodel == 5 ){
				
				try
				{
					byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, p11Impl, m_keyType, m_container);
					outStr = new String(outData);
				}
				catch(P11ConnectException e)
				{
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !", e);
					debuglog("Exception in p11 connection !");
				}
			}
				
			return outStr;	
				
		}
		catch(Exception ex)
		{
			errorlog("Exception in decoding sign and envelope data by pkcs7!", ex);
			debuglog("Exception in decoding sign and envelope data by pkcs7!");
			throw new Pkcs7DecodeException("Exception in decoding sign and envelope data by pkcs7!");
		}
	
	}
	
	
	
	/**
	 * 生成P7 Detached and Timestamped
	 * @param hashedOriginalData
	 * @param m_signCertBytes
	 * @param privateKey
	 * @return byte[]
	 * @throws GeneralSecurityException
	 */
	public byte[] createP7DetachedAndTimeStampedData( byte[] hashedOriginalData, byte[] m_signCertBytes, PrivateKey privateKey ) throws GeneralSecurityException{
		
		Certificate[] certs;
		CertificateFactory oCf = CertificateFactory.getInstance("X.509");
		java.io.InputStream ois = new ByteArrayInputStream(m_signCertBytes);
		X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
		certs = new Certificate[1];
		certs[0] = oCert;
		//Certificate chain
		Certificate[] certsChain = new Certificate[1];
		certsChain[0] = oCert;
			
	    //创建签名时间戳鉴别
	    TSAClient tsaClient = new TSAClientBouncyCastle("127.0.0.1");
		
		ExternalSignature externalSignature = new PrivateKeySignature(privateKey, "SHA-1", "BC");
		String hashAlgorithm = externalSignature.getHashAlgorithm();
		ExternalDigest externalDigest = new BouncyCastleDigest();
		PdfPKCS7 sgn = new PdfPKCS7(null, certsChain, hashAlgorithm, null, externalDigest, false);
		Calendar cal = Calendar.getInstance();
		byte[] ocsp = null;
		Collection<byte[]> crlBytes = null;
		byte[] sh = sgn.getAuthenticatedAttributeBytes(hashedOriginalData, cal, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
		
		byte[] extSignature = externalSignature.sign(sh);
		sgn.setExternalDigest(extSignature, null, externalSignature.getEncryptionAlgorithm());
		byte[] encodedSig = sgn.getEncodedPKCS7(hashedOriginalData, cal, tsaClient, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
		
		return encodedSig;		
	}
	
	/**
	 * 验证P7 Detached and Timestamped
	 * @param p7DetachedAndTsData
	 * @return int 1:success  -1:p7验证失败 -2：时间戳信息验证失败 -3:时间戳证书验证失败 -4：其他失败
	 */
	public int verifyP7DetachedAndTimeStampedData(byte[] p7DetachedAndTsData){
		
		PdfPKCS7 pdfP7 = new PdfPKCS7(p7DetachedAndTsData, false, null);
		try
		{
			if( !pdfP7.verify() ){
				return -1;
			}
		}
		catch (SignatureException e){
			return -1;
		}

		try {
			boolean isSuccess = pdfP7.verifyTimestampImprint();
			if( isSuccess == false ){
				return -2;
			}
			
		} catch (NoSuchAlgorithmException e) {
			return -4;
		} catch (NoSuchProviderException e) {
			return -4;
		} catch (TSPValidationException e) {
			return -3;
		} catch (OperatorCreationException e) {
			return -4;
		} catch (CertificateException e) {
			return -4;
		} catch (TSPException e) {
			return -4;
		}
		
		return 1;
	}
	

}
