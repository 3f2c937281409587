package cn.org.bjca.java.utils;

import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.jce.CNTimeStamp;
import org.bjca.jce.TimeStamp;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.jce.interfaces.TimeStampInterface;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.Store;

public class TimeStampUtil extends SuperUtil {

	public TimeStampUtil(String appName) {
		super(appName);
	}

	/*
	 * 创建时间戳请求
	 */
	public byte[] createTimeStampRequest(byte[] originalData,int m_Iinitmodel) throws HashException{
		
		try{
			byte[] tsRequest = (byte[])null;
			
			if(m_Iinitmodel == 7 || m_Iinitmodel == 8){
				
				WrapCard wCard = new WrapCard();
				byte[] hashedData = wCard.sm3(originalData, null, null);
				
				CNTimeStamp ts = new CNTimeStamp();
				tsRequest = ts.createRequest(hashedData); 
			}else{
				
				HashUtil hashUtil = new HashUtil(applicationName);
				byte[] hashBytes = hashUtil.BJS_HashBytes(0L, originalData);
				
				TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
				tsqGenerator.setCertReq(true);
				
				//生成时间戳请求
				BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
				TimeStampRequest request = tsqGenerator.generate(TSPAlgorithms.SHA1, hashBytes, nonce);
				 
				tsRequest = request.getEncoded();
			}
			
			return tsRequest;
		}catch(IOException e){
			e.printStackTrace();
			errorlog("Exception in create time stamp request!", e);
			debuglog("Exception in create time stamp request!");
			return null;
		}
	}
	
