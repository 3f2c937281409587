/*
 * Signs, verifies, envelopes and counter-signs PKCS#7 data for RSA and SM2 keys. Most entry points
 * branch on m_Iinitmodel: 4, 5 and 6 build PKCS7SignedData with an RSA signature from WrapCard, a
 * P11Interface, Card or a JCA Signature, while 7 and 8 build CNPKCS7SignedData signed through
 * WrapCard and labelled SM3. Verification funnels through verifyP7CompAttr_detach, which reads the
 * outer content-type OID, splits the data with GetP7InfoUtil.getAttributeSignValueAndCert and
 * checks with or without signed attributes. Time-stamped data is built and checked through
 * PdfPKCS7, and counter-signatures are spliced into and read out of the DER tree by element
 * position.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.utils.pdf.BouncyCastleDigest;
import cn.org.bjca.java.utils.pdf.ExternalDigest;
import cn.org.bjca.java.utils.pdf.ExternalSignature;
import cn.org.bjca.java.utils.pdf.MakeSignature;
import cn.org.bjca.java.utils.pdf.PrivateKeySignature;
import cn.org.bjca.java.utils.pdf.TSAClient;
import cn.org.bjca.java.utils.pdf.TSAClientBouncyCastle;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.Copyright;

import com.sansec.device.local.Card;
import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.bjca.asn1.ASN1EncodableVector;
import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERBitString;
import org.bjca.asn1.DERConstructedSequence;
import org.bjca.asn1.DERConstructedSet;
import org.bjca.asn1.DERInputStream;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.DEROctetString;
import org.bjca.asn1.DEROutputStream;
import org.bjca.asn1.DERSequence;
import org.bjca.asn1.DERSet;
import org.bjca.asn1.DERTaggedObject;
import org.bjca.asn1.DERUTCTime;
import org.bjca.asn1.cms.CMSAttributes;
import org.bjca.asn1.cms.Time;
import org.bjca.asn1.pkcs.Attribute;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.crypto.digests.SHA1Digest;
import org.bjca.crypto.digests.SHA256Digest;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.jce.CNEnvelopedData;
import org.bjca.jce.CNPKCS7SignedData;
import org.bjca.jce.PKCS7EnvelopedData;
import org.bjca.jce.PKCS7SignedAndEnvelopedData;
import org.bjca.jce.PKCS7SignedData;
import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.ByteArrayUtil;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.tsp.TSPValidationException;

/**
 * Most helpers here are created with applicationName, held by SuperUtil, which also selects the
 * configured hash algorithm through HashUtil.getHashAlg. Failures are logged with errorlog and
 * rethrown as the package's own exception types, mostly without the cause attached.
 */
public class Pkcs7Util extends SuperUtil {

	public Pkcs7Util(String applicationName){
		super(applicationName);
	}
	
	
	 /**
     * cut pkcs7 data to the length given by its outer DER length field
     *
     * @param p7 pkcs7 data
     * @return validP7 pkcs7 data of valid length, or null if input is null or too short
     */
    public byte[] getValidP7Length(byte[] p7){
    	byte[] validP7=null;
    	// Null input, or input of four bytes or fewer, yields null; otherwise byte 1, the DER
    	// length byte, decides how much of p7 is kept.
    	if((p7!=null)&&(p7.length>4)){
	    	byte[] lengthByte=new byte[4];
	    	lengthByte[3]=p7[1];
	    	// Only the low four bits of the length byte are kept and taken as the count of length
	    	// octets that follow, as in DER long form: 0x82 gives 2.
	    	int lengthLen=0x0f&ByteArrayUtil.byteToInt(lengthByte);
	    	byte[] actLengthByte=new byte[lengthLen];
	    	System.arraycopy(p7, 2, actLengthByte, 0, lengthLen);
	    	
	    	byte[] actcontextLengthByte=new byte[4];
	    	// The length octets are right-aligned into a four-byte buffer, e.g. 01 F4 becomes 00
	    	// 00 01 F4, which reads as 500.
	    	for(int i=0;i<lengthLen;i++){
	    		actcontextLengthByte[3-i]=actLengthByte[lengthLen-i-1];
	    	}
			int actcontextLength=ByteArrayUtil.byteToInt(actcontextLengthByte);
			// Kept length is content length plus tag byte plus length byte plus length octets, so
			// 500 with two length octets keeps 504 bytes; trailing bytes past that are dropped,
			// and input shorter than that makes arraycopy throw.
			validP7=new byte[actcontextLength+2+lengthLen];
			System.arraycopy(p7, 0, validP7, 0,validP7.length);
    	}
    	return validP7;

    }
    
    /**
	 * pkcs7 signature interface witch hashed data<br>
	 * @param hashedData	-	necessary, hashed data
	 * @param m_Iinitmodel	-	necessary, init model of keyStore
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param m_keyType		-	key type
	 * @param m_container	-	container
	 * @param privateCrtKey	-	rsa private key
	 * @param SM2PrivateKeyByte	-	private key bytes
	 * @return pkcs7SignData:	- 	signature pkcs7 data
	 * @throws Pkcs7SignException
	 */