	public byte[] timeStampResponseByRequest(byte[] request,boolean isAttachCert,
			int m_Iinitmodel,X509CertificateStructure strcSignCert,PrivateKey privateKey,byte[] privatekeyByte,P11Interface p11Impl) throws TsException{
		
		try{
			byte[] p7SignedData = (byte[])null;
			
			if(m_Iinitmodel == 4 || m_Iinitmodel == 6){
				
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                InputStream   ois = new ByteArrayInputStream(strcSignCert.getEncoded());
				X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				// 将证书存入列表种
				List certList = new ArrayList();
				certList.add(oCert);
				Store certStore = new JcaCertStore(certList);
				// 设置签名器信息生成器的计算SHA1哈希值的算法提供
				JcaSimpleSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
				// 设置签名算法及私钥
				SignerInfoGenerator signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA1withRSA", privateKey,(X509Certificate) certs[0]);

				//设置时间戳策略
				TimeStampTokenGenerator tsTokenGen = new TimeStampTokenGenerator(signerInfoGenerator, new ASN1ObjectIdentifier("1.2"));
				tsTokenGen.addCertificates(certStore);
				// 设置时间戳应答生成器
				TimeStampResponseGenerator tsRespGen = new TimeStampResponseGenerator(tsTokenGen, TSPAlgorithms.ALLOWED);
				TimeStampRequest tsRequest = new TimeStampRequest(request);
				TimeStampResponse tsResp = tsRespGen.generate(tsRequest,new BigInteger("100000001"), new Date());
				
				TimeStampToken tsToken = tsResp.getTimeStampToken();
				p7SignedData = tsToken.getEncoded();
			}else if(m_Iinitmodel == 5){
		
			}else if(m_Iinitmodel == 7 || m_Iinitmodel == 8){
				
				X509CertificateStructure[] certs = new X509CertificateStructure[1];
				certs[0] = strcSignCert;
				
				CNTimeStamp cnTs = new CNTimeStamp(certs);
				cnTs.updateRequest(request);
				p7SignedData = cnTs.getEncoded(privatekeyByte, isAttachCert);
				
			}
			
			return p7SignedData;
		}catch(Exception e){
			
			e.printStackTrace();
			errorlog("Exception in signing data by pkcs7!", e);
			debuglog("Exception in signing data by pkcs7!");
			throw new TsException("Exception in signing data by pkcs7!");
		}
	}
	
	
	/*
	 * 签发时间戳
	 */
	public String timeStampResponse(byte[] toBeSignedBlob, boolean isAttachCert, 
			long signMethod,int m_Iinitmodel, X509CertificateStructure strcSignCert,byte[] m_signPfx, byte[] m_signCertBytes, 
			String m_keyType, String m_container,PrivateKey privateKey,byte[] privatekeyByte,P11Interface p11Impl) throws TsException {
		
		try{
			
			Base64Util base64Util = new Base64Util(applicationName);
			HashUtil hashUtil = new HashUtil(applicationName);
			String base64P7Sign = null;
			
			if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
				
				CertificateFactory oCf = CertificateFactory.getInstance("X.509");
				InputStream ois = new ByteArrayInputStream(m_signCertBytes);
				X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
				Certificate[] certs = new Certificate[1];
				certs[0] = oCert;
				
				TimeStamp ts = new TimeStamp(privateKey, certs, "SHA1");
				byte[] hashData = hashUtil.BJS_HashBytes(0L, toBeSignedBlob);
				ts.update(hashData, 0, hashData.length);
				byte[] p7SignData = ts.getEncoded(isAttachCert);
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
				
			} else if (m_Iinitmodel == 5) {
			
			} else if(m_Iinitmodel == 7 || m_Iinitmodel == 8){
				
				WrapCard wCard = new WrapCard();
				byte[] hashedData = wCard.sm3(toBeSignedBlob, null, null);
				
				X509CertificateStructure[] certs = new X509CertificateStructure[1];
				certs[0] = strcSignCert;
				
				CNTimeStamp cnTs = new CNTimeStamp(certs);
				cnTs.update(hashedData);
				
				byte[] p7SignedData = cnTs.getEncoded(privatekeyByte, isAttachCert);
				base64P7Sign = base64Util.BJS_EncodeBase64(p7SignedData);
			}
			
			return base64P7Sign;
		}catch(Exception e){
			errorlog("Exception in signing data by pkcs7!", e);
			debuglog("Exception in signing data by pkcs7!");
			throw new TsException("Exception in signing data by pkcs7!");
		}
	}
	
	/*
	 * 验证时间戳
	 */
	public boolean verifyTimeStamp(String originalData, String beSignedBlob,byte[] cert,int m_Iinitmodel) throws TsException {
		
		try{
			
			Base64Util base64Util = new Base64Util(applicationName);
			
			byte[] signedData = base64Util.BJS_DecodeBase64(beSignedBlob);
			boolean verified = false;
			
			if(m_Iinitmodel == 7 || m_Iinitmodel == 8){
				
				CNTimeStamp ts = new CNTimeStamp(signedData);
				verified = ts.verify(cert);
			}else{
				
				ContentInfo tsContentInfo = ContentInfo.getInstance(signedData);
				TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);
				//获取时间戳中携带的证书
				
				try{
					
					X509CertificateHolder certificate;
					if(cert != null && cert.length > 0){
						certificate = new X509CertificateHolder(cert);
					}else{
						certificate = (X509CertificateHolder) timeStampToken.getCertificates().getMatches(null).iterator().next();
					}
					//对生成的时间戳响应文件进行验签
					timeStampToken.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate));
					verified = true;
				}catch(Exception e){
					errorlog("Exception in verify time stamp!", e);
					debuglog("Exception in verify time stamp!");
					
					verified = false;
				}
			}
			
			return verified;
		}catch(Exception e){
			
			e.printStackTrace();
			errorlog("Exception in verify time stamp!", e);
			debuglog("Exception in verify time stamp!");
			
			throw new TsException("Exception in verify sign data by pkcs7!");
		}	
	}
	
	/*
	 * 获取时间戳中的信息
	 */
	public ArrayList getTimeStampInfo(String beSignedBlob,int m_Iinitmodel) throws Pkcs7DecodeException {
		
		try{
			
			Base64Util base64Util = new Base64Util(applicationName);
			ArrayList infoList=new ArrayList();
			byte[] p7signData = base64Util.BJS_DecodeBase64(beSignedBlob);
			
			TimeStampInterface ts=null;
			
			if(m_Iinitmodel == 7 || m_Iinitmodel == 8){
				ts = new CNTimeStamp(p7signData);
				
				byte[] timeByte = ts.getTimeByte();
				String time = new String(timeByte);
				String formateTime = time.substring(0,14);
				
				TimeZone defaultTZ = TimeZone.getDefault(); 
				TimeZone.setDefault(TimeZone.getTimeZone("Zulu"));
				
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = dateformat.parse(formateTime);
				dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				String conversionTime = dateformat.format(date);
				
				TimeZone.setDefault(defaultTZ);
				
				infoList.add(conversionTime);
				
				byte[] originalHashByte = ts.getOriginalHashByte();
				String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
				infoList.add(base64HashValue);
				
				byte[] cert = ts.getSignCertByte();
				if(cert != null){
					String base64Cert = base64Util.BJS_EncodeBase64(cert);
					infoList.add(base64Cert);
				}else
					infoList.add(null);
				
				String serialNumber = ts.getSerialNumber();
				infoList.add(serialNumber);
				
			}else{
				
				ContentInfo tsContentInfo = ContentInfo.getInstance(p7signData);
				TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);
				
				Date tsDate = timeStampToken.getTimeStampInfo().getGenTime();
				
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
				dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				String conversionTime = dateformat.format(tsDate);
				infoList.add(conversionTime);
				
				byte[] messageImprint = timeStampToken.getTimeStampInfo().getMessageImprintDigest();
				
				String messageImprintStr = base64Util.BJS_EncodeBase64(messageImprint);
				infoList.add(messageImprintStr);
				
				X509CertificateHolder certificate = (X509CertificateHolder) timeStampToken.getCertificates().getMatches(null).iterator().next();
				infoList.add(base64Util.BJS_EncodeBase64(certificate.getEncoded()));
				
				String certSerialNumber = timeStampToken.getSID().getSerialNumber().toString(16);
				infoList.add(certSerialNumber);
			}
			
			return infoList;
		}catch(Exception e){
			
			errorlog("Exception in decoding time stamp data!", e);
			debuglog("Exception in decoding time stamp data!");
			
			e.printStackTrace();
			throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
		}
	}
}