	public byte[] signHashedDataByP7Detach(byte[] hashedData,int m_Iinitmodel,byte[] m_signCertBytes,String m_keyType,String m_container,
			RSAPrivateCrtKeyParameters privateCrtKey,byte[] SM2PrivateKeyByte) throws Pkcs7SignException {
		try{
    		byte[] p7SignData=null;
    		byte[] signedBuf=null;
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==6){
				// Models 4 and 6 take the RSA path: the certificate is parsed with the JCA X.509
				// factory so PKCS7SignedData can embed it as a one-element chain.
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				WrapCard wrapCard=new WrapCard();
				// hashedData is already a digest, so externalSign signs it as given; nothing is
				// hashed in this method.
				signedBuf = wrapCard.externalSign(privateCrtKey, hashedData,SM2PrivateKeyByte);
				//handle hashed data for sign
				String hashAlg="SHA1";
	    		if((hashedData!=null)&&(hashedData.length==20)){
	    			hashAlg="SHA1";
	    		}else if((hashedData!=null)&&(hashedData.length==32)){
	    			hashAlg="SHA256";
	    		}
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, hashAlg, "");
				// A null content argument leaves the content out, giving detached data that
				// carries only the certificate and the signature.
				p7SignData = p7sign.getEncoded(signedBuf, null);
			}//sm2
			else if(m_Iinitmodel==7||m_Iinitmodel==8){
				X509CertificateStructure x509Cert=new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(m_signCertBytes));
				X509CertificateStructure[] x509Certs=new X509CertificateStructure[1];
				x509Certs[0]=x509Cert;
				WrapCard wCard=new WrapCard();
	        	// Models 7 and 8 sign the given digest with the SM2 key and label the result SM3;
	        	// any model other than 4, 6, 7 and 8 falls through and null is returned.
	        	byte[] signedData = wCard.sm2SignWithHashedData(hashedData, SM2PrivateKeyByte);
				CNPKCS7SignedData cnP7sign=new CNPKCS7SignedData(x509Certs,null,"SM3","");
				p7SignData=cnP7sign.getEncoded(signedData, null);
			}
    		
    		return p7SignData;
    	}catch(Exception e){
    		// The cause is logged but not attached to the thrown exception, so the log is the only
    		// place it is kept.
    		errorlog("Exception in signing data by pkcs7!",e);
    		throw new Pkcs7SignException("Exception in signing data by pkcs7!");
    	}
    }
	   
	/**
	 * pkcs7 signature interface for patch, witch attributes<br>
	 * @param hashedData	-	necessary, hashed data
	 * @param m_Iinitmodel	-	necessary, init model of keyStore
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param m_keyType		-	key type
	 * @param m_container	-	container
	 * @param privateCrtKey	-	private key
	 * @param privateKeyByte	-	private key bytes
	 * @param privateCrtKeyParameters	-	rsa private key parameters
	 * @return p7SignData:	- 	signature pkcs7 data
	 * @throws Pkcs7SignException
	 */
	
	public byte[] signAttributeP7(byte[] hashedData, int m_Iinitmodel,
			byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateCrtKey, byte[] privateKeyByte, RSAPrivateCrtKeyParameters privateCrtKeyParameters)
			throws Pkcs7SignException {
        try{    		
    		byte[] p7SignData=null;
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==6){
				// The RSA path receives the key as RSAPrivateCrtKeyParameters together with
				// privateKeyByte, the SM2 path only privateKeyByte; any other model returns null.
				p7SignData=signAttributeP7RSA(hashedData,m_signCertBytes,privateCrtKeyParameters,privateKeyByte);	
			}//sm2
			else if(m_Iinitmodel==7||m_Iinitmodel==8){
				p7SignData=signAttributeP7SM2(hashedData,m_signCertBytes,privateKeyByte);	
			}
    		
    		return p7SignData;
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7!");
    	}
    }
    
	/**
	 * pkcs7 signature interface for subfunction signAttributeP7, witch attributes<br>
	 * @param hashedData	-	necessary, hashed data
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param privateCrtKey	-	necessary, rsa private key
	 * @param privateKeyByte	-	private key bytes
	 * @return p7SignData:	- 	signature pkcs7 data
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7RSA(byte[] hashedData, byte[] m_signCertBytes, RSAPrivateCrtKeyParameters privateCrtKey, byte[] privateKeyByte)
			throws Pkcs7SignException {
        try{    		    	    	
    		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
    		Attribute[] attributes;
	    	attributes = new Attribute[3];
	    	// The three signed attributes are built in a fixed order: content type, signing time
	    	// read from the clock at call time, and messageDigest holding hashedData, which binds
	    	// the signature to the content digest. getP7CounterSignDataInfo later reads attributes
	    	// back by these same positions.
	    	attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));
	    	attributes[1] = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())));
	    	attributes[2] = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hashedData)));
	    	
	    	attributeVector.add(attributes[0]);
	    	attributeVector.add(attributes[1]);
	    	attributeVector.add(attributes[2]);

	    	// One vector is encoded two ways: as a SET, whose DER bytes are hashed and signed, and
	    	// as a sequence under implicit tag [0], the form embedded in the SignerInfo. Signing
	    	// the tagged form instead would produce bytes a verifier never rebuilds.
	    	DERSet derRSet=new DERSet(attributeVector);	    	
	    	DERSequence attributeSequence=new DERSequence(attributeVector);
	    	DERTaggedObject derTaggedObject=new DERTaggedObject(false, 0, attributeSequence);
	    	
	    	byte[] attributesByte = derRSet.getEncoded();
    		
	    	CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			
			WrapCard wrapCard=new WrapCard();
			// The attribute SET is hashed with the algorithm configured for the application, and
			// externalSign then signs that digest.
			byte[] hashAttr=HashUtil.hash(HashUtil.getHashAlg(applicationName), attributesByte, null);			
			
			byte[] signedBuf = wrapCard.externalSign(privateCrtKey, hashAttr, privateKeyByte);
			
			// The digest-algorithm label comes from the same getHashAlg call as the hash above,
			// which keeps the label and the digest in step.
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, HashUtil.getHashAlg(applicationName), "");

    		// Passing the tagged attributes makes the SignerInfo carry them as signed attributes;
    		// null content keeps the result detached.
    		return p7sign.getEncoded(signedBuf, null, derTaggedObject);
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7RSA!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7RSA!");
    	}
    }
	/**
	 * pkcs7 signature interface for subfunction signAttributeP7, witch attributes<br>
	 * @param hashedData	-	necessary, hashed data
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param privateKeyByte	-	necessary, signature private key
	 * @return p7SignData:	- 	signature pkcs7 data, null if sm2 signing fails
	 * @throws Pkcs7SignException
	 */
	public byte[] signAttributeP7SM2(byte[] hashedData, byte[] m_signCertBytes, byte[] privateKeyByte)
			throws Pkcs7SignException {
        byte[] p7SignData=null;
		byte[] signedBuf=null;
		try{
    		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
    		Attribute[] attributes;
	    	attributes = new Attribute[3];
	    	// Same three attributes as the RSA path, but the content type is the OID that
	    	// verifyPkcs7CounterSign and hashByteByContentType treat as SM2.
	    	attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1")));
	    	attributes[1] = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())));
	    	attributes[2] = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hashedData)));
	    	
	    	attributeVector.add(attributes[0]);
	    	attributeVector.add(attributes[1]);
	    	attributeVector.add(attributes[2]);

	    	DERSet derRSet=new DERSet(attributeVector);	    	
	    	DERSequence attributeSequence=new DERSequence(attributeVector);
	    	DERTaggedObject derTaggedObject=new DERTaggedObject(false, 0, attributeSequence);
	    	
	    	// The encoded SET goes to sm3WithSM2Sign unhashed, together with the signer
	    	// certificate; the matching check, vefiySM3WithSM2Sign in
	    	// verifyPkcs7ByHashContainAttrSM2, also receives the raw attribute bytes.
	    	byte[] attributesByte = derRSet.getEncoded();
	    	CertificateUtil certU=new CertificateUtil(applicationName);
			X509CertificateStructure strcSignCert=certU.getX509CertStrc(m_signCertBytes);
			X509CertificateStructure[] x509Certs=new X509CertificateStructure[1];
			x509Certs[0]=strcSignCert;
			SubjectPublicKeyInfo spki = strcSignCert.getSubjectPublicKeyInfo();
			
			byte[] bPubKey = spki.getPublicKeyData().getBytes(); 
			
			byte[] publicKey = new byte[64];
			// Copies the 64 bytes that follow the leading byte of the key bits; key bits shorter
			// than 65 bytes make this throw.
			System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
			WrapCard wCard=new WrapCard();
			// A signing failure is logged and answered with null instead of an exception, so
			// callers must test the result for null.
			try{
	        	signedBuf = wCard.sm3WithSM2Sign(attributesByte, strcSignCert, privateKeyByte);
	        }catch(Exception e){
	        	errorlog("Exception in sm2 signature !",e);
	        	return null;
	        }
	        CNPKCS7SignedData cnpkcs7SignedData=new CNPKCS7SignedData(x509Certs,null,"SM3","");
	        // getEncoded receives the tagged attributes so they become the signed attributes, and
	        // null content keeps the data detached.
	        p7SignData=cnpkcs7SignedData.getEncoded(signedBuf, null, derTaggedObject);
    		return p7SignData;
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7SM2!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7SM2!");
    	}
    }
	
	
	
	
    public byte[] BJE_Pkcs7Sign(byte[] toBeSignedBlob, long signMethod,
       		int m_Iinitmodel,byte[] m_signPfx,byte[] m_signCertBytes,
			String m_keyType,String m_container,
			PrivateKey privateKey,P11Interface p11Impl,byte[] privateKeyByte,boolean isAttach,RSAPrivateCrtKeyParameters privateCrtKey) throws Pkcs7SignException {
        try{
        	byte[] signedBuf=null;
    		byte[] p7SignData=null;
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==5||m_Iinitmodel==6){
				// Models 4, 5 and 6 all produce an RSA PKCS7SignedData carrying the one signer
				// certificate; they differ only in what makes the signature.
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				if (m_Iinitmodel == 4) {
					WrapCard wrapCard=new WrapCard();
					// Model 4 hashes the blob with the configured algorithm and has externalSign
					// sign that digest with the CRT key parameters.
					signedBuf = wrapCard.externalSign(privateCrtKey, HashUtil
							.hash(HashUtil.getHashAlg(applicationName),
									toBeSignedBlob, null), privateKeyByte);
				} else if (m_Iinitmodel == 5) {
					try {
						// Model 5 gives the raw blob to the P11 device, which signs it as RSA with
						// SHA1. m_keyType must be numeric text or parseInt throws; a
						// P11ConnectException is logged and rethrown, then turned into
						// Pkcs7SignException by the outer catch.
						signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob,
								m_container, Integer.parseInt(m_keyType));
					} catch (P11ConnectException e) {
						System.out.println("Exception in p11 connection !");
						errorlog("Exception in p11 connection !", e);
						throw e;
					}
				} else if (m_Iinitmodel == 6) {
					HashUtil hashU = new HashUtil("");
					// Model 6 hashes locally with the algorithm selected by getHashAlgLong and
					// asks Card to sign the digest with privateKeyByte.
					byte[] hashedData = hashU.BJS_HashBytes(HashUtil
							.getHashAlgLong(applicationName), toBeSignedBlob);
					Card card = Card.getInstance();
					byte[] buffer = card.externalSign(1, hashedData, privateKeyByte);
					// The reply starts with a four-byte status: zero means success and the rest is
					// the signature, so a 260-byte reply yields a 256-byte signature. A non-zero
					// status is logged and null is returned instead of throwing.
					int rv = ByteArrayUtil
							.getFirstIntFromByteArray(buffer, 0);
					if (rv != 0) {
						errorlog("external sign failed, rv[0x"
								+ Integer.toHexString(rv) + "]");
						return null;
					}
					signedBuf = new byte[buffer.length - 4];
					System.arraycopy(buffer, 4, signedBuf, 0, buffer.length -4);
				}

				
				// The label comes from the configured hash algorithm; isAttach decides whether
				// toBeSignedBlob is embedded or left out for detached data.
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null,HashUtil.getHashAlg(applicationName), "");
				if(isAttach)
					p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
				else
					p7SignData = p7sign.getEncoded(signedBuf, null);
			}
			else if(m_Iinitmodel==7||m_Iinitmodel==8){
				// Models 7 and 8 sign the raw blob with sm3WithSM2Sign, which also receives the
				// certificate, and wrap the result in CNPKCS7SignedData labelled SM3.
				X509CertificateStructure x509Cert=new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(m_signCertBytes));
				X509CertificateStructure[] x509Certs=new X509CertificateStructure[1];
				x509Certs[0]=x509Cert;
	        	WrapCard wCard=new WrapCard();
	        	signedBuf = wCard.sm3WithSM2Sign(toBeSignedBlob, x509Cert, privateKeyByte);
	        	CNPKCS7SignedData cnP7sign=new CNPKCS7SignedData(x509Certs,null,"SM3","");
	        	if(isAttach)
					p7SignData=cnP7sign.getEncoded(signedBuf,toBeSignedBlob);
				else
					p7SignData=cnP7sign.getEncoded(signedBuf, null);
			}
    		
    		// Any other model returns null.
    		return p7SignData;
    	}catch(Exception e){
    		errorlog("Exception in signing data by pkcs7!",e);
    		throw new Pkcs7SignException("Exception in signing data by pkcs7!");
    	}
    }
    
    
    /**
	 * pkcs7 data encode interface with cert and signature<br>
	 * @param cert			-	necessary, signature or encrypt cert
	 * @param signedData	-	necessary, signature data
	 * @param originalData	-	necessary, original plain text
	 * @return pkcs7SignData:	-	pkcs7data
	 * @throws Pkcs7SignException
	 */
	
	public byte[] encodePkcs7Data(byte[] cert,byte[] signedData,byte[] originalData)
					throws Pkcs7SignException{
		try{								
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			
	
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			
			// The digest algorithm is always labelled SHA1, whatever produced signedData; the
			// signature is wrapped as given, without being checked.
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
	
			// originalData is embedded, so the result carries its content.
			return p7sign.getEncoded(signedData, originalData);
		}catch(Exception e){
			errorlog("Exception in signing data by pkcs7!",e);
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
		}
	}
    
    public String BJE_Pkcs7Sign_file_detach(String sFilePath,long signMethod,
       		int m_Iinitmodel,byte[] m_signPfx,byte[] m_signCertBytes,
			String m_keyType,String m_container,
			PrivateKey privateKey,P11Interface p11Impl,byte[] privateKeyByte) throws Pkcs7SignException {
        try{
        	Base64Util base64Util=new Base64Util(applicationName);
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			byte[] signedBuf = null;
			
			Signature oSign=null;
			// The JCA signature algorithm follows the configured hash: SHA1withRSA or
			// SHA256withRSA.
			String hashTypeString=HashUtil.getHashAlg(applicationName);
			if("SHA1".equals(hashTypeString)){
				oSign = Signature.getInstance("SHA1withRSA");
			}
			else if("SHA256".equals(hashTypeString)){
				oSign = Signature.getInstance("SHA256withRSA");
			}
			switch(m_Iinitmodel){
				case 4:
				{
					oSign.initSign(privateKey);				
					InputStream in = new FileInputStream(sFilePath);
					// The file is streamed into the Signature in blocks of 128 KiB (131072 bytes),
					// and the last partial block is fed with its true length, so a large file
					// never sits whole in memory.
					int blockSize=1024*128;
					byte[] inBytes=new byte[blockSize];
					int len;
					while(true){
						len=in.read(inBytes);
						if(len==-1)
							break;
						oSign.update(inBytes, 0, len);	
					}
					signedBuf=oSign.sign();	
					in.close();

				}break;
				// Model 6 runs the same steps as model 4 with the JCA private key.
				case 6:
				{
					oSign.initSign(privateKey);					
					InputStream in = new FileInputStream(sFilePath);
					int blockSize=1024*128;
					byte[] inBytes=new byte[blockSize];
					int len;
					while(true){
						len=in.read(inBytes);
						if(len==-1)
							break;
						oSign.update(inBytes, 0, len);	
					}
					signedBuf=oSign.sign();	
					in.close();

				}break;
			}
			// The label uses the same configured hash as the Signature; null content makes the
			// Base64 result detached.
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, hashTypeString, "");
			byte[] p7SignData = p7sign.getEncoded(signedBuf, null);
    		return base64Util.BJS_EncodeBase64(p7SignData);
    	}catch(Exception e){
    		errorlog("Exception in signing data by pkcs7!",e);
    		throw new Pkcs7SignException("Exception in signing data by pkcs7!");
    	}
    }
    
    public boolean BJE_Pkcs7Verify(byte[] inData,String beSignedBlob) throws Pkcs7VerifySignException {
    	try{
    		boolean verified=false;
    		// Verification counts as passed exactly when a signer certificate comes back; a
    		// non-matching signature gives false, while malformed input throws.
    		byte[] signCert=this.BJE_Pkcs7Verify_reCert(inData, beSignedBlob);
    		if(signCert!=null)
    			verified=true;
    		return verified;
    	}catch(Exception e){
    		errorlog("Exception in verify sign data by pkcs7!",e);
    		throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
    	}
    }
    
    public boolean BJE_Pkcs7_file_Verify(String sFilePath,String beSignedBlob)
    				throws Pkcs7VerifySignException {
    	try{
    		Base64Util base64Util=new Base64Util(applicationName);
    		// The signature arrives as Base64 and is decoded before parsing.
    		byte[] signData=base64Util.BJS_DecodeBase64(beSignedBlob);
			PKCS7SignedData pkcs7=null;
			boolean verified=false;

			pkcs7 = new PKCS7SignedData(signData);
			
			// The file is fed to the parsed PKCS7SignedData in 128 KiB blocks before verify is
			// called; with a null path nothing is fed first.
			if(sFilePath!=null){
				InputStream in = new FileInputStream(sFilePath);
				int blockSize=1024*128;
				byte[] inBytes=new byte[blockSize];
				int len;
				while(true){
					len=in.read(inBytes);
					if(len==-1)
						break;
					pkcs7.update(inBytes, 0, len);	
				}
				
				in.close();
			}
			
			verified = pkcs7.verify();
			return verified;
		
		}catch(Exception e){
			errorlog("Exception in verify sign data by pkcs7!",e);
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
    }
    
    
    public byte[] BJE_Pkcs7Verify_reCert(byte[] inData,String beSignedBlob)  throws Pkcs7VerifySignException {
    	byte[] signCert=null;
    	try{
    		Base64Util base64Util=new Base64Util(applicationName);
    		// Base64 is decoded, then verifyP7CompAttr_detach hashes inData itself because isHash
    		// is false; a null inData makes it use element 4 of the parsed data instead.
    		byte[] signedData=base64Util.BJS_DecodeBase64(beSignedBlob);
			signCert=verifyP7CompAttr_detach(inData,signedData,false);
			return signCert;
		}catch(Exception e){
			// The stack trace is printed as well as logged.
			e.printStackTrace();
			errorlog("Exception in verify sign data by pkcs7!",e);
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
    }
    /**
	 * verify sm2 pkcs7 data signature with hashed original data where there are no signed attributes<br>
	 * @param signedData	-	necessary, signature pkcs7 data
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws Exception
	 */

	private byte[] verifyPkcs7ByHashNotContainAttrSM2(byte[] signedData,byte[] hashedData) throws Exception {
		byte[] signCert=null;
    	// Without signed attributes the signature covers the content digest directly, so it is
    	// checked against hashedData with the signer certificate's key.
    	CNPKCS7SignedData pkcs7=new CNPKCS7SignedData(signedData);
    	X509CertificateStructure cert=pkcs7.getSigningCertificate();
    	byte[] signValue= pkcs7.getSignValue();
        WrapCard wCard=new WrapCard();
		boolean verified = wCard.vefiySm2SignWithHashedData(hashedData, cert, signValue);
		if(verified){
			// Success returns the DER signer certificate; failure returns null.
			signCert=pkcs7.getSigningCertificate().getDEREncoded();
		}
		return signCert;
	}
	/**
	 * verify sm2 pkcs7 data signature with hashed original data where there are signed attributes<br>
	 * @param certAndsignedValue	-	necessary, cert, sign value and digest parsed from pkcs7 data
	 * @param contentData	-	necessary, encoded signed attributes
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws IOException
	 */
	private byte[] verifyPkcs7ByHashContainAttrSM2(byte[][] certAndsignedValue,byte[] contentData,byte[] hashedData) throws IOException{
		byte[] signCert=null;
		byte[] cert=certAndsignedValue[0];
		byte[] signedValue=certAndsignedValue[1];
		// Element 3 is the value of the messageDigest signed attribute.
		byte[] hashData=certAndsignedValue[3];
		X509CertificateStructure x509Cert=null;
    	WrapCard wCard=new WrapCard();
    	boolean verified=false;
		x509Cert=new X509CertificateStructure((ASN1Sequence)DerUtil.writeBytesToDERObj(cert));
		// Both checks must pass: the signature over the encoded attributes, and hashedData equal
		// to the signed messageDigest. The first alone only proves the attributes were signed; the
		// second ties them to this content, so a valid signature over another document's digest
		// still gives null.
		verified = wCard.vefiySM3WithSM2Sign(contentData, x509Cert, signedValue);
		boolean contentEqual=Arrays.equals(hashedData,hashData);
		if(verified&&contentEqual){
			signCert=cert;
		}
		return signCert;
	}
	
	/**
	 * verify sm2 pkcs7 data signature with hashed original data<br>
	 * @param certAndsignedValue	-	necessary, cert, sign value and digest parsed from pkcs7 data
	 * @param contentData	-	encoded signed attributes, null if there are none
	 * @param signedData	-	necessary, signature pkcs7 data
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws Exception
	 */
	private byte[] verifyPkcs7ByHashSM2(byte[][] certAndsignedValue,byte[] contentData,byte[] signedData,byte[] hashedData) throws Exception{
		byte[] signCert=null;
		// contentData is the encoded signed-attribute SET; null means the SignerInfo has none, so
		// the digest itself was signed.
		if(contentData==null){
			signCert=verifyPkcs7ByHashNotContainAttrSM2(signedData, hashedData);
		}else{
			signCert=verifyPkcs7ByHashContainAttrSM2(certAndsignedValue,contentData,hashedData);
		}
		return signCert;
	}
	/**
	 * verify rsa pkcs7 data signature with hashed original data where there are no signed attributes<br>
	 * @param signedData	-	necessary, signature pkcs7 data
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws Exception
	 */
	
	private byte[] verifyPkcs7ByHashNotContainAttrRSA(byte[] signedData,byte[] hashedData) throws Exception {
		byte[] signCert=null;
		CertificateUtil certU=new CertificateUtil(applicationName);
    	PKCS7SignedData pkcs7=new PKCS7SignedData(signedData);
    	byte[] signedValue=pkcs7.getSignValue();
        X509Certificate x509SignCert=pkcs7.getSigningCertificate();
        X509CertificateStructure strcCert=certU.getX509CertStrc(x509SignCert.getEncoded());
        // The key bit string of an RSA certificate holds a DER sequence of modulus and public
        // exponent, which is read here into RSAKeyParameters for BJCASigner.
        byte[] pubKey = strcCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		
		ByteArrayInputStream bin=new ByteArrayInputStream(pubKey);
		ASN1InputStream aIn=new ASN1InputStream(bin);
		
		ASN1Sequence seq=(ASN1Sequence)aIn.readObject();
		RSAPublicKeyStructure rSAPublicKeyStructure=new RSAPublicKeyStructure(seq);
		BigInteger modulus = rSAPublicKeyStructure.getModulus();
		BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
		RSAKeyParameters RSApubKey=new RSAKeyParameters(false, modulus, exponents);
		
		BJCASigner bjcaSigner=null;
		// The digest length chooses BJCASigner's digest: 20 bytes SHA1, 32 bytes SHA256. Any other
		// length, or null, leaves no signer, and the init below then throws NullPointerException,
		// which the caller wraps.
		if((hashedData!=null)&&(hashedData.length==20)){
			bjcaSigner=new BJCASigner(new SHA1Digest());
		}else if((hashedData!=null)&&(hashedData.length==32)){
			bjcaSigner=new BJCASigner(new SHA256Digest());
		}
		bjcaSigner.init(false,RSApubKey); 
		// BJCASigner is fed the digest itself, not the content, and then checks the stored
		// signature value against it.
		bjcaSigner.update(hashedData, 0, hashedData.length); 
		boolean verified=bjcaSigner.verifySignature(signedValue);
		if(verified){
			signCert=pkcs7.getSigningCertificate().getEncoded();
		}
		return signCert;
	}
	/**
	 * verify rsa pkcs7 data signature with hashed original data where there are signed attributes<br>
	 * @param certAndsignedValue	-	necessary, cert, sign value and digest parsed from pkcs7 data
	 * @param contentData	-	necessary, encoded signed attributes
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws GetCertInfoException
	 */
	private byte[] verifyPkcs7ByHashContainAttrRSA(byte[][] certAndsignedValue,byte[] contentData,byte[] hashedData) throws GetCertInfoException{
		byte[] signCert=null;
		byte[] cert=certAndsignedValue[0];
		byte[] signedValue=certAndsignedValue[1];
		byte[] hashData=certAndsignedValue[3];

    	RsaUtil rsaUtil=new RsaUtil(applicationName);
		// BJK_RsaVerifyNoHash checks signedValue over the encoded attributes with the
		// certificate's key; as in the SM2 case, the signed messageDigest must also equal
		// hashedData.
		boolean verified = rsaUtil.BJK_RsaVerifyNoHash(contentData, signedValue, cert, 0L);
		boolean contentEqual=Arrays.equals(hashedData,hashData);
		if(verified&&contentEqual){
			signCert=cert;
		}
		return signCert;
	}
	
	/**
	 * Lookup table for BinaryToHexString, indexed by a nibble value from 0 to 15.
	 */
	private static String hexStr = "0123456789ABCDEF";
	public static String BinaryToHexString(byte[] bytes) {
		String result = "";
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
 
			// Masking before the shift keeps negative bytes right: (byte)0xAB & 0xF0 is 0xA0,
			// shifted to 10, giving A. Each byte becomes two upper-case digits and a space, so
			// {0x0A, 0xFF} gives "0A FF "; an empty array gives "".
			hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
			hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
			result += hex + " ";
		}
		return result;
	}
	/**
	 * verify rsa pkcs7 data signature with hashed original data<br>
	 * @param certAndsignedValue	-	necessary, cert, sign value and digest parsed from pkcs7 data
	 * @param contentData	-	encoded signed attributes, null if there are none
	 * @param signedData	-	necessary, signature pkcs7 data
	 * @param hashedData	-	necessary, hashed original data
	 * @return signCert:	-	successful return cert, unsuccessful return null<br>
	 * @throws Exception
	 */
	private byte[] verifyPkcs7ByHashRSA(byte[][] certAndsignedValue,byte[] contentData,byte[] signedData,byte[] hashedData) throws Exception{
		byte[] signCert=null;
		// contentData decides the path in the same way as verifyPkcs7ByHashSM2.
		if(contentData==null){
			signCert=verifyPkcs7ByHashNotContainAttrRSA(signedData, hashedData);
		}else{
			signCert=verifyPkcs7ByHashContainAttrRSA(certAndsignedValue,contentData,hashedData);
		}
		return signCert;
	}
    
	/**
	 * verify detached rsa or sm2 pkcs7 signature with original data or hashed data<br>
	 * @param hashedDataOrInData  hashed data or original data
	 * @param p7Sign input signature data
	 * @param isHash  true if hashedDataOrInData is hashed data
	 * @return signCert signing cert, or null if verification fails
	 * @throws Pkcs7VerifySignException
	 */
	public byte[] verifyP7CompAttr_detach(byte[] hashedDataOrInData,byte[] p7Sign,boolean isHash)  throws Pkcs7VerifySignException {
		byte[] signCert = null;
		// BouncyCastle's parser is used only to read the outer ContentInfo type OID, which picks
		// the SM2 or the RSA path.
		org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(
				new ByteArrayInputStream(p7Sign));
		ASN1Primitive pkcs;
		try {
			pkcs = din.readObject();
		} catch (IOException e) {
			// Unparseable input, or input that is not a sequence, throws IllegalArgumentException
			// before the try block, so it reaches the caller unwrapped rather than as
			// Pkcs7VerifySignException.
			throw new IllegalArgumentException(
					"can.t.decode.pkcs7signeddata.object");
		}

		if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
			throw new IllegalArgumentException(
					"not.a.valid.pkcs.7.object.not.a.sequence");
		}
		org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;
		ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data
				.getObjectAt(0);

		byte[] hashedData = null;
		try {
			// Elements used from the split: 0 the signer certificate, 1 the signature value, 2 the
			// encoded signed attributes or null, 3 the signed messageDigest, 4 the data used when
			// none is passed in.
			byte[][] certAndsignedValue=GetP7InfoUtil.getAttributeSignValueAndCert(p7Sign);
			byte[] contentData=certAndsignedValue[2];
			if(hashedDataOrInData==null)
				hashedDataOrInData=certAndsignedValue[4];
			// SM2 signed data: raw content is hashed with SM3 together with the signer
			// certificate, so the digest depends on that certificate's key.
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				if (!isHash) {
					CNPKCS7SignedData pkcs7 = new CNPKCS7SignedData(p7Sign);
					X509CertificateStructure cert = pkcs7
							.getSigningCertificate();
					hashedData = HashUtil.hash("SM3", hashedDataOrInData, cert);
				} else {
					hashedData = hashedDataOrInData;
				}
				signCert = verifyPkcs7ByHashSM2(certAndsignedValue,contentData, p7Sign,hashedData);
			} else if (objId.getId().equals("1.2.840.113549.1.7.2")) {
				if (!isHash) {
					// RSA signed data: the hash algorithm is read from the first digestAlgorithms
					// entry, reached as ContentInfo element 1 (explicit tag), SignedData element
					// 1, the first AlgorithmIdentifier, then its OID; one OID selects SHA1 and
					// every other SHA256.
					ASN1TaggedObject tagObj = (ASN1TaggedObject) signedP7Data
							.getObjectAt(1);
					org.bouncycastle.asn1.ASN1Sequence body = (org.bouncycastle.asn1.ASN1Sequence) tagObj.getObject();
					ASN1Set hashAlgSet = (ASN1Set) body.getObjectAt(1);
					org.bouncycastle.asn1.ASN1Sequence hashAlgSeq = (org.bouncycastle.asn1.ASN1Sequence) hashAlgSet
							.getObjectAt(0);
					ASN1ObjectIdentifier hashAlg = (ASN1ObjectIdentifier) hashAlgSeq
							.getObjectAt(0);
					if (hashAlg.getId().equals("1.3.14.3.2.26")) {
						hashedData = HashUtil.hash("SHA1", hashedDataOrInData,
								null);
					} else {
						hashedData = HashUtil.hash("SHA256",
								hashedDataOrInData, null);
					}
				} else {
					hashedData = hashedDataOrInData;
				}

				signCert = verifyPkcs7ByHashRSA(certAndsignedValue,contentData, p7Sign,
						hashedData);
			}
			// An outer OID matching neither branch returns null without any check.
			return signCert;
		} catch (Exception e) {
			errorlog("Exception in verify sign data by pkcs7!", e);
			throw new Pkcs7VerifySignException(
					"Exception in verify sign data by pkcs7!");
		}
	}
	/**
	 * verify pkcs7 data signature interface with hashed original data<br>
	 * @param hashedData	-	necessary, hashed original data
	 * @param beSignedBlob	-	necessary, base64 signature pkcs7 data
	 * @return certStr:	-	successful return base64 cert, unsuccessful return null<br>
	 * @throws Pkcs7VerifySignException
	 */
	
	public String BJE_Pkcs7Verify_byHash_reCert(byte[] hashedData,String beSignedBlob)  throws Pkcs7VerifySignException {
    	try{
    		Base64Util base64Util=new Base64Util(applicationName);
    		byte[] signedDataTmp=base64Util.BJS_DecodeBase64(beSignedBlob);
    		// Trailing bytes past the outer DER length are cut off before parsing, and the data is
    		// taken as a digest (isHash true).
    		byte[] signedData=getValidP7Length(signedDataTmp);
    		String certStr=null;
    		
    		byte[] signCert=verifyP7CompAttr_detach(hashedData,signedData,true);
    		// A failed check returns null rather than throwing; success returns the signer
    		// certificate as Base64.
    		if(signCert==null)
				return null;
			certStr=base64Util.BJS_EncodeBase64(signCert);
			
			return certStr;
			
		}catch(Exception e){
			errorlog("Exception in verify sign data by pkcs7!",e);
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
    }
    
	public String BJE_Pkcs7Verify_byHash_reCert(byte[] hashedData,byte[] beSignedBlob)  throws Pkcs7VerifySignException {
    	try{
    		Base64Util base64Util=new Base64Util(applicationName);
    		// Same as the String overload, minus the Base64 decoding of the signed data.
    		byte[] signedData=getValidP7Length(beSignedBlob);
    		
    		String certStr=null;
    		
    		byte[] signCert=verifyP7CompAttr_detach(hashedData,signedData,true);
    		if(signCert==null)
    			return null;
    		certStr=base64Util.BJS_EncodeBase64(signCert);
    		
			return certStr;
			
		}catch(Exception e){
			errorlog("Exception in verify sign data by pkcs7!",e);
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
		}
    }
    
    /**
	 * verify pkcs7 timestamp data signature interface with hashed original data<br>
	 * @param hashedData	-	necessary, hashed original data(content hashdata)
	 * @param beSignedBlob	-	necessary, base64 signature pkcs7 data
	 * @return verify result info string<br>
	 * @throws Pkcs7VerifySignException
	 */
	
    public String BJE_Pkcs7TsVerify_byHash_reCert(byte[] hashedData,String beSignedBlob) throws Pkcs7VerifySignException {
    	try{
    		Base64Util base64Util=new Base64Util(applicationName);
    		
    		byte[] signedDataTmp=base64Util.BJS_DecodeBase64(beSignedBlob);
    		byte[] signedData=getValidP7Length(signedDataTmp);
    		
    		org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream(signedData));
    		ASN1Primitive pkcs;

    		try{
    			pkcs = din.readObject();
    		} catch (IOException e){
    			throw new IllegalArgumentException("can.t.decode.pkcs7signeddata.object",e);
    		}
    		if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)){
    			throw new IllegalArgumentException("not.a.valid.pkcs.7.object.not.a.sequence");
    		}
    		org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence)pkcs;
    		ASN1ObjectIdentifier objId  = (ASN1ObjectIdentifier)signedP7Data.getObjectAt(0);
    		
    		int verifyRet=0;
    		// The SM2 OID routes to the SM2 check and reads info with model 8; every other type is
    		// treated as RSA and uses model 4.
    		if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
    			verifyRet=verifyPkcs7TsByHashSM2(signedData, hashedData);
    			return assembleP7TsSignInfo(signedData, verifyRet, 8);
    		}else{
    			//rsaSign verify PKCS7
    			verifyRet=verifyPkcs7TsByHashRSA(signedData, hashedData);
    			return assembleP7TsSignInfo(signedData, verifyRet, 4);
    		}
		}catch(Exception e){
			errorlog("Exception in verify sign data by pkcs7!",e);
			// Unlike most methods here, the cause is attached.
			throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!",e);
		}
    }
    
    public String assembleP7TsSignInfo(byte[] signedData,int verifyRet,int m_Iinitmodel) throws Exception{
		byte[][] certAndsignedValue=GetP7InfoUtil.getAttributeSignValueAndCert(signedData);
		String preInfoList=assembleCounterSignInfoList(certAndsignedValue, m_Iinitmodel);
		boolean veryStatus=false;
		// Only code 1 counts as verified; 1400 to 1402 are passed into the result string
		// unchanged.
		if(1==verifyRet){
			veryStatus=true;
		}
		// jointVerifyCounterSignRetStr combines the code, the status and the JSON built by
		// assembleCounterSignInfoList into the returned string.
		return SecurityUtil.getInstance().jointVerifyCounterSignRetStr(null,verifyRet, preInfoList, veryStatus);
	}
    
	String assembleCounterSignInfoList(byte[][] certAndsignedValue,int m_Iinitmodel) throws Base64Exception, GetCertInfoException, ParseException, TsException, IOException{
		byte[] attributes=certAndsignedValue[2];
		ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(attributes));
		DERSet derSetObject = (DERSet)derInputStream.readObject();
		DERSequence allAttribute=(DERSequence)derSetObject.getObjectAt(2);
		DERSet copyrightSet=(DERSet)allAttribute.getObjectAt(1);
		DERSequence copyrightAttribute=(DERSequence)copyrightSet.getObjectAt(0);
		Copyright copyright=new Copyright(copyrightAttribute);
		
		byte[] cert=certAndsignedValue[0];
		CertificateUtil certificateUtil=new CertificateUtil(applicationName);
		StringBuilder sb=new StringBuilder();
		sb.append("[");
		// Certificate validity dates come back as yyyy/MM/dd and are rewritten as yyyy-MM-dd.
		String beforeDate=convertFormat(certificateUtil.BJC_GetBasicCertInfo(cert, 11L),"yyyy/MM/dd", "yyyy-MM-dd");
		String endDate=convertFormat(certificateUtil.BJC_GetBasicCertInfo(cert, 12L),"yyyy/MM/dd", "yyyy-MM-dd");
		sb.append("{\"beforeDate\":\"").append(beforeDate).
		append("\",\"endDate\":\"").append(endDate).
		append("\",\"dci\":\"").append(copyright.getDci()).
		append("\",\"appName\":\"").append(copyright.getAppName()).
		append("\",\"version\":\"").append(copyright.getVersion()).
		append("\",\"author\":\"").append(copyright.getAuthor()).
		append("\",\"developTime\":\"").append(copyright.getDevelopTimeString()).
		append("\",\"issueTime\":\"").append(copyright.getIssueTimeString()).
		append("\",\"publicTime\":\"").append(copyright.getPublicTimeString()).
		append("\",\"pdfHash\":\"").append(copyright.getPdfHash()).
		append("\",\"issueDN\":\"").append(certificateUtil.BJC_GetBasicCertInfo(cert, 20L)).
		append("\",\"subjectDN\":\"").append(certificateUtil.BJC_GetBasicCertInfo(cert, 21L)).append("\"}");
		sb.append("]");
		return sb.toString();
	}
	
	String convertFormat(String time,String oriFormat,String desFormat) throws ParseException{
		   SimpleDateFormat in = new SimpleDateFormat(oriFormat);
		   SimpleDateFormat out = new SimpleDateFormat(desFormat);
		   // parse throws ParseException when time does not match oriFormat.
		   return out.format(in.parse(time));
	}
	
	public int verifyPkcs7TsByHashSM2(byte[] p7TimestampSignData,byte[] hashedData) throws Pkcs7VerifySignException {
		try{
			// Return codes: 1400 when the signature check fails, 1 when it passes and there is no
			// time stamp, 1401 when the time stamp does not verify, 1402 when its imprint differs
			// from the signature, and 1 when all pass. The time stamp is only examined once the
			// signature is known good.
			byte[][] certAndsignedValue=GetP7InfoUtil.getAttributeSignValueAndCert(p7TimestampSignData);
			byte[] contentData=certAndsignedValue[2];
			byte[] signCert=verifyPkcs7ByHashSM2(certAndsignedValue,contentData,p7TimestampSignData,hashedData);
    		if(signCert==null)
				return 1400;
    		// Element 5 is the time-stamp token, null when the data carries none.
    		byte[] timestamp=certAndsignedValue[5];
    		if(timestamp==null)
    			return 1;
    		TimeStampUtil timeStampUtil=new TimeStampUtil(applicationName);
    		boolean veryTsRet=timeStampUtil.verifyTimeStamp(timestamp, certAndsignedValue[0], 8);
    		if(!veryTsRet){
    			return 1401;
    		}
    		ArrayList timestampList=timeStampUtil.getTimeStampInfo(timestamp,8);
    		Base64Util base64Util=new Base64Util(applicationName);
			WrapCard wCard=new WrapCard();
			// The stamped value is the signature: its SM3 hash, taken with no key and no ID, must
			// equal the Base64 imprint at entry 1 of the time-stamp info.
			byte[] hashBytes=wCard.sm3(certAndsignedValue[1], null, null);
    		byte[] hashedDataInTs=base64Util.BJS_DecodeBase64((String)timestampList.get(1));
    		boolean contentEqual=Arrays.equals(hashBytes,hashedDataInTs);
    		if(contentEqual){
    			return 1;
    		}else{
    			return 1402;
    		}
	    }catch(Exception e){
			throw new Pkcs7VerifySignException("Exception in verify sign data by sm2_pkcs7_ts !",e);
		}
	}
	
	public int verifyPkcs7TsByHashRSA(byte[] p7TimestampSignData,byte[] hashedData) throws Pkcs7VerifySignException {
		try{
			byte[][] certAndsignedValue=GetP7InfoUtil.getAttributeSignValueAndCert(p7TimestampSignData);
			byte[] contentData=certAndsignedValue[2];
			byte[] signCert=verifyPkcs7ByHashRSA(certAndsignedValue,contentData,p7TimestampSignData,hashedData);
    		if(signCert==null)
				return 1400;
    		byte[] timestamp=certAndsignedValue[5];
    		if(timestamp==null)
    			return 1;
    		TimeStampUtil timeStampUtil=new TimeStampUtil(applicationName);
    		// The RSA path verifies the token with model 4 but reads its info with model 8, and
    		// hashes the signature value with HashUtil.hashByInputStream before comparing it with
    		// the imprint.
    		boolean veryTsRet=timeStampUtil.verifyTimeStamp(timestamp, certAndsignedValue[0], 4);
    		if(!veryTsRet){
    			return 1401;
    		}
    		
    		ArrayList timestampList=timeStampUtil.getTimeStampInfo(timestamp,8);
    		InputStream inputStream=new ByteArrayInputStream(certAndsignedValue[1]);
    		HashUtil hashUtil=new HashUtil(applicationName);
    		byte[] hashBytes=hashUtil.hashByInputStream(inputStream);
    		Base64Util base64Util=new Base64Util(applicationName);  	
    		byte[] hashedDataInTs=base64Util.BJS_DecodeBase64((String)timestampList.get(1));
    		
    		boolean contentEqual=Arrays.equals(hashBytes,hashedDataInTs);
    		if(contentEqual){
    			return 1;
    		}else{
    			return 1402;
    		}
	    }catch(Exception e){
			throw new Pkcs7VerifySignException("Exception in verify sign data by sm2_pkcs7_ts !",e);
		}
	}
	
	/**
	 * get signing cert from sm2 pkcs7 data<br>
	 * @param p7sign	-	necessary, sm2 pkcs7 sign data
	 * @return DER encoded signing cert
	 */

	private byte[] getCertFromPKCS7SM2(CNPKCS7SignedData p7sign) {
		X509CertificateStructure cert=p7sign.getSigningCertificate();
		return cert.getDEREncoded();
	}

        /**
	 * get signing cert from rsa pkcs7 data<br>
	 * @param p7sign	-	necessary, rsa pkcs7 sign data
	 * @return encoded signing cert
	 * @throws Exception
	 */
	
	private byte[] getCertFromPKCS7RSA(PKCS7SignedData p7sign) throws Exception {
		X509Certificate cert=p7sign.getSigningCertificate();
		return cert.getEncoded();
	}
	
	/**
	 * get rsa or sm2 pkcs7 signature data info<br>
	 * @param pkcs7SignData	-	necessary, pkcs7 sign data
	 * @return infoList: original data, signing cert, sign value<br>
	 * @throws Pkcs7DecodeException
	 */
	
	public ArrayList getP7SignDataInfo(byte[] pkcs7SignData) throws Pkcs7DecodeException {
    	try{
    		ArrayList infoList=new ArrayList();
    		// The trimmed copy only serves to read the type OID; both parser classes below receive
    		// the untrimmed input.
    		byte[] validP7=getValidP7Length(pkcs7SignData);
    		org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(
					new ByteArrayInputStream(validP7));
			ASN1Primitive pkcs;
			try {
				pkcs = din.readObject();
			} catch (IOException e) {
				throw new IllegalArgumentException(
						"can.t.decode.pkcs7signeddata.object");
			}

			if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)) {
				throw new IllegalArgumentException(
						"not.a.valid.pkcs.7.object.not.a.sequence");
			}
			org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence) pkcs;
			ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier) signedP7Data
					.getObjectAt(0);
			// Entries are the content, the DER signer certificate and the signature value; SM2
			// content comes from getPlainFromP7SignatureInfo, and an unknown OID gives an empty
			// list.
			if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
				  CNPKCS7SignedData p7sign=new CNPKCS7SignedData(pkcs7SignData);
				  infoList.add(p7sign.getPlainFromP7SignatureInfo(pkcs7SignData));
	              byte[] certCode=getCertFromPKCS7SM2(p7sign);    
	              infoList.add(certCode); 
	              byte[] signValue=p7sign.getSignValue(); 
	              infoList.add(signValue);
			} else if (objId.getId().equals("1.2.840.113549.1.7.2")) {
				PKCS7SignedData p7sign = new PKCS7SignedData(pkcs7SignData);
				byte[] inData = p7sign.getContentData();
				infoList.add(inData);
				byte[] certCode = getCertFromPKCS7RSA(p7sign);
				infoList.add(certCode);
				byte[] signValue = p7sign.getSignValue();
				infoList.add(signValue);
			}
	        return infoList;
    	}catch(Exception e){
    		errorlog("Exception in decoding sign data by pkcs7!",e);
    		throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!",e);
    	}
    }
	
	/**
	 * pkcs7 envelope interface<br>
	 * @param toBeEncryptedBlob	-	necessary, plain text
	 * @param cert	-	necessary, encrypt cert
	 * @param encryptMethod	-	encrypt method, 3DES is used
	 * @return envelopeData:	-	encrypted data
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	
	public byte[] BJE_Pkcs7EncodeEnvelope(byte[] toBeEncryptedBlob,byte[] cert,long encryptMethod)
					throws Pkcs7EncodeEnvelopeException{
		try{		
			CertificateUtil certUtil=new CertificateUtil(applicationName);
			
			PKCS7EnvelopedData pkcs7Envelope=new PKCS7EnvelopedData();			
			// The recipient's public key comes from cert; the 3DES algorithm and the BC provider
			// are fixed in the call.
			PublicKey pubKey=certUtil.getCertPublicKey(cert);
			
			return pkcs7Envelope.encrypt(toBeEncryptedBlob, cert, "3DES", "BC", pubKey);
		}
		catch(Exception e){
			errorlog("Exception in envelope data encode by pkcs7!",e);
    		throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7!");
		}
	}
	
	/**
	 * pkcs7 envelope interface<br>
	 * @param toBeEncryptedBlobLen	-	necessary, length of plain text
	 * @param cert	-	necessary, encrypt cert
	 * @param key	-	symmetric key
	 * @param iv	-	initialization vector
	 * @return envelopeData:	-	encrypted data
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	
	public byte[] BJE_Pkcs7EncodeEnvelope(long toBeEncryptedBlobLen,byte[] cert,byte[] key,
			byte[] iv)throws Pkcs7EncodeEnvelopeException{
		byte[] outData=null;
		CertificateUtil certUtil=new CertificateUtil("");
		PKCS7EnvelopedData pkcs7Envelope=new PKCS7EnvelopedData();		
		try{
			PublicKey pubKey=certUtil.getCertPublicKey(cert);
			
			// This overload hands the length, key and iv to PKCS7EnvelopedData instead of the
			// plain text, and builds its CertificateUtil with an empty application name.
			outData = pkcs7Envelope.encrypt(toBeEncryptedBlobLen, cert, "3DES", "BC", pubKey,key,iv);
			
			return outData;
			
		}catch(Exception e){
			errorlog("Exception in envelope data encode by pkcs7!",e);
    		throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7!");
		}
	}
	
	public byte[] pkcs7EncodeEnvelope_sm2(final byte[] toBeEncryptedBlob,final byte[] cert) throws Pkcs7EncodeEnvelopeException{
		try{		
			CNEnvelopedData pkcs7Envelope=new CNEnvelopedData();
			CertificateUtil certU=new CertificateUtil(applicationName);
			// SM2 envelopes take the recipient certificate as a parsed structure rather than a JCA
			// key.
			X509CertificateStructure strcCert=certU.getX509CertStrc(cert);
			
			return pkcs7Envelope.encrypt(toBeEncryptedBlob, strcCert);
		}
		catch(Exception e){
			errorlog("Exception in envelope data encode by pkcs7_sm2!",e);
    		throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7_sm2!");
		}
	}
	
	public byte[] pkcs7EncodeEnvelope_sm2(final long toBeEncryptedBlobLen,final byte[] cert,byte[] key,
			byte[] iv) throws Pkcs7EncodeEnvelopeException{
		try{		
			CNEnvelopedData pkcs7Envelope=new CNEnvelopedData();
			CertificateUtil certU=new CertificateUtil(applicationName);
			X509CertificateStructure strcCert=certU.getX509CertStrc(cert);
			
			// Like the RSA overload, this passes the length, key and iv instead of the plain text.
			return pkcs7Envelope.encrypt(toBeEncryptedBlobLen,strcCert,key,iv);
		}
		catch(Exception e){
			errorlog("Exception in envelope data encode by pkcs7_sm2!",e);
    		throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7_sm2!");
		}
	}


	
	/**
	 * pkcs7 de-envelope interface<br>
	 * @param beEncryptedBlob	-	necessary, encrypted pkcs7 data
	 * @param m_Iinitmodel	-	necessary, init model of keyStore
	 * @param m_encryptPfx		-	necessary, encrypt PFX
	 * @param m_keyType		-	necessary, key type <br>
	 * m_keyType == 1, signature
	 * m_keyType == 2, encrypt or decrypt
	 * @param m_container	-	necessary, container
	 * @param privateKey	-	necessary, signature or decrypt private key, used for HardcoreMethodRSA
	 * @param p11Impl		-	necessary, p11 object, used for P11MethodRSA
	 * @param cert			-	necessary, signature or encrypt cert, used for P12MethodRSA and P11MethodRSA
	 * @return decodedData:	-	plain text of de-envelope data
	 * @throws Pkcs7DecodeEnvelopeException
	 */
	
	public  byte[] BJE_Pkcs7DecodeEnvelope(byte[] beEncryptedBlob,int m_Iinitmodel,byte[] m_encryptPfx,String m_keyType,
			String m_container, PrivateKey privateKey,P11Interface p11Impl,byte[] cert)throws Pkcs7DecodeEnvelopeException{
		try{							
			CertificateFactory oCf=CertificateFactory.getInstance("X.509");
			InputStream ois=new ByteArrayInputStream(cert);
			X509Certificate oCert =(X509Certificate)oCf.generateCertificate(ois);
			PKCS7EnvelopedData pkcs7Envelope=new PKCS7EnvelopedData();
			
			byte[] outData = null;
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==6){
				 // Models 4 and 6 decrypt with the JCA private key; model 5 uses the P11 device
				 // key named by m_keyType and m_container.
				 outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert,
							privateKey);
			}
			else if(m_Iinitmodel==5){
				try {
					outData = pkcs7Envelope.decrypt(beEncryptedBlob, oCert,
							p11Impl, m_keyType, m_container);
				} catch (P11ConnectException e) {
					// A P11 connection failure is logged and swallowed, so null is returned; other
					// models also return null.
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
				}
			}

			return outData;
		}catch(Exception e){
			errorlog("Exception in decoding envelope data by pkcs7!",e);
    		// The rethrown exception carries only the cause's message.
    		throw new Pkcs7DecodeEnvelopeException(e.getMessage());
		}
	}
	
	public byte[] pkcs7DecodeEnvelope_sm2(byte[] encryptedBlob, byte[] privateKey,
			byte[] cert) throws Pkcs7DecodeEnvelopeException{
		try{		
			CNEnvelopedData pkcs7Envelope=new CNEnvelopedData();
			CertificateUtil certU=new CertificateUtil(applicationName);
			X509CertificateStructure strcCert=certU.getX509CertStrc(cert);
			// The SM2 envelope is opened with the raw private key bytes and the recipient
			// certificate structure.
			return pkcs7Envelope.decrypt(encryptedBlob, privateKey,strcCert);
		}catch(Exception e){
			errorlog("Exception in decoding envelope data by pkcs7_sm2!",e);
    		throw new Pkcs7DecodeEnvelopeException("Exception in decoding envelope data by pkcs7_sm2!");
		}
	}
	
	
	/**
	 * pkcs7 sign and encryp interface<br>
	 * @param inData	-	necessary, plain text
	 * @param m_Iinitmodel	-	necessary, init model of keyStore
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param m_keyType		-	necessary, key type <br>
	 * m_keyType == 1, signature
	 * m_keyType == 2, encrypt or decrypt
	 * @param m_container	-	necessary, container
	 * @param privateKey	-	necessary, signature or decrypt private key, used for HardcoreMethodRSA
	 * @param p11Impl		-	necessary, p11 object, used for P11MethodRSA
	 * @param receiveCertByte	-	necessary, receive user pkcs7 cert
	 * @return signAndEnvelopeData:	-	base64 pkcs7 data with sign and envelope
	 * @throws Pkcs7EncodeException
	 */
	
	public String BJE_Pkcs7EncodeSignAndEnvelope(String inData,int m_Iinitmodel,byte[] m_signCertBytes,
			String m_keyType,String m_container,
			PrivateKey privateKey,P11Interface p11Impl,byte[] receiveCertByte)throws Pkcs7EncodeException{
		try{		
			CertificateUtil certUtil=new CertificateUtil(applicationName);
			Base64Util base64Util=new Base64Util(applicationName);
			
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;

			// Both the recipient public key and the recipient certificate come from
			// receiveCertByte; the signer chain is the single signing certificate.
			PublicKey pubKey=certUtil.getCertPublicKey(receiveCertByte);
			InputStream receiveOis = new  ByteArrayInputStream(receiveCertByte);
			X509Certificate receiveCert = (X509Certificate)oCf.generateCertificate(receiveOis);

			PKCS7SignedAndEnvelopedData signedAndEnvelop=new PKCS7SignedAndEnvelopedData();
			
			String base64P7Sign=null;
			
			if(m_Iinitmodel==4||m_Iinitmodel==6){		
				// inData is converted with the platform default charset, and
				// BJE_Pkcs7DecodeSignAndEnvelope converts back the same way, so both ends must
				// share that charset.
				byte[] p7SignAndEnvelopData=signedAndEnvelop.encrypt(privateKey, certs, null, inData.getBytes(), receiveCert, pubKey);
				base64P7Sign=base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
			}
			else if(m_Iinitmodel==5){	
				try {
					byte[] p7SignAndEnvelopData=signedAndEnvelop.encrypt(p11Impl, m_keyType, m_container, certs, null, inData.getBytes(), receiveCert, pubKey);
					base64P7Sign=base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);
				} catch (P11ConnectException e) {
					// A P11 connection failure is logged and swallowed, leaving null as the
					// result.
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
				}
			}
			
			return base64P7Sign;
		}catch(Exception e){
			errorlog("Exception in encode sign and envelope data by pkcs7!",e);
    		throw new Pkcs7EncodeException("Exception in encode sign and envelope data by pkcs7!");
		}

	}
	
	/**
	 * pkcs7 de-sign and de-encryp interface<br>
	 * @param beEncryptedBlob	-	necessary, base64 pkcs7 data with sign and envelope
	 * @param m_Iinitmodel	-	necessary, init model of keyStore
	 * @param m_keyType		-	necessary, key type <br>
	 * m_keyType == 1, signature
	 * m_keyType == 2, encrypt or decrypt
	 * @param m_container	-	necessary, container
	 * @param privateKey	-	necessary, signature or decrypt private key, used for HardcoreMethodRSA
	 * @param p11Impl		-	necessary, p11 object, used for P11MethodRSA
	 * @param cert			-	necessary, signature or encrypt cert, used for P12MethodRSA and P11MethodRSA
	 * @return decodedData:	-	original plain text
	 * @throws Pkcs7DecodeException
	 */
	
	public  String BJE_Pkcs7DecodeSignAndEnvelope(String beEncryptedBlob,int m_Iinitmodel,String m_keyType,
			String m_container, PrivateKey privateKey,P11Interface p11Impl,byte[] cert)throws Pkcs7DecodeException{
		try{							
			Base64Util base64Util=new Base64Util(applicationName);
			CertificateFactory oCf=CertificateFactory.getInstance("X.509");
			InputStream ois=new ByteArrayInputStream(cert);
			X509Certificate oCert=(X509Certificate)oCf.generateCertificate(ois);
			
			PKCS7SignedAndEnvelopedData pkcs7Envelope=new PKCS7SignedAndEnvelopedData();
			String outStr=null;
			byte[] encryptedData=base64Util.BJS_DecodeBase64(beEncryptedBlob);
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==6){
				// The decrypted bytes are turned into a String with the platform default charset,
				// mirroring the encoding side.
				byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, privateKey);
				outStr=new String(outData);
			}
			else if(m_Iinitmodel==5){
				try {
					byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, p11Impl, m_keyType, m_container);
					outStr=new String(outData);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
				}
			}
			
			return outStr;
		}catch(Exception e){
			errorlog("Exception in decoding sign and envelope data by pkcs7!",e);
    		throw new Pkcs7DecodeException("Exception in decoding sign and envelope data by pkcs7!");
		}
	}
	
	
	/**
	 * create detached PKCS7 data with timestamp from hashed original data
	 * @param hashedOriginalData	-	necessary, hashed original data
	 * @param m_signCertBytes	-	necessary, signature cert
	 * @param privateKey	-	necessary, signature private key
	 * @return encodedSig:	-	detached PKCS7 Data
	 * @throws GeneralSecurityException
	 */
    public byte[] createP7DetachedAndTimeStampedData(byte[] hashedOriginalData,byte[] m_signCertBytes,PrivateKey privateKey) throws GeneralSecurityException {
        CertificateFactory oCf = CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(m_signCertBytes);
		X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
		
		Certificate[] certs = new Certificate[1];
		certs[0] = oCert;
		
		Certificate[] certsChain = new Certificate[1];
		certsChain[0] = oCert;
		
        // The time-stamp token is fetched through this client when getEncodedPKCS7 runs.
        TSAClient tsaClient = new TSAClientBouncyCastle("");
        ExternalSignature externalSignature=null;
        String hashTypeString=HashUtil.getHashAlg(applicationName);
        // Configured SHA1 gives "SHA-1" and anything else "SHA-256"; PdfPKCS7.setExternalDigest
        // later removes the hyphen to form names such as SHA256withRSA.
        if("SHA1".equals(hashTypeString)){
        	externalSignature=new PrivateKeySignature(privateKey,"SHA-1","BC");
        }
        else{
        	externalSignature=new PrivateKeySignature(privateKey,"SHA-256","BC");
        }
        String hashAlgorithm=externalSignature.getHashAlgorithm();
        ExternalDigest externalDigest=new BouncyCastleDigest();

        PdfPKCS7 sgn = new PdfPKCS7(null,certsChain, hashAlgorithm, null, externalDigest, false);
        Calendar cal=Calendar.getInstance();
        byte[] ocsp=null;
        Collection<byte[]> crlBytes=null;
        // Order matters: attribute bytes first, the external signature over them,
        // setExternalDigest, then getEncodedPKCS7. getEncodedPKCS7 rebuilds the signed attributes
        // from hashedOriginalData and cal, so both must be the very values signed here; another
        // Calendar would change signingTime and break the signature. setExternalDigest must run
        // first because it sets the algorithms getEncodedPKCS7 writes.
        byte[] sh=sgn.getAuthenticatedAttributeBytes(hashedOriginalData, cal, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
        byte[] extSignature = externalSignature.sign(sh);
        sgn.setExternalDigest(extSignature, null, externalSignature.getEncryptionAlgorithm()); 
        // Passing the TSA client makes getEncodedPKCS7 time-stamp the signature value and add the
        // token as an unsigned attribute.
        return sgn.getEncodedPKCS7(hashedOriginalData, cal, tsaClient, ocsp, crlBytes, MakeSignature.CryptoStandard.CMS);
    }
    
    /**
	 * add a timestamp to detached PKCS7 data
	 * @param p7sign	-	necessary, p7 data
	 * @param hashedOriginalData	-	necessary, hashed original data
	 * @return encodedSig:	-	detached PKCS7 Data with timestamp
	 * @throws GeneralSecurityException
	 */
    public byte[] createP7DetachedAndTimeStampedData_ts(byte[] p7sign,byte[] hashedOriginalData) throws GeneralSecurityException {
        TSAClient tsaClient = new TSAClientBouncyCastle("");
        PdfPKCS7 sgn = new PdfPKCS7();
        // addTimeStamp throws SignatureException when hashedOriginalData differs from p7sign's
        // messageDigest attribute; the token it adds covers a digest of the signature value.
        return sgn.addTimeStamp(p7sign, hashedOriginalData, tsaClient);
    }
    
    /**
	 * add a given timestamp to detached PKCS7 data
	 * @param p7sign	-	necessary, p7 data
	 * @param timeStamp	-	necessary, timestamp
	 * @return encodedSig:	-	detached PKCS7 Data with timestamp
	 * @throws GeneralSecurityException
	 */
    public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] p7sign,byte[] timeStamp) throws GeneralSecurityException {
        PdfPKCS7 sgn = new PdfPKCS7();
        // The given DER token replaces any time-stamp token the signer already has.
        return sgn.addTimeStamp(p7sign, timeStamp);
    }
    
    /**
	 * check detached PKCS7 timestamp data<br>
	 * @param p7DetachedAndTsData	-	necessary, p7DetachedAndTsData pkcs7 data
	 * @return 1 success; -1 signature error; -2 timestamp imprint mismatch; -3 timestamp error; -4 other error
	 */
    public int verifyP7DetachedAndTimeStampedData(byte[] p7DetachedAndTsData) {    
    	// Codes start at -4, "other error", which is also what any unexpected exception leaves.
    	int verifyP7TsRet=-4;
		try{
			// The split uses the untrimmed input, while the type check below uses the trimmed
			// copy.
			byte[][] certAndsignedValue=GetP7InfoUtil.getAttributeSignValueAndCert(p7DetachedAndTsData);
			byte[] signedData=this.getValidP7Length(p7DetachedAndTsData);
    		org.bouncycastle.asn1.ASN1InputStream din = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream(signedData));
    		ASN1Primitive pkcs;

    		try{
    			pkcs = din.readObject();
    		} catch (IOException e){
    			errorlog("can.t.decode.pkcs7signeddata.object!",e);
    			return -4;
    		}

    		if (!(pkcs instanceof org.bouncycastle.asn1.ASN1Sequence)){
    			errorlog("not.a.valid.pkcs.7.object.not.a.sequence!");
    			return -4;
    		}
    		org.bouncycastle.asn1.ASN1Sequence signedP7Data = (org.bouncycastle.asn1.ASN1Sequence)pkcs;
    		ASN1ObjectIdentifier objId = (ASN1ObjectIdentifier)signedP7Data
    				.getObjectAt(0);
    		int verifyRet=0;
    		// For SM2, element 3, the data's own messageDigest, serves as the content hash since
    		// no content is passed in; codes 1, 1400, 1401 and 1402 map to 1, -1, -3 and -2.
    		if (objId.getId().equals("1.2.156.10197.6.1.4.2.2")) {
    			try{
    				verifyRet=verifyPkcs7TsByHashSM2(signedData, certAndsignedValue[3]);
    			}catch (Pkcs7VerifySignException e){
    				errorlog("Pkcs7VerifySignException in verify P7Detached and TimeStamped!",e);
    				return -4;
    			}
    			if(1==verifyRet){
    				verifyP7TsRet= 1;
    			}
    			else if(1400==verifyRet){
    				verifyP7TsRet=-1;
    			}
    			else if(1401==verifyRet){
    				verifyP7TsRet=-3;
    			}
    			else if(1402==verifyRet){
    				verifyP7TsRet=-2;
    			}else{
    				verifyP7TsRet=-4;
    			}
    			return verifyP7TsRet;
    		}else {
    			// Other types go through PdfPKCS7: verify false or SignatureException gives -1;
    			// then a valid time stamp with matching imprint gives 1, a missing token or a
    			// different imprint -2, TSPValidationException -3, and any other exception falls
    			// through to -4.
    			PdfPKCS7 pdfP7=new PdfPKCS7(p7DetachedAndTsData, false, null);		
				try {
					if (!pdfP7.verify()) return -1;
				} catch (SignatureException e) {
					errorlog("SignatureException in verify P7Detached!",e);
					verifyP7TsRet=-1;//cert or signature error
					return verifyP7TsRet;
				}
				try{
					boolean isSuccess=pdfP7.verifyTimestampImprint();
					if(isSuccess){
						verifyP7TsRet=1;
					}
					else{
						verifyP7TsRet=-2;
					}
					return verifyP7TsRet;
				}catch (TSPValidationException e){
					errorlog("TSPValidationException in verify timestamp by P7DetachedTimestamp!",e);
					return -3;
				}catch (Exception e){
					errorlog("Exception in verify timestamp by P7DetachedTimestamp!",e);
				}
    		}
		}catch(Exception e){
			errorlog("Exception in verify P7Detached and TimeStamped!",e);
		}
		return -4;
    }
    private String getInfoFromTimeStamp(byte[] timeStamp,int m_Iinitmodel,int type){
    	TimeStampUtil tsUtil=new TimeStampUtil(applicationName);
    	ArrayList tsInfoList=new ArrayList();
    	try{
    		// A null time stamp leaves the list empty, and so does a TsException, which is logged.
    		if(timeStamp!=null){
    			tsInfoList=tsUtil.getTimeStampInfo(timeStamp,m_Iinitmodel);
    		}
    	}catch(TsException e){
    		errorlog("Exception in getTimeStampInfo!",e);
    	}	
    	// Type 1 returns entry 0 and type 3 entry 2; any other type, or a list too short, returns
    	// null.
    	if(type==1&&(tsInfoList!=null)&&(tsInfoList.size()>0))
    		return (String)tsInfoList.get(0);
    	else if((type==3)&&(tsInfoList!=null)&&(tsInfoList.size()>2))
    		return (String)tsInfoList.get(2);
    	else
    		return null;
    }
    /**
	 * get info of detached PKCS7 timestamp data<br>
	 * @param p7DetachedAndTsData	-	necessary, p7DetachedAndTsData pkcs7 data
	 * @param m_Iinitmodel	-	necessary, init model used to read the timestamp
	 * @return infoList: timestamp info, base64 digestAttr, base64 signCert, timestamp info, base64 timestamp<br>
	 * @throws IOException
	 * @throws CertificateEncodingException
	 */
    public ArrayList getP7DetachedAndTimeStampedDataInfo(byte[] p7DetachedAndTsData,int m_Iinitmodel) 
    				throws IOException, CertificateEncodingException {
    	Base64Util base64Util=new Base64Util(applicationName);
    	ArrayList infoList=new ArrayList();
    	PdfPKCS7 pdfPKCS7=new PdfPKCS7();	
    	// rets holds the DER signing certificate, the messageDigest value and the DER time-stamp
    	// token, each null when absent.
    	byte[][] rets = pdfPKCS7.getTimeStampAndCertAndDigestAttrFromPKCS7(p7DetachedAndTsData);
    	byte[] timeStamp=null;
        if(rets!=null&&rets.length>2&&rets[2]!=null)
        	timeStamp=rets[2];
        // List order: time-stamp entry 0, Base64 messageDigest or "", Base64 certificate or "",
        // time-stamp entry 2, Base64 token.
        infoList.add(getInfoFromTimeStamp(timeStamp,m_Iinitmodel,1));
    	String digestAttr="";
		if(rets!=null&&rets.length>1&&rets[1]!=null)
			digestAttr=base64Util.BJS_EncodeBase64(rets[1]);
		//digestAttr digestInfo rets[1]
    	infoList.add(digestAttr);
    	String signCertString="";
    	if(rets!=null&&rets.length>0&&rets[0]!=null)
    		signCertString=base64Util.BJS_EncodeBase64(rets[0]);
    	infoList.add(signCertString);
    	infoList.add(getInfoFromTimeStamp(timeStamp,m_Iinitmodel,3));
    	infoList.add(base64Util.BJS_EncodeBase64(timeStamp));
    	return infoList;
    }
    
    
 	public byte[] pkcs7CounterSign(byte[] p7SignData,byte[] p7ConterSignData,int m_Iinitmodel,byte[] signCertBytes) 
 				throws Pkcs7SignException , IOException, CertificateException, InvalidKeyException, SecurityException, NoSuchProviderException, NoSuchAlgorithmException{
		// The countersigner's certificate is read from this stream only when it is appended below.
		DERInputStream CertTempstream = new DERInputStream(new ByteArrayInputStream(signCertBytes));
		
		try{
			DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(p7SignData));
			if(derInputStream==null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence)derInputStream.readObject();//get all
			if(whole==null)
				return null;
			// ContentInfo element 1 is the explicit [0] wrapper of the SignedData sequence:
			// version, digestAlgorithms, encapsulated content, [0] certificates, optional crls,
			// signerInfos.
			DERTaggedObject tagObj=(DERTaggedObject)whole.getObjectAt(1);
			if(tagObj==null)
				return null;
			DERConstructedSequence body=(DERConstructedSequence)tagObj.getObject();
			if(body==null)
				return null;	
			
			DERTaggedObject newDercertificates =null;
			// The certificates are expected at position 3 of the body.
			DERTaggedObject certObj=(DERTaggedObject)body.getObjectAt(3);
			DERConstructedSequence oriDercertificates=(DERConstructedSequence)certObj.getObject();
			// When the tagged certificates hold a single certificate, the parser returns that
			// certificate's own sequence, whose third element is its signature bit string; that
			// case is wrapped together with the new certificate in a fresh set. Otherwise the new
			// certificate is appended to the existing list, and either way it is re-tagged
			// implicit [0].
			if((oriDercertificates.size())>2){
				if(oriDercertificates.getObjectAt(2)instanceof DERBitString){
					DERConstructedSet counterDercertificates=new DERConstructedSet();
					counterDercertificates.addObject(oriDercertificates);
					counterDercertificates.addObject(CertTempstream.readObject());
					newDercertificates=new DERTaggedObject(false,0,counterDercertificates);//加到第二层
				}
				else {
					oriDercertificates.addObject(CertTempstream.readObject());
					newDercertificates=new DERTaggedObject(false,0,oriDercertificates);
				}
			}
			else {
				oriDercertificates.addObject(CertTempstream.readObject());
				newDercertificates=new DERTaggedObject(false,0,oriDercertificates);
			}
			
			DERConstructedSet signerinfos=null;
			// Six body elements mean crls are present, which moves signerInfos from position 4 to
			// 5.
			if((body.size())==6)
				signerinfos=(DERConstructedSet)body.getObjectAt(5);
			else 
				signerinfos=(DERConstructedSet)body.getObjectAt(4);
			if(signerinfos==null)
				return null;
			// Only the first SignerInfo receives the counter-signature.
			DERConstructedSequence signerinfo = (DERConstructedSequence)signerinfos.getObjectAt(0);
			if(signerinfo==null)
				return null;
			
			
			DERInputStream counterSignInputStream = new DERInputStream(new ByteArrayInputStream(p7ConterSignData));
			if(derInputStream==null)
				return null;
			DERConstructedSequence counterSignWhole = (DERConstructedSequence)counterSignInputStream.readObject();//get all
			if(counterSignWhole==null)
				return null;
			DERTaggedObject counterSignTagObj=(DERTaggedObject)counterSignWhole.getObjectAt(1);
			if(counterSignTagObj==null)
				return null;
			DERConstructedSequence counterSignBody=(DERConstructedSequence)counterSignTagObj.getObject();
			if(counterSignBody==null)
				return null;	
			// The counter-signing data is read with signerInfos at position 4, and its first
			// SignerInfo becomes the value of a counterSignature attribute.
			DERConstructedSet counterSignSignerinfos=(DERConstructedSet)counterSignBody.getObjectAt(4);
			if(counterSignSignerinfos==null)
				return null;
			DERConstructedSequence counterSignSignerinfo = (DERConstructedSequence)counterSignSignerinfos.getObjectAt(0);
			if(counterSignSignerinfo==null)
				return null;
					
			Attribute[] attributes;		    	    		
    		attributes = new Attribute[1];
    		attributes[0] = new Attribute(CMSAttributes.counterSignature, new DERSet(counterSignSignerinfo));

			
			
			
			// A SignerInfo of six or more elements is taken to end with [1] unsigned attributes.
			// If that content starts with an OID it is one attribute, so it and the new one go
			// into a new set and the SignerInfo is rebuilt with it at the end, replacing
			// signerinfos; otherwise the new attribute is appended to the existing list in place.
			if(signerinfo.getSize()>=6){
				DERTaggedObject signerinfoObj=(DERTaggedObject)signerinfo.getObjectAt(signerinfo.getSize()-1);
				DERConstructedSequence unauthenticatedAttributes=(DERConstructedSequence)signerinfoObj.getObject();
				if(unauthenticatedAttributes.getObjectAt(0)instanceof DERObjectIdentifier ){
					DERConstructedSet counterSignatures=new DERConstructedSet();
					counterSignatures.addObject(unauthenticatedAttributes);
					counterSignatures.addObject(attributes[0]);
					signerinfos=new DERConstructedSet();
					DERConstructedSequence newSignerinfo=new DERConstructedSequence();
					for(int i=0;i<signerinfo.getSize()-1;i++){
						newSignerinfo.addObject(signerinfo.getObjectAt(i));
					}
					newSignerinfo.addObject(new DERTaggedObject(false, 1, counterSignatures));
					signerinfos.addObject(newSignerinfo);
				}else{
					unauthenticatedAttributes.addObject(attributes[0]);
				}
			}else{
				// With no unsigned attributes, a new implicit [1] set holding only the
				// counterSignature is appended to the SignerInfo, which changes it in place inside
				// signerinfos.
				DERConstructedSet counterSignatures=new DERConstructedSet();
				counterSignatures.addObject(attributes[0]);
				signerinfo.addObject(new DERTaggedObject(false, 1, counterSignatures));
			}
			
			// The rebuilt body keeps version, digest algorithms and content, then the new
			// certificates and signer infos; the outer OID is the one verifyP7CompAttr_detach
			// routes to RSA, and tag [0] is explicit.
			DERConstructedSequence newWhole=new DERConstructedSequence();
			DERConstructedSequence newBody=new DERConstructedSequence();
			newBody.addObject(body.getObjectAt(0));
			newBody.addObject(body.getObjectAt(1));
			newBody.addObject(body.getObjectAt(2));
			newBody.addObject(newDercertificates);	
			newBody.addObject(signerinfos);
			newWhole.addObject(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
			newWhole.addObject(new DERTaggedObject(0,newBody));
					
			// The rebuilt tree is DER encoded into the returned bytes.
			ByteArrayOutputStream bOut=new ByteArrayOutputStream();  
			DEROutputStream dout=new DEROutputStream(bOut);
	    	dout.writeObject(newWhole);
	    	dout.close();
			return bOut.toByteArray();			
		}catch(Exception e){
			errorlog("Exception in BJE_Pkcs7CounterSign!",e);
    		throw new Pkcs7SignException("Exception in BJE_Pkcs7CounterSign!");
		}
	}
	/**
	 * The signed attributes as the signature covers them: a SET. Read from their implicit [0] tag,
	 * they come as a SEQUENCE, whose encoding no signature covers.
	 */
	private static byte[] signedAttributes(ASN1Sequence attributes) throws IOException {
		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
		for (int i = 0; i < attributes.size(); i++) {
			attributeVector.add(attributes.getObjectAt(i));
		}
		return new DERSet(attributeVector).getEncoded();
	}

 	/**
	 * get countersign pkg info<br>
	 * @param beSignedBlob	-	necessary, countersigned pkcs7 data
	 * @return rets: cert list, sign value, content types, signing times, message digests, countersign values, encoded attributes
	 * @throws Pkcs7DecodeException
	 */
	public Object[] getP7CounterSignDataInfo(byte[] beSignedBlob)
			throws Pkcs7DecodeException {
		Object[] rets=new Object[7];
		try {
			DERInputStream derInputStream = new DERInputStream(
					new ByteArrayInputStream(beSignedBlob));
			if (derInputStream == null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence) derInputStream
					.readObject();// get all
			if (whole == null)
				return null;
			DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
			if (tagObj == null)
				return null;
			DERConstructedSequence body = (DERConstructedSequence) tagObj
					.getObject();
			if (body == null)
				return null;
			DERTaggedObject certObj = (DERTaggedObject) body.getObjectAt(3);
			DERConstructedSequence dercertificates = (DERConstructedSequence) certObj
					.getObject();
			ArrayList certList=new ArrayList();
			// A lone certificate means no countersigner was added, so null is returned. Otherwise
			// entries from index 1 on are the countersigners' certificates in the order
			// pkcs7CounterSign appended them, index 0 being the original signer's.
			if (dercertificates.size() == 3
					&& dercertificates.getObjectAt(2) instanceof DERBitString) {
				return null;
			}else{
				for(int i=1;i<dercertificates.size();i++){
					DERConstructedSequence cert=(DERConstructedSequence)dercertificates.getObjectAt(i);
					certList.add(cert.getEncoded());
				}
			}
			rets[0]=certList;

			// signerInfos is read at position 4, so crls are taken to be absent.
			DERConstructedSet signerinfos = (DERConstructedSet) body
					.getObjectAt(4);
			if (signerinfos == null)
				return null;
			DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos
					.getObjectAt(0);
			if (signerinfo == null)
				return null;
			// The signature value is read at position 4 of the first SignerInfo, where it sits
			// when that SignerInfo has no signed attributes.
			DEROctetString digest = (DEROctetString) signerinfo.getObjectAt(4);
			if (digest == null)
				return null;
			rets[1]=digest.getOctets();
			
			ArrayList contentTypeList=new ArrayList();
			ArrayList signingTimeList=new ArrayList();
			ArrayList messageDigestList=new ArrayList();
			ArrayList counterSignValueList=new ArrayList();
			ArrayList attributeSetBinaryList=new ArrayList();
			
			if (signerinfo.size() >= 6) {
				DERTaggedObject signerinfoObj = (DERTaggedObject) signerinfo
						.getObjectAt(signerinfo.getSize() - 1);
				DERConstructedSequence unauthenticatedAttributes = (DERConstructedSequence) signerinfoObj
						.getObject();
				if (unauthenticatedAttributes != null) {
					// Single-attribute form, as pkcs7CounterSign writes the first
					// counter-signature: its value set is at position 1, and the first SignerInfo
					// in it has the signature at 5 and the [0] signed attributes at 3.
					if (unauthenticatedAttributes.getObjectAt(0) instanceof DERObjectIdentifier) {
						DERConstructedSet counterSignerinfos = (DERConstructedSet) unauthenticatedAttributes
								.getObjectAt(1);
						DERConstructedSequence counterSignerinfo=(DERConstructedSequence)counterSignerinfos.getObjectAt(0);
						DEROctetString counterSignValue=(DEROctetString)counterSignerinfo.getObjectAt(5);
						counterSignValueList.add(counterSignValue.getOctets());
						
						DERTaggedObject atrributesObj=(DERTaggedObject)counterSignerinfo.getObjectAt(3);
						DERConstructedSequence atrributes=(DERConstructedSequence)atrributesObj.getObject();
						// The attributes are re-encoded as a SET, the form their signature covers,
						// so verifyPkcs7CounterSign can check it.
						attributeSetBinaryList.add(signedAttributes(atrributes));
						
						// Attributes are read by position: content type 0, signing time 1,
						// messageDigest 2, the order signAttributeP7RSA and signAttributeP7SM2
						// write them in.
						DERConstructedSequence contentTypeAtrribute=(DERConstructedSequence)atrributes.getObjectAt(0);
						DERConstructedSet contentTypeSet=(DERConstructedSet)contentTypeAtrribute.getObjectAt(1);
						DERObjectIdentifier contentType=(DERObjectIdentifier)contentTypeSet.getObjectAt(0);
						contentTypeList.add(contentType.toString());
						
						DERConstructedSequence signingTimeAtrribute=(DERConstructedSequence)atrributes.getObjectAt(1);
						DERConstructedSet signingTimeSet=(DERConstructedSet)signingTimeAtrribute.getObjectAt(1);
						DERUTCTime signingTime=(DERUTCTime)signingTimeSet.getObjectAt(0);
						// Only the date is kept, in GMT+8, so a signing time of 20:00 UTC already
						// shows the next day.
						SimpleDateFormat dbDateFormat=new SimpleDateFormat("yyyy-MM-dd");
						dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						String strOptDate=dbDateFormat.format(signingTime.getDate());
						signingTimeList.add(strOptDate);
						
						DERConstructedSequence messageDigestAtrribute=(DERConstructedSequence)atrributes.getObjectAt(2);
						DERConstructedSet messageDigestSet=(DERConstructedSet)messageDigestAtrribute.getObjectAt(1);
						DEROctetString messageDigest=(DEROctetString)messageDigestSet.getObjectAt(0);
						messageDigestList.add(messageDigest.getOctets());
					}else{
						// List form: each element is one counterSignature attribute, handled the
						// same way, and every list grows in the same order.
						for(int i=0;i<unauthenticatedAttributes.size();i++){
							DERConstructedSequence counterSignerinfos = (DERConstructedSequence) unauthenticatedAttributes
									.getObjectAt(i);
							DERConstructedSet counterSignerinfoSet=(DERConstructedSet)counterSignerinfos.getObjectAt(1);
							DERConstructedSequence counterSignerinfo=(DERConstructedSequence)counterSignerinfoSet.getObjectAt(0);
							DEROctetString counterSignValue=(DEROctetString)counterSignerinfo.getObjectAt(5);
							counterSignValueList.add(counterSignValue.getOctets());
							
							DERTaggedObject atrributesObj=(DERTaggedObject)counterSignerinfo.getObjectAt(3);
							DERConstructedSequence atrributes=(DERConstructedSequence)atrributesObj.getObject();
							attributeSetBinaryList.add(signedAttributes(atrributes));
							
							DERConstructedSequence contentTypeAtrribute=(DERConstructedSequence)atrributes.getObjectAt(0);
							DERConstructedSet contentTypeSet=(DERConstructedSet)contentTypeAtrribute.getObjectAt(1);
							DERObjectIdentifier contentType=(DERObjectIdentifier)contentTypeSet.getObjectAt(0);
							contentTypeList.add(contentType.toString());
							
							DERConstructedSequence signingTimeAtrribute=(DERConstructedSequence)atrributes.getObjectAt(1);
							DERConstructedSet signingTimeSet=(DERConstructedSet)signingTimeAtrribute.getObjectAt(1);
							DERUTCTime signingTime=(DERUTCTime)signingTimeSet.getObjectAt(0);
							SimpleDateFormat dbDateFormat=new SimpleDateFormat("yyyy-MM-dd");
							dbDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
							String strOptDate=dbDateFormat.format(signingTime.getDate());
							signingTimeList.add(strOptDate);
							
							DERConstructedSequence messageDigestAtrribute=(DERConstructedSequence)atrributes.getObjectAt(2);
							DERConstructedSet messageDigestSet=(DERConstructedSet)messageDigestAtrribute.getObjectAt(1);
							DEROctetString messageDigest=(DEROctetString)messageDigestSet.getObjectAt(0);
							messageDigestList.add(messageDigest.getOctets());
						}
					}
				}
			}
			// All five lists are index-aligned with certList, which verifyPkcs7CounterSign relies
			// on.
			rets[2]=contentTypeList;
			rets[3]=signingTimeList;
			rets[4]=messageDigestList;
			rets[5]=counterSignValueList;
			rets[6]=attributeSetBinaryList;
			return rets;

		} catch (Exception e) {
			errorlog("Exception in get Pkcs7 CounterSignData Info!", e);
			throw new Pkcs7DecodeException(
					"Exception in get Pkcs7 CounterSignData Info!");
		}
	}
	
	/**
	 * get sign value of the first signer<br>
	 * @param beSignedBlob	-	necessary, pkcs7 data
	 * @return sign value
	 * @throws Pkcs7DecodeException
	 */
	public byte[] getP7SignDataInfoR(byte[] beSignedBlob) throws Pkcs7DecodeException {
		try{
			DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(beSignedBlob));
			if(derInputStream==null)
				return null;
			DERConstructedSequence whole = (DERConstructedSequence)derInputStream.readObject();//get all
			if(whole==null)
				return null;
			DERTaggedObject tagObj=(DERTaggedObject)whole.getObjectAt(1);
			if(tagObj==null)
				return null;
			DERConstructedSequence body=(DERConstructedSequence)tagObj.getObject();
			if(body==null)
				return null;

			DERConstructedSet signerinfos=(DERConstructedSet)body.getObjectAt(4);
			if(signerinfos==null)
				return null;
			DERConstructedSequence signerinfo = (DERConstructedSequence)signerinfos.getObjectAt(0);
			if(signerinfo==null)
				return null;
			// The first signer's signature is taken from position 4 of its SignerInfo, with
			// signerInfos at position 4 of the body.
			DEROctetString digest=(DEROctetString)signerinfo.getObjectAt(4);
			if(digest==null)
				return null;
			return digest.getOctets();
		}catch(Exception e){
			errorlog("Exception in get Pkcs7 CounterSignData Info!",e);
    		throw new Pkcs7DecodeException("Exception in get Pkcs7 CounterSignData Info!");
		}
	}
	 /**
	 * verify countersign data<br>
	 * @param infoList  countersign info from getP7CounterSignDataInfo
	 * @return 1 verified, -1 not verified, -2 info lists of different size
	 */
		public int verifyPkcs7CounterSign(Object[] infoList) throws HashException, IOException,
				GetCertInfoException {
			CertificateUtil certUtil = new CertificateUtil(applicationName);
			ArrayList certs = (ArrayList) infoList[0];
			byte[] oriSignValue=(byte[])infoList[1];
			ArrayList contentTypeList = (ArrayList) infoList[2];
			ArrayList signingTimeList = (ArrayList) infoList[3];
			ArrayList messageDigestList = (ArrayList) infoList[4];
			ArrayList counterSignValueList = (ArrayList) infoList[5];
			ArrayList attributeSetBinaryList = (ArrayList) infoList[6];
			
			// Any length mismatch returns -2 before any signature is checked.
			if(certs.size()!=contentTypeList.size()||certs.size()!=signingTimeList.size()||certs.size()!=messageDigestList.size()||certs.size()!=counterSignValueList.size()||certs.size()!=attributeSetBinaryList.size())
				return -2;  //list sizes do not match

			byte[] signCert=null;
			for (int i = 0; i < certs.size(); i++) {
				// Slots 0, 1 and 3 are filled to match what verifyPkcs7ByHashContainAttrSM2 and
				// RSA read; slot 2 stays null.
				byte[][] certAndsignedValue = new byte[4][];
				certAndsignedValue[0] = (byte[]) certs.get(i);
				certAndsignedValue[1] = (byte[]) counterSignValueList
						.get(i);
				certAndsignedValue[3] = (byte[]) messageDigestList
						.get(i);
				X509CertificateStructure counterSignCert=certUtil.getX509CertStrc(certAndsignedValue[0]);
				String contentType=(String)contentTypeList.get(i);
				// A counter-signature covers the original signature value, so that value is hashed
				// according to the content type and compared with each countersigner's
				// messageDigest.
				byte[] hashedData=this.hashByteByContentType(oriSignValue, counterSignCert, contentType);
				byte[] attributeSetBinary=(byte[])attributeSetBinaryList.get(i);
				// The SM2 content type selects the SM2 check and the other listed type the RSA
				// check; the first countersigner that fails returns -1.
				if(contentType.equals("1.2.156.10197.6.1.4.2.1")){
					signCert=verifyPkcs7ByHashContainAttrSM2(certAndsignedValue,attributeSetBinary,hashedData);
				}else if(contentType.equals("1.2.840.113549.1.7.1")){
					signCert=verifyPkcs7ByHashContainAttrRSA(certAndsignedValue,attributeSetBinary,hashedData);
				}
				if(signCert==null)
					return -1;
			}
			// With no countersigners the loop never runs, signCert stays null, and -1 is returned.
			if(signCert!=null){
				return 1;
			}else{
				return -1;
			}	
		}
	 /**
	 * hash data by PKCS7 countersignature info
	 * @param inData
	 *            original data
	 * @param strucCert
	 *            countersign cert
	 * @param contentType
	 *            content type oid of the countersignature
	 * @return hahsed data
	 * @throws HashException
	 * 
	 */
		public byte[] hashByteByContentType(byte[] inData,X509CertificateStructure strucCert,String contentType) throws HashException {
			// SM2 content type: SM3 through WrapCard with the certificate's 64 key bytes after the
			// leading byte and a fixed user ID, both null when no certificate is given; a failure
			// is logged and null returned.
			if (contentType.equals("1.2.156.10197.6.1.4.2.1")) {
				byte[] publicKey = null;
				byte[] id = null;
				if(strucCert!=null){
	        		SubjectPublicKeyInfo spki = strucCert.getSubjectPublicKeyInfo();
	    			byte[] bPubKey = spki.getPublicKeyData().getBytes();   
	    			publicKey = new byte[64];
	    			System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
	    			id = "1234567812345678".getBytes();
	    		}
				try {
					WrapCard wCard=new WrapCard();
					return wCard.sm3(inData, publicKey, id);
				} catch (Exception e) {
					errorlog("Exception in sm2 signature with hashed Data!",e);
					return null;
				}
			} else {
				HashUtil hashUtil = new HashUtil(applicationName);
				// Other content types are hashed with BJS_HashBytes and the selector 1L.
				return hashUtil.BJS_HashBytes(1L, inData);
	
			}	
		}

	public byte[] signAttributeP7Ybq(byte[] hashedData, String oids, int m_Iinitmodel,
			byte[] m_signCertBytes, String m_keyType, String m_container, PrivateKey privateCrtKey, byte[] privateKeyByte)
			throws Pkcs7SignException {
        try{
    		byte[] p7SignData=null;
    		byte[] signedBuf=null;
    		Map oidMap = null;
    		// Empty or null oids give an empty map, meaning no extra attributes; equals is called
    		// on the literal, so null does not throw there.
    		if("".equals(oids) || oids==null){
    			oidMap = new HashMap();
    		}else{ 
    			oidMap = getMapInfoFromJson(oids);
    		}
			//rsa
			if(m_Iinitmodel==4||m_Iinitmodel==6){
				// The RSA path signs with the JCA PrivateKey, the SM2 path with privateKeyByte;
				// other models return null.
				p7SignData=signAttributeP7RSAYbq(hashedData,oidMap,m_signCertBytes,privateCrtKey);	
			}//sm2
			else if(m_Iinitmodel==7||m_Iinitmodel==8){
				p7SignData=signAttributeP7SM2Ybq(hashedData,oidMap,m_signCertBytes,privateKeyByte);	
			}
    		
    		return p7SignData;
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7Ybq!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7Ybq!",e);
    	}
    }
	
	private Map getMapInfoFromJson(String json){
		Map oidValueMap = new HashMap();
		//{"1.2.156.197.1.1":"22232323232323232323233232","2.2.155.161.2.5":"sddddddddd"}
		json = json.replaceAll("[\"{}]","");
		// After quotes and braces are removed, {"1.2.3":"v1","1.2.4":"v2"} becomes
		// 1.2.3:v1,1.2.4:v2, split on commas and then colons into key and value. Base64 values
		// contain neither character; an entry without a colon throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
		String[] strarray = json.split(",");
		for(int i = 0 ; i < strarray.length ; i++){
			String[] strarray2 = strarray[i].split(":");
			for(int j = 0 ; j < strarray2.length ; j++){
				oidValueMap.put(strarray2[0], strarray2[1]);
			}
		}
		return oidValueMap;
	}
	public byte[] signAttributeP7RSAYbq(byte[] hashedData, Map oids, byte[] m_signCertBytes, PrivateKey privateCrtKey)
			throws Pkcs7SignException {
        try{    		    	    	
    		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
    		Attribute[] attributes;
	    	// The array has room for content type, one slot per map entry and messageDigest; the
	    	// vector holds the same attributes in that order, with map entries in HashMap
	    	// iteration order.
	    	attributes = new Attribute[2+oids.size()];
	    	attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));
	    	attributeVector.add(attributes[0]);
	    	
	    	Set set = oids.keySet();
	    	int attributesOidNum = 0;
	    	int attributesOidLength = 0;
	    	Base64Util base64Util=new Base64Util(applicationName);
	    	Iterator iter = set.iterator();
	    	while(iter.hasNext()){
	    		attributesOidNum++;
	    		String key = (String)iter.next();
	    		String value = (String)oids.get(key);
	    		// Each value is Base64 decoded and must parse as a DER sequence, which becomes the
	    		// single value of an attribute under its OID key.
	    		ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(base64Util.BJS_DecodeBase64(value)));
	    		if (derInputStream == null)
	    			break;
	    		DERSequence whole = (DERSequence) derInputStream.readObject();// get all
	    		attributes[attributesOidNum] = new Attribute(new DERObjectIdentifier(key), new DERSet(whole));
	    		attributeVector.add(attributes[attributesOidNum]);
	    		attributesOidLength += attributes[attributesOidNum].getEncoded().length;
			
	     	}
	    	// messageDigest comes last, and unlike signAttributeP7RSA no signingTime attribute is
	    	// added.
	    	attributes[attributesOidNum+1] = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hashedData)));
	    	attributeVector.add(attributes[attributesOidNum+1]);
	    	DERSet derRSet=new DERSet(attributeVector);	    	
	    	DERSequence attributeSequence=new DERSequence(attributeVector);
	    	DERTaggedObject derTaggedObject=new DERTaggedObject(false, 0, attributeSequence);
	    	
	    	byte[] attributesByte = derRSet.getEncoded();
    		
	    	CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
			
			Signature oSign=null;
			String hashTypeString=HashUtil.getHashAlg(applicationName);
			// The JCA Signature hashes the attribute SET with the configured algorithm before
			// signing, and the PKCS#7 is labelled with the same name.
			if("SHA1".equals(hashTypeString)){
				oSign = Signature.getInstance("SHA1withRSA");
			}
			else if("SHA256".equals(hashTypeString)){
				oSign = Signature.getInstance("SHA256withRSA");
			}
			oSign.initSign(privateCrtKey);				
			oSign.update(attributesByte);	
			byte[] signedBuf=oSign.sign();		
			
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, hashTypeString, "");

    		// The tagged attributes become the signed attributes, and null content keeps the
    		// result detached.
    		return p7sign.getEncoded(signedBuf, null, derTaggedObject);
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7RSA!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7RSA!",e);
    	}
    }
	
	
	public byte[] signAttributeP7SM2Ybq(byte[] hashedData, Map oids, byte[] m_signCertBytes, byte[] privateKeyByte)
			throws Pkcs7SignException {
		byte[] p7SignData=null;
		byte[] signedBuf=null;
		try{
    		ASN1EncodableVector attributeVector = new ASN1EncodableVector();
    		Attribute[] attributes;
	    	// Only three slots: each map entry overwrites slot 1, but each is also added to the
	    	// vector, so the vector, not the array, holds every extra attribute.
	    	attributes = new Attribute[3];
	    	attributes[0] = new Attribute(CMSAttributes.contentType, new DERSet(new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1")));
	    	attributeVector.add(attributes[0]);
	    	
	    	Set set = oids.keySet();
	    	int attributesOidNum = 0;
	    	int attributesOidLength = 0;
	    	Base64Util base64Util=new Base64Util(applicationName);
	    	Iterator iter = set.iterator();
	    	while(iter.hasNext()){
	    		attributesOidNum++;
	    		String key = (String)iter.next();
	    		String value = (String)oids.get(key);
	    		ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(base64Util.BJS_DecodeBase64(value)));
	    		if (derInputStream == null)
	    			break;
	    		DERSequence whole =(DERSequence)derInputStream.readObject();// get all
	    		attributes[1] = new Attribute(new DERObjectIdentifier(key), new DERSet(whole));
	    		attributeVector.add(attributes[1]);
	     	}
	    	attributes[2] = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(hashedData)));
	    	attributeVector.add(attributes[2]);
	    	
	    	CertificateUtil certU=new CertificateUtil(applicationName);
	    	X509CertificateStructure strcSignCert=certU.getX509CertStrc(m_signCertBytes);
			X509CertificateStructure[] x509Certs=new X509CertificateStructure[1];
			x509Certs[0]=strcSignCert;
			SubjectPublicKeyInfo spki = strcSignCert.getSubjectPublicKeyInfo();
			
			byte[] bPubKey = spki.getPublicKeyData().getBytes(); 
			
			byte[] publicKey = new byte[64];
			System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
			WrapCard wCard=new WrapCard();
			DERSet derRSet=new DERSet(attributeVector);	    	
	    	DERSequence attributeSequence=new DERSequence(attributeVector);
	    	DERTaggedObject derTaggedObject=new DERTaggedObject(false, 0, attributeSequence);
	    	
			// The DER of the SET is signed with sm3WithSM2Sign and the signer certificate, while
			// the tagged sequence built from the same vector is what gets embedded.
			byte[] attributesByte = derRSet.getDEREncoded();
			signedBuf = wCard.sm3WithSM2Sign(attributesByte, strcSignCert, privateKeyByte);
	        
	        CNPKCS7SignedData cnpkcs7SignedData=new CNPKCS7SignedData(x509Certs,null,"SM3","");
	        p7SignData=cnpkcs7SignedData.getEncoded(signedBuf, null, derTaggedObject);
    		return p7SignData;
    	}catch(Exception e){
    		errorlog("Exception in signAttributeP7SM2!",e);
    		throw new Pkcs7SignException("Exception in signAttributeP7SM2!",e);
    	}
    }



	public byte[] signHashedDataByP7Detach(byte[] hashedData, int m_Iinitmodel, byte[] m_signCertBytes, String m_keyType, String m_container, RSAPrivateCrtKeyParameters privateCrtKey) throws Pkcs7SignException
	{
		try
		{
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;						
			byte[] p7SignData = null;
			byte[] signedBuf = null;
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ) 
			{
				// BJCASigner is set up with the private key and fed the digest; the output is
				// labelled SHA1 regardless, and only models 4 and 6 produce anything, others
				// returning null.
				BJCASigner bjcaSigner = new BJCASigner();
				bjcaSigner.init(true, privateCrtKey);
				bjcaSigner.update(hashedData, 0, hashedData.length);
				signedBuf = bjcaSigner.generateSignature();
				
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
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			String base64P7Sign = null;
			byte[] signedBuf = null;
			
			if( m_Iinitmodel == 4 || m_Iinitmodel == 6 ) //原文签名P7
			{
				//sign with privatekey
				Signature oSign = Signature.getInstance("SHA1withRSA");
				// SHA1withRSA over the raw blob, with the content embedded and the result Base64
				// encoded.
				oSign.initSign(privateKey);
				oSign.update(toBeSignedBlob);
				signedBuf = oSign.sign();
			
				PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
				
				byte[] p7SignData = p7sign.getEncoded(signedBuf, toBeSignedBlob);
				
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
			}
			else if( m_Iinitmodel == 5 ) 
			{
				try
				{					
					// The P11 device signs the raw blob; a P11ConnectException is logged and
					// swallowed, so null is returned.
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
			InputStream ois = new ByteArrayInputStream(m_signCertBytes);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Certificate[] certs = new Certificate[1];
			certs[0] = oCert;
						
			byte[] signedBuf = null;
			
			switch ( m_Iinitmodel )
			{
				case 4: //PFX模式离线原文签名
				{
					//sign with privatekey
					Signature oSign = Signature.getInstance("SHA1withRSA");
					// Model 4 signs the raw blob with SHA1withRSA through the JCA.
					oSign.initSign(privateKey);
					oSign.update(toBeSignedBlob);
					signedBuf = oSign.sign();				
					break;
				}
				case 6: //VPN容器模式原文签名
				{
					HashUtil hashU = new HashUtil("");
					// Model 6 hashes with selector 0L and has Card sign the digest; the reply's
					// first four bytes are a status that must be zero, and the rest is the
					// signature.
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
			// Both models are labelled SHA1, and no content is embedded, so the result is
			// detached.
			PKCS7SignedData p7sign = new PKCS7SignedData(certs, null, "SHA1", "");
			
			return p7sign.getEncoded(signedBuf, null);
		}
		catch(Exception ex)
		{
			errorlog("Exception in signing data by pkcs7!", ex);
			debuglog("Exception in signing data by pkcs7!");
			throw new Pkcs7SignException("Exception in signing data by pkcs7!");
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
			
			// The content must be embedded; it is turned into a String with the platform default
			// charset.
			byte[] inData = p7sign.getContentData();
			
			String origialData = new String(inData);
			
			// The list holds three strings: content, Base64 certificate and Base64 signature
			// value.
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
}
