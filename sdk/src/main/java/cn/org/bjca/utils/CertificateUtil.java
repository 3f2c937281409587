/*
 * Parses X.509 certificates, revocation lists and PKCS#7 certificate bundles given as DER bytes or
 * Base64, and checks them. BJC_GetBasicCertInfo reads one certificate field as a string, chosen by
 * a numeric code. The date helpers and BJC_VerifyUsrCertificate_old_version call it for the start
 * date, end date, serial and issuer. The three verify methods run their checks in a fixed order:
 * issuer signature, validity dates, revocation, then blacklists. Each returns a negative code at
 * the first failed check; a blacklist hit overrides the result with -4. Signature checks use
 * SM3-with-SM2 for EC keys and RSA otherwise; RSA is retried with another hash and, for
 * certificates, with a third signer.
 */
package cn.org.bjca.utils;

import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.security.SuperEngine;

import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.ASN1TaggedObject;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.pkcs.PKCSObjectIdentifiers;
import org.bjca.asn1.x509.CertificateList;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.asn1.x509.X509Extension;
import org.bjca.asn1.x509.X509Extensions;
import org.bjca.asn1.x509.X509Name;
import org.bjca.asn1.x9.X9ObjectIdentifiers;
import org.bjca.crypto.CryptoException;
import org.bjca.crypto.digests.SHA256Digest;
import org.bjca.crypto.params.RSAKeyParameters;
import org.bjca.crypto.signers.BJCASigner;
import org.bjca.crypto.signers.SM2Signer;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.provider.X509CRLObject;
import org.bjca.math.ec.ECPoint;
import org.bjca.util.P7bUtil;

public class CertificateUtil extends SuperUtil {
	/**
	 * Matched against each extended key usage entry in isTimeStampCert; this dotted OID is the
	 * standard time-stamping key purpose.
	 */
	public final static String timestamp="1.3.6.1.5.5.7.3.8";
	public CertificateUtil(String appName){
		super(appName);
	}

	/**
	 * Uses the platform's default X.509 factory; malformed bytes reach the caller as a
	 * CertificateException rather than being logged.
	 */
	public PublicKey getCertPublicKey(byte[] usrCert) throws CertificateException{
		/* 利用Java 自带的函数库解析证书, 获取证书公钥
		 */
		CertificateFactory oCf=CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(usrCert);
		X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
		return oCert.getPublicKey();
	}

	/**
	 * Returns true only when some extended key usage entry equals timestamp. Every failure becomes
	 * false after logging: a missing "BC" provider, or a certificate without the extension
	 * (getExtendedKeyUsage then gives null, so ls.size() throws).
	 */
	public boolean isTimeStampCert(byte[] usrCert){
		try{
           CertificateFactory oCf=CertificateFactory.getInstance("X.509","BC");
           InputStream ois = new ByteArrayInputStream(usrCert);
           X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
           List ls=oCert.getExtendedKeyUsage(); 
           int len=ls.size();
  		  
  		for(int i=0;i<len;i++){
		  String extendedOid=(String)ls.get(i);
		  if(timestamp.equals(extendedOid))
			  return true;
		 }
		}catch(Exception e){
			errorlog("Exception in parsing timestamp certificate",e);
			debuglog("Exception in parsing timestamp certificate");
		}
		return false;	
	}
	
	/*
	1- version , 
	2 - certificate serialnumber
	3 - signature algorithm type
	8 - certificate issuer's common name 
	11 - valid-from time 
	12 - valid-to time
	13 - subject's country name 
	14 - subject's organization name
	15 - subject's organization unit
	16 - subject's state
	17 - subject's common name
	18 - subject's locate
	19 - subject 's mail
	20 - issuer's distinguished name  
	21 - subject 's distinguished name
	22 - uniqid ?  , certificate unique identifier  //这一项需要服务器端帮助解决 
	23 - oid certificate  - 国家
	24 - oid certificate  - 组织结构
	25 - oid certificate  - 部门
	26 - oid certificate  - 省份
	27 - oid certificate  - 仅有姓名(不同于common name 为姓名@身份证）
	28 - oid certificate  - 地区
	29 - oid certificate  - 邮箱
	30 - Subject public key information  -  
	31 - Subject public key Algorithm   -  
	32 - Certificate policy  -  
	33 - ECC 公钥参数  -  
	34 - validity-from : yyyy/MM/dd/HH/mi/ss 
	35 - validity-to : yyyy/MM/dd/HH/mi/ss 
	other - null
	 *
	 */
	public String BJC_GetBasicCertInfo(final byte[] usrCert,final long infoType){
		// The certificate is parsed and both name sets are collected before the switch. A failure
		// in either step therefore makes every code return null, even the version, which needs
		// neither. Any exception is logged and gives null, and so do code 22 and unknown codes.
		int itype;
		String info=null;
		Base64Util base64Util=new Base64Util(applicationName);
		try{	
			// The short pattern feeds codes 11 and 12, which BJC_CheckCertValidity and
			// isCertEffective parse back with the same pattern. The long pattern feeds codes 34
			// and 35. Both use the default time zone.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			SimpleDateFormat newDateformat=new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
			/* 
			  读取用户证书公共项
			 */
			X509CertificateStructure cert=new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(usrCert));
			X509Name subjectX509Name =  cert.getSubject();
			String subjectName= subjectX509Name.toString().trim() ;
			X509Name issuerX509Name =  cert.getIssuer();
			String issuerName= issuerX509Name.toString().trim() ;

			String striC=null,striO=null,striOU=null,striS=null,striCN=null,striL=null,striE=null;
			// Splits the subject DN on commas and tests each token against the keys in a fixed
			// order. The first key found anywhere in the token decides, and the value is
			// everything after it. If a key repeats, the last token wins. EMAILADDRESS= is tested
			// before E= so the longer key is cut off whole.
			StringTokenizer stSubjectDN = new StringTokenizer( subjectName, "," );
			String strSubj;
			while( stSubjectDN.hasMoreTokens() ) {
				 strSubj = stSubjectDN.nextToken().trim();
				 if( strSubj.indexOf(  "C=" ) != -1 )
					 striC =strSubj.substring( strSubj.indexOf( "C="  ) +2);
				 else if( strSubj.indexOf( "O=" ) != -1 )
					 striO= strSubj.substring( strSubj.indexOf( "O=" ) +2);
				 else if( strSubj.indexOf( "OU=" ) != -1 )
					 striOU= strSubj.substring( strSubj.indexOf( "OU=" ) +3 );
				 else if( strSubj.indexOf( "ST=" ) != -1 )
					 striS= strSubj.substring( strSubj.indexOf( "ST=" ) +3 );
				 else if( strSubj.indexOf( "CN=" ) != -1 )
					 striCN=strSubj.substring( strSubj.indexOf( "CN="  ) + 3);
				 else if( strSubj.indexOf( "L=" ) != -1 )
					 striL=strSubj.substring( strSubj.indexOf( "L=" ) +2);
				 else if( strSubj.indexOf( "EMAILADDRESS=" ) != -1 )
					 striE= strSubj.substring( strSubj.indexOf( "EMAILADDRESS=" ) +13);
				 else if( strSubj.indexOf( "E=" ) != -1 )
						 striE= strSubj.substring( strSubj.indexOf( "E=" ) +2);
			 }	
		/*
		  oid 公共项读取
		*/		
		String strC=null,strO=null,strOU=null,strS=null,strCN=null,strL=null,strE=null;
		// Codes 23 to 29 come from a directory name inside the subject alternative name extension,
		// not from the subject. They stay null when there are no extensions, no such extension or
		// no directory name.
		X509Extensions extensions = cert.getTBSCertificate().getExtensions();
		if(extensions!=null){
			/*
			 * 获取证书扩展项
			 */
			X509Extension alternativeExt = extensions.getExtension(X509Extensions.SubjectAlternativeName);
			if (alternativeExt != null) {
				/*
				 * 扩展项不为空
				 */
				ASN1Sequence sequence = (ASN1Sequence) X509Extension.convertValueToObject(alternativeExt);
				@SuppressWarnings("unchecked")
    			Enumeration<Object> enumeration = (Enumeration<Object>) sequence
						.getObjects();
				ASN1Sequence sequence1 = null;
				while (enumeration.hasMoreElements()) {
					ASN1TaggedObject object = (ASN1TaggedObject) enumeration
							.nextElement();
					int tagNo = object.getTagNo();
					// Tag 4 is the directoryName choice of a GeneralName; only the first one found
					// is used.
					if (tagNo == 4) {
						/*
						 * 读取tagNo 为4
						 */
						sequence1 = (ASN1Sequence) object.getObject();
						break;
					}
				}
				if (sequence1 != null) {
					/*
					 * 转换为Java 可识别格式
					 */
					X509Name x509Name = new X509Name(sequence1);
					String strName=x509Name.toString().trim();
					debuglog(strName);
					StringTokenizer st = new StringTokenizer( strName, "," );
					String str;
					while( st.hasMoreTokens() ) {
					str = st.nextToken().trim();
		            // Here the value is cut at a fixed offset of 2 or 3 characters from the token
		            // start, whereas the subject loop cuts after the found key. C= must also stand
		            // at position 0.
		            if( str.indexOf( "C=" ) == 0)
		            	strC= str.substring( 2 );
		            else if( str.indexOf( "O=" ) != -1 )
		            	strO= str.substring( 2 );
		            else if( str.indexOf( "OU=" ) != -1 )
		            	strOU= str.substring( 3 );
		            else if( str.indexOf( "ST=" ) != -1 )
		            	strS= str.substring( 3 );
		            else if( str.indexOf( "CN=" ) != -1 )
		            	strCN= str.substring( 3 );
		            else if( str.indexOf( "L=" ) != -1 )
		            	strL= str.substring( 2 );
		            else if( str.indexOf( "E=" ) != -1 )
		            	strE= str.substring( 2 );
					}
				}
			}
		}
			
		// The long code is narrowed to int, so larger values wrap; for example 4294967297 becomes
		// 1 and returns the version.
		itype=(int)infoType;
		switch(itype){
			case 1:
				info=String.valueOf(cert.getVersion());
				break;
			case 2:
				// Gives the serial in lowercase hex with no leading zeros; 255 gives "ff".
				info=cert.getSerialNumber().getValue().toString(16);
				break;
			case 3:
				info=cert.getSignatureAlgorithm().getObjectId().getId();
				break;
			case 8:
				 //证书签发者
				StringTokenizer stIssuerDN = new StringTokenizer( issuerName, "," );
				while( stIssuerDN.hasMoreTokens() ) {
					 String strIss = stIssuerDN.nextToken().trim();
					 if( strIss.indexOf( "CN=" ) == 0 ){
						info = strIss.substring( 3 );
					 }
				}
				break;
			case 11:
	                //validFrom
	                Date startDate = cert.getStartDate().getDate();
	                info= dateformat.format(startDate);
	                break;
			case 12:
	               //validTo
	               Date endDate = cert.getEndDate().getDate();
	               info=dateformat.format(endDate);
	               break;
			case 13:
				info=striC;
				break;
			case 14:
				info= striO;
				break;
			case 15:
				info=striOU;
				break;
			case 16:
				info=striS;
				break;
			case 17:
				info=striCN;
				break;
			case 18:
				info= striL;
				break;
			case 19:
				info=striE;
				break;
			case 20:	
	            info=issuerName;
				break;
			case 21:
				info=subjectName;
				break;
			case 22:
				info=null;
				break;	
			case 23:
				info=strC;
				break;	
			case 24:
				info=strO;
				break;	
			case 25:
				info=strOU;
				break;	
			case 26:
				info=strS;
				break;	
			case 27:
				info=strCN;
				break;	
			case 28:
				info=strL;
				break;	
			case 29:
				info=strE;
				break;
			case 30:
				// Base64 of the raw subjectPublicKey bit-string contents, without the algorithm
				// identifier.
				SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
		        byte[] bPubKey=spki.getPublicKeyData().getBytes();
		        info=base64Util.BJS_EncodeBase64(bPubKey);
				break;
			case 31:
				 DERObjectIdentifier algorithmIdenti = cert.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
				  // Algorithms other than EC and RSA give an empty string rather than null.
				  if(X9ObjectIdentifiers.id_ecPublicKey.equals(algorithmIdenti) ){
					  info="ECC";
				  }else if(PKCSObjectIdentifiers.rsaEncryption.equals(algorithmIdenti)){
					  info="RSA";
				  }else{
					  info="";
				  }  	 
				break;
			case 32:
				
				 // Only the first policy OID is returned. A certificate without extensions, or
				 // without a certificate policies extension, throws here, so the method returns
				 // null.
				 byte[] certificatePolicies =cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.CertificatePolicies).getValue().getOctets();
				 ByteArrayInputStream bIn = new ByteArrayInputStream(certificatePolicies);
				 ASN1InputStream  aIn = new ASN1InputStream (bIn);
				 ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
				 ASN1Sequence seq2=(ASN1Sequence)seq.getObjectAt(0);
				 DERObjectIdentifier oid =(DERObjectIdentifier)seq2.getObjectAt(0);
				 info=oid.toString();
				break;
			case 33://get sm2 pubkey info
				SubjectPublicKeyInfo PubKey = cert.getSubjectPublicKeyInfo();
		        byte[] pubKeyByte=PubKey.getPublicKeyData().getBytes();
		        SM2Signer sm2 = new SM2Signer();
		        // The subject key bytes are decoded as a curve point through SM2Signer, and its
		        // affine coordinates are taken.
		        ECPoint pubkey = sm2.decodePoint(pubKeyByte);
		        BigInteger affineX = pubkey.getX().toBigInteger();
		        BigInteger affineY = pubkey.getY().toBigInteger();
		        // toByteArray gives two's-complement form, so a coordinate whose top bit is set
		        // gains a leading zero byte; a 32-byte value starting 0x80 becomes 33 bytes.
		        byte[] xByte =affineX.toByteArray();
		        String xStr=base64Util.BJS_EncodeBase64(xByte);
		        byte[] yByte =affineY.toByteArray();
		        String yStr = base64Util.BJS_EncodeBase64(yByte);
		        byte[] id ="1234567812345678".getBytes();
		        String idStr=base64Util.BJS_EncodeBase64(id);
		        // Three Base64 parts joined by ###: x, y, and the bytes of a fixed ID string.
		        info=xStr+"###"+yStr+"###"+idStr;
				break;
			case 34:
				 // Codes 34 and 35 give the same instants as 11 and 12, but down to the second.
				 Date newStartDate = cert.getStartDate().getDate();
				 info= newDateformat.format(newStartDate);
				break;
			case 35:
				//validTo
	             Date newEndDate = cert.getEndDate().getDate();
	             info= newDateformat.format(newEndDate);
				break;
			default:
				info=null;
		 }
		}catch(Exception e){
			info=null;
			errorlog("Exception in parsing certificate",e);
			debuglog("Exception in parsing certificate");
		}
		return info;
	}
	
	/*
	  读取用户证书自定义项
	  infoID-信息的OID值
	 */
	public String BJC_GetExtCertInfo(byte[] usrCert,final String infoID)
	{
		// infoID must be a dotted OID. An invalid OID, a certificate without extensions, a
		// decoding error or an absent extension all end in null.
		String info=null;
		try{
			DERObjectIdentifier derIdenti=new DERObjectIdentifier(infoID);
			X509CertificateStructure cert=new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(usrCert));
			X509Extension extension=cert.getTBSCertificate().getExtensions().getExtension(derIdenti);
			if (extension==null)
				return null;
			byte[] infoByte=extension.getValue().getOctets();
			// The raw extension octets, including any DER tag and length bytes, are decoded as
			// UTF-8.
			info=new String(infoByte,"utf-8");
			if(info!=null&&!info.equals("")){
				int head=info.charAt(0);
				// 12 is the DER tag of UTF8String. When present, the first two characters (the tag
				// and a one-byte length) are dropped, so octets 0C 03 'a' 'b' 'c' give "abc".
				// Other string types keep their header bytes.
				if(head==12){
					info=info.substring(2, info.length());
				}
			}
		}catch(Exception e){
			 info=null;
			 debuglog("Exception in getting certificate extension value:"+infoID);
		}
		return info;
	}
	
	 /*
	  * 验证证书列表，看证书是否合法。如果该证书的签发者跟用户的根证书一致，就进行签名验证。
	 ret=1 则：成功
	 ret=-1则：证书的签名有效性无效
	 ret=-2 则：证书过期
	 ret=-3 则：证书被挂失
	 ret=-4 则：证书被挂失
	 ret=-5 则：证书未生效
	  
	 usrCert 用户证书，p7 List :P7证书列表,m_verifyTime:过期时间提醒值  ，m_catypeList : 监测CRL的CA 列表 ，m_appProhibitsList:黑名单
	 m_uniqidoid:	 PKU oid 
	 */
	public int BJC_VerifyUsrCertificate_old_version(byte[] usrCert,
									  ArrayList p7List,
									  String m_verifyTime,
									  int m_policytype,
									  ArrayList m_catypeList,
									  Properties m_appProhibitsList,
									  String m_uniqidoid) throws CertificateException,ValidateCertException{
		// Iteration runs over a copy of the list object; ArrayList.clone is shallow, so the
		// certificates themselves are shared.
		ArrayList cloneP7List = (ArrayList)p7List.clone();
		int retValue = 0;
		/* 利用Java 自带的函数库去验证p7 证书 , 不支持 SM2证书
		 */
		CertificateFactory oCf=CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(usrCert);
		X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
		// The serial from code 2 is lowercase hex and is matched against the serialnum blacklist
		// as is.
		String serialNum=BJC_GetBasicCertInfo(usrCert,2);
		debuglog("Certificate serial number == "+serialNum);
		try{
			int p7Length = cloneP7List.size();
			// Tries each issuer certificate's key in turn, and the first successful verify sets 1
			// and stops. -1 is returned only if every key fails. An empty list leaves retValue at
			// 0, and the later checks still run.
			for(int  i = 0 ; i< p7Length ; i++){
				Certificate p7Obj =(Certificate) cloneP7List.get(i);
				debuglog("P7 certificate content == "+p7Obj.hashCode());
				PublicKey oPbKey = p7Obj.getPublicKey();
				try{
					oCert.verify(oPbKey);
				}catch(Exception ex){
					retValue = -1;
					continue;	
				}
				retValue = 1;
				break;
			}	
			if(retValue == -1){
				//证书不信任
				debuglog("The certificate is not trusted");
				return -1;
			}
		}catch(Exception e){
			errorlog("Exception in verifying certificate's p7",e);
			debuglog("Exception in verifying certificate's p7");
			throw new ValidateCertException("Exception in verifying certificate's p7");
		}
		/*
		 监测证书有效期时，
		 需统计是否过期还有多少天！
		 */
		if(1 == m_policytype || 2 == m_policytype){

			// Policies 1 and 2 check the start date first (-5). Then, only when m_verifyTime is
			// non-empty, they compare the days past expiry against that allowance.
			boolean isEffective=isCertEffective(usrCert);
			if(!isEffective){
				return -5;
			}
			
			String verifyTime=m_verifyTime;
			if(verifyTime!=null&&!verifyTime.equals("")){
				int iday=0;
				try{
					iday=BJC_CheckCertValidity(usrCert,null);
				}catch(Exception e){
					retValue = 0;
					errorlog("Exception in verifying certificate's validity",e);
					debuglog("Exception in verifying certificate's validity");
					throw new ValidateCertException("Exception in verifying certificate's validity");
				}
				// iday counts days since expiry and is negative while the certificate is valid, so
				// the check passes while iday stays below the allowance. With "30", a certificate
				// expired 10 days passes, and one expired 30 days gets -2.
				boolean bValidaty=((iday < Integer.parseInt(verifyTime))?true:false);
				debuglog("Actual expired days == "+iday);
				debuglog("Allowed to expire days == "+verifyTime);
				if(!bValidaty){
					debuglog("The certificate is expired!");
					return -2;
				}		
			}
		}
		/*
		 * 检查证书是否在CRL列表中 
		 */
		if(2 == m_policytype){
			// Policy 2 checks revocation against a copy of the shared SuperEngine.listCrl table,
			// keyed by CA name. Names in m_catypeList without an entry are skipped.
			Hashtable listCrl=(Hashtable)SuperEngine.listCrl.clone();
			for(int i=0;i<m_catypeList.size();i++){
				String caName=(String)m_catypeList.get(i);
				String issuerDn=BJC_GetBasicCertInfo(usrCert,20);
				X509CRLObject crlObj=null;
				try{
					crlObj=(X509CRLObject)listCrl.get(caName); //不在汇总列表里面的CRL 如何处理？：忽略，未监测CRL!
				}catch(Exception e){
					crlObj=null;
					errorlog("Exception in getting crl content from list",e);
					debuglog("Exception in getting crl content from list");
				}
				if(crlObj!=null){
					try{
						String crlIssuerDN=crlObj.getIssuerDN().getName();
						debuglog(caName+" CRL issuer DN == "+crlIssuerDN);
						debuglog(caName+" cert issuer DN == "+issuerDn);
						X509Name certIssuerX509DN = new X509Name(issuerDn);
						X509Name crlIssuerX509DN = new X509Name(crlIssuerDN);
						// A CRL applies only when its issuer equals the certificate's issuer as
						// X509Name values. A CA name mapped to another issuer's CRL therefore has
						// no effect.
						if(certIssuerX509DN.equals(crlIssuerX509DN)){
							debuglog("start verify "+caName+" CRL ");
							debuglog("the usercert == "+oCert);
							boolean isOnCRL=crlObj.isRevoked(oCert);
							debuglog("verify result == "+isOnCRL);
							if(isOnCRL){
								return -3;
							}
						}
					}catch(Exception e){
						errorlog("Exception in validating certificate by CRL",e);
						debuglog("Exception in validating certificate by CRL");
						throw new ValidateCertException("Exception in validating certificate by CRL");
					}
				}
			}//end from verifying crl
		}//end of 2==policytype
		String uniqid="";
		try{
			debuglog("The application oid == " + m_uniqidoid);
			debuglog("The user certificate == " + usrCert);
			uniqid=BJC_GetExtCertInfo(usrCert,m_uniqidoid);
			if(uniqid==null)
				uniqid="";
			debuglog("The user id == " + uniqid);
		}catch(Exception e){
			uniqid="";
			errorlog("Exception in getting certificate's unique id",e);
			debuglog("Exception in getting certificate's unique id"+m_uniqidoid);
		}
		
		// Both blacklists are read from the Properties as ArrayList values under "uniqid" and
		// "serialnum". A hit on either replaces the current result with -4; this is reached only
		// after the signature, date and CRL checks have passed.
		ArrayList listUniqid=(ArrayList)m_appProhibitsList.get("uniqid");
		debuglog("The black list of user id == " + listUniqid);
		ArrayList listSerialnum=(ArrayList)m_appProhibitsList.get("serialnum");
		debuglog("The black list of serialnum  == " + listSerialnum);

		if(listUniqid.indexOf(uniqid)>-1){
			retValue=-4;
			debuglog("The certificate has been frozen!");
		}
		if(listSerialnum.indexOf(serialNum)>-1){
			retValue=-4;
			debuglog("The certificate has been frozen!");
		}
		return retValue;
	}

	/*
	  * 验证证书列表，看证书是否合法。如果该证书的签发者跟用户的根证书一致，就进行签名验证。
	 ret=1 则：成功
	 ret=-1则：证书的签名有效性无效
	 ret=-2 则：证书过期
	 ret=-3 则：证书被挂失
	 ret=-4 则：证书被挂失
	 ret=-5 则：证书未生效
	  
	 p7List :P7证书列表,m_verifyTime:过期时间提醒值  ，m_catypeList : 监测CRL的CA 列表 
	 m_appProhibitsList:黑名单
	 m_uniqidoid:	 PKU oid 
	 */
	public int verifyCertificate(byte[] usrCert,
									  int m_Iinitmodel,
									  HashMap p7Map,
									  Hashtable crlTable,
									  String m_verifyTime,
									  int m_policytype,
									  ArrayList m_catypeList,
									  Properties m_appProhibitsList,
									  String m_uniqidoid) throws CertificateException,ValidateCertException{
		// The issuer certificate is looked up in p7Map by the child's issuer X509Name and checked
		// with validateCertSignature, so SM2 certificates are covered. If no entry is found, -1 is
		// returned without any signature attempt.
		int retValue = 0;
		/* 利用Bouncycastle 的函数库去验证p7 证书  , 支持SM2证书
		 */
		X509CertificateStructure cert = null;
		try {
			cert = new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(usrCert));
		} catch (IOException e1) {
			errorlog("Exception in configure certificate structure",e1);
			debuglog("Exception in configure certificate structure");
		}
		// Lowercase hex serial. The CRL sets must hold serials in this form, while the serialnum
		// blacklist is matched against the upper-cased form.
		String serialNum	=	cert.getSerialNumber().getValue().toString(16);
		//继续获取颁发者
		X509Name certX509Name = cert.getIssuer();
		debuglog("Certificate serial number == " + serialNum);
		try{
			X509CertificateStructure p7Obj = (X509CertificateStructure) p7Map.get(certX509Name);
			if(p7Obj ==null){
				return -1;
			}
			debuglog("P7 certificate content == " + p7Obj.hashCode());
			boolean isSuccess=validateCertSignature(p7Obj,cert,m_Iinitmodel);
			if(! isSuccess){
				debuglog("The certificate is not trusted");
				return -1;
			}
			retValue= 1;
		}catch(Exception e){
			e.printStackTrace();
			errorlog("Exception in verifying certificate's p7",e);
			debuglog("Exception in verifying certificate's p7");
			throw new ValidateCertException("Exception in verifying certificate's p7");
		}
		/*
		 监测证书有效期时，
		 需统计是否过期还有多少天！
		 */
		if(1 == m_policytype || 2 == m_policytype){
			//检查证书的起止时间
			Date startDate =cert.getStartDate().getDate();
			// With 0 days the result is start minus now; a positive value means the start is still
			// ahead and gives -5.
			long startDateCompare = compareDateWithNowDate(startDate,0);
			if(startDateCompare > 0)
				return -5;
			Date endDate =cert.getEndDate().getDate();
			// m_verifyTime is a grace period in days after expiry and must parse as an integer.
			// With 30, a certificate expired 10 days ago gives end - now + 30 days > 0 and passes.
			// One expired exactly 30 days ago gives 0 and returns -2.
			int verifyDay = Integer.parseInt(m_verifyTime);
			long endDateCompare = compareDateWithNowDate(endDate,verifyDay);
			if(endDateCompare <= 0){
				debuglog("The certificate is expired!");
				return -2;
			}
		}
		/*
		 * 检查证书是否在CRL列表中
		 */
		if(2 == m_policytype){
			// 汇总列表里面的CRL 如何处理？：忽略，未监测CRL! 
			TreeSet crlList = (TreeSet)crlTable.get(certX509Name);
			if(crlList != null){
				if(crlList.contains(serialNum)){
					//我这里获取到的，那我就直接进行比较就可以了
					return -3;
				}
			}
		}
		//黑名单那种，不需要播报检查的证书，继续检查是否被黑名单列出
		// 二级OID 所做的黑名单 ， 证书码所做的黑名单
		ArrayList listUniqid=(ArrayList)m_appProhibitsList.get("uniqid");
		debuglog("The black list of user id == " + listUniqid);
		ArrayList listSerialnum=(ArrayList)m_appProhibitsList.get("serialnum");
		debuglog("The black list of serialnum  == " + listSerialnum);
		String uniqid="";
		// The unique ID extension is read only when the uniqid blacklist is non-empty. A missing
		// or unreadable extension becomes "", which matches only an empty blacklist entry.
		if(listUniqid.size()>0){
			try{
				debuglog("The application oid == " + m_uniqidoid);
				debuglog("The user certificate == " + usrCert);
				uniqid=BJC_GetExtCertInfo(usrCert,m_uniqidoid);
				if(uniqid==null)
					uniqid="";
				debuglog("The user id == " + uniqid);
			}catch(Exception e){
				uniqid="";
				errorlog("Exception in getting certificate's unique id",e);
				debuglog("Exception in getting certificate's unique id"+m_uniqidoid);
			}
			
			if(listUniqid.indexOf(uniqid)>-1){
				retValue=-4;
				debuglog("The certificate has been frozen!");
			}
		}
		if(listSerialnum.size()>0){
			if(listSerialnum.indexOf(serialNum.toUpperCase())>-1){
				retValue=-4;
				debuglog("The certificate has been frozen!");
			}
		}
		debuglog("Verify certificate result  == "+retValue);
		return retValue;
	}

	/**
	 * Same list-based signature loop as BJC_VerifyUsrCertificate_old_version, with the checks
	 * extended by policy: dates for 1 to 3, CRL serials for 2 and 3, blacklists only for 3.
	 */
	public int verifyCertificate_old_2_5(byte[] usrCert,
			  								ArrayList p7List,
			  								String m_verifyTime,
			  								int m_policytype,
			  								ArrayList m_catypeList,
			  								Properties m_appProhibitsList,
			  								String m_uniqidoid) throws CertificateException,ValidateCertException{
		int retValue = 0;
		/* 利用Java 自带的函数库去验证p7 证书 . 不支持国密证书.
		 */
		CertificateFactory oCf=CertificateFactory.getInstance("X.509");
		InputStream ois = new ByteArrayInputStream(usrCert);
		X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
		String serialNum	=	oCert.getSerialNumber().toString(16);
		debuglog("Certificate serial number == " + serialNum);
		try{
			int p7Length = p7List.size();
			for(int  i = 0 ; i< p7Length ; i++){
				Certificate p7Obj =(Certificate) p7List.get(i);
				debuglog("P7 certificate content == " + p7Obj.hashCode());
				PublicKey oPbKey = p7Obj.getPublicKey();
				try{
					oCert.verify(oPbKey);
				}catch(Exception ex){
					retValue = -1;
					continue;	
				}
				retValue = 1;
				break;
			}	
			if(retValue == -1){
				//证书不信任
				debuglog("The certificate is not trusted");
				return -1;
			}
		}catch(Exception e){
			e.printStackTrace();
			errorlog("Exception in verifying certificate's p7",e);
			debuglog("Exception in verifying certificate's p7");
			throw new ValidateCertException("Exception in verifying certificate's p7");
		}
		/*
		 监测证书有效期时，
		 需统计是否过期还有多少天！
		 */
		if(1 == m_policytype || 2 == m_policytype||3 ==m_policytype){
			//检查证书的有效期
			Date nowDate  = new Date();
			Date endDate =oCert.getNotAfter();
			boolean isEnd=endDate.after(nowDate);
			if(!isEnd){
				return -2;
			}
			Date startDate =oCert.getNotBefore();
			boolean isStart=startDate.before(nowDate);
			if(!isStart){
				return -5;
			}
		}
		/*
		 * 检查证书是否在CRL列表中
		 */
		if(2 == m_policytype||3 ==m_policytype){
			for(int i=0;i<m_catypeList.size();i++){
				String caName=(String)m_catypeList.get(i);
				ArrayList crlList=null;
				try{
					// SuperEngine.listCrlSn maps a CA name to an ArrayList of revoked serials,
					// compared with the lowercase hex serial above.
					crlList=(ArrayList)SuperEngine.listCrlSn.get(caName); //不在汇总列表里面的CRL 如何处理？：忽略，未监测CRL! 
				}catch(Exception e){
					crlList=null;
					errorlog("Exception in getting crl content from list",e);
					debuglog("Exception in getting crl content from list");
				}
				if(crlList!=null){
					if(crlList.contains(serialNum)){
						return -3;
					}
				}
			}
		}
		//黑名单那种，不需要播报检查的证书，继续检查是否被黑名单列出
		if(3 ==m_policytype){
			// 二级OID 所做的黑名单 ， 证书码所做的黑名单
			String uniqid="";
			try{
				debuglog("The application oid == " + m_uniqidoid);
				debuglog("The user certificate == " + usrCert);
				uniqid=BJC_GetExtCertInfo(usrCert,m_uniqidoid);
				if(uniqid==null)
					uniqid="";
				debuglog("The user id == " + uniqid);
			}catch(Exception e){
				uniqid="";
				errorlog("Exception in getting certificate's unique id",e);
				debuglog("Exception in getting certificate's unique id"+m_uniqidoid);
			}
			
			ArrayList listUniqid=(ArrayList)m_appProhibitsList.get("uniqid");
			debuglog("The black list of user id == " + listUniqid);
			ArrayList listSerialnum=(ArrayList)m_appProhibitsList.get("serialnum");
			debuglog("The black list of serialnum  == " + listSerialnum);
			if(listUniqid.indexOf(uniqid)>-1){
				retValue=-4;
				debuglog("The certificate has been frozen!");
			}
			if(listSerialnum.indexOf(serialNum)>-1){
				retValue=-4;
				debuglog("The certificate has been frozen!");
			}
		}
		return retValue;
	}

	// 这是一个专门用来检查证书有效期的函数，通过传入一个时间点， 计算出当前证书到这个时间点之间的天数，其中的负号是为了消除到期后的负号。
	// 出现异常时返回 0
	public int BJC_CheckCertValidity(byte[] usrCert,String sDate){
		// Returns the negated whole days from the comparison date to the certificate's end date:
		// positive means days past expiry, negative means days left. An end date 9 days after
		// sDate gives ldate 9 and a return of -9. Division truncates toward zero, so with the
		// current time a partial day is dropped. Any failure gives 0, the same value as an end
		// date on the comparison day.
		int iday = 0;
		try{
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			Date compDate = null;
			//对于传递过来的时间。如果传递的是空的，那么就默认为当前的用户时间
			// 如果传递过来的时间不为空，那么就根据传递过来的时间来检查，而不是当前系统的时间
			if(sDate != null && ! sDate.equals("")){
				compDate = dateformat.parse( sDate );
			}else{
				compDate = new Date( );
			}
			// The end date passes through the yyyy/MM/dd text of code 12, so it is midnight of the
			// end day in the default time zone.
			String strdateto = BJC_GetBasicCertInfo(usrCert,12);
			Date dateto = dateformat.parse( strdateto );
			//compDate - dateto 看看计算机内部最小的时间间隔，应该是1毫秒
			long ldate = ( dateto.getTime( ) - compDate.getTime( ) ) / (1000*24*3600 );
			iday = (int) ldate;
		}catch( Exception ex ) {
			iday = 0;
			errorlog("Exception in checking the validity of the certificate",ex);
			debuglog("Exception in checking the validity of the certificate");
		}
		return -iday;
	}
	
	/**
	 * Same computation and sign convention as BJC_CheckCertValidity: days past expiry are
	 * positive, and any failure gives 0.
	 */
	public int checkCertValidity(byte[] usrCert,String sDate){
		int iday = 0;
		try{
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			Date compDate = null;
			//对于传递过来的时间。如果传递的是空的，那么就默认为当前的用户时间
			// 如果传递过来的时间不为空，那么就根据传递过来的时间来检查，而不是当前系统的时间
			if(sDate != null && ! sDate.equals("")){
				compDate = dateformat.parse( sDate );
			}else{
				compDate = new Date( );
			}
			String strdateto = BJC_GetBasicCertInfo(usrCert,12);
			Date dateto = dateformat.parse( strdateto );
			//compDate - dateto 看看计算机内部最小的时间间隔，应该是1毫秒
			long ldate = ( dateto.getTime( ) - compDate.getTime( ) ) / (1000*24*3600 );
			iday = (int) ldate;
		}catch( Exception ex ) {
			iday = 0;
			errorlog("Exception in checking the validity of the certificate",ex);
			debuglog("Exception in checking the validity of the certificate");
		}
		return -iday;
	}
	
	//证书有效性验证，验证证书生效日期是否生效
	public boolean isCertEffective(byte[] usrCert){
		// The start date is taken as code 11 text and parsed back at day precision. A certificate
		// therefore counts as effective from midnight of its start day, before its exact start
		// time. A parse error is logged and gives false.
		Date nowDate=new Date();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
		String strStartDate=BJC_GetBasicCertInfo(usrCert,11);
		try {
			Date startDate=dateformat.parse(strStartDate);
			if(startDate.getTime()<=nowDate.getTime()){
				return true;
			}else{
				return false;
			}
		} catch (ParseException e) {
			errorlog("Exception in parse the cert start date !!!",e);
			debuglog("Exception in parse the cert start date !!!");
			return false;
		}
	}

    public static long compareDateWithNowDate(Date  toBevalidDate, int day){
    	Date nowDate=new Date();
    	// The 24L keeps the product in long so large day counts do not overflow int; day 2 gives
    	// 172,800,000 ms. A positive result means the target, moved forward by that many days, is
    	// still in the future.
    	long intervalTime=day*24L*60*60*1000L;
    	return toBevalidDate.getTime() - nowDate.getTime() + intervalTime;
    }
    
    /*
     * 1-- 获取CRL 的onUpdate
     * 2-- 获取CRL 的 nextUpdate
     * 3-- 获取CRL 的 颁发者
     */
	public String getCRLInfo(byte[] crlByte,int infoType){
		// The whole CRL is parsed before infoType is looked at, so a malformed CRL gives null for
		// every type; types other than 1, 2 and 3 also give null.
		try {
			/*
			 * 对于CRL 很大的也可以解释出来的。
			 */
			ByteArrayInputStream bIn = new ByteArrayInputStream(crlByte);
			ASN1InputStream  aIn = new ASN1InputStream (bIn);
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			CertificateList certList = new CertificateList(seq);
			//CertificateList 会以公历的年月日来显示
			String thisUpdateTime = certList.getThisUpdate().getTime()+"";
			String nextUpdateTime = certList.getNextUpdate().getTime()+"";
			//获取颁发者
			X509Name issuerX509Name = certList.getIssuer();
			String issuerName=issuerX509Name.toString().trim();
			
            if(infoType == 1){
            	return thisUpdateTime;
            }
            if(infoType == 2){
            	return nextUpdateTime;
            }
            if(infoType == 3){
            	return issuerName;
            }
		} catch (Exception e) {
			errorlog("Exception in getting crl's infomation !!!",e);
			debuglog("Exception in getting crl's infomation !!!");
			return null;
		} 
		return null;
	}
	
	//验证CRL是否正确
	public boolean isCRLValid(CertificateList crlCertList,X509CertificateStructure p7ChildCert) throws IOException, HashException, VerifySignDataException{
		boolean isSuccess = false;
		// The signed data is the DER encoding of the TBSCertList, the signature is the raw
		// bit-string content, and p7ChildCert supplies the key.
		byte[] toBeSignCrl = crlCertList.getTBSCertList().getEncoded();
		byte[] signedCrlData = crlCertList.getSignature().getBytes();  
		DERObjectIdentifier algorithmIdenti = p7ChildCert.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
		// The algorithm is chosen from the signer certificate's key. EC keys go to SM3-with-SM2,
		// everything else to RSA over a SHA-1 hash, then over a SHA-256 hash.
		if(X9ObjectIdentifiers.id_ecPublicKey.equals(algorithmIdenti)){
			WrapCard wCard = new WrapCard ();
			isSuccess = wCard.vefiySM3WithSM2Sign(toBeSignCrl,p7ChildCert,signedCrlData);
		}else{
			RsaUtil rsaU = new RsaUtil("");
			HashUtil hashU = new HashUtil("");
			byte[] hashedData = hashU.BJS_HashBytes(0, toBeSignCrl);
			isSuccess = rsaU.verifySignHashedData(hashedData,signedCrlData,p7ChildCert);
			if(!isSuccess){
				isSuccess = rsaU.verifySignHashedData(hashU.BJS_HashBytes(2, toBeSignCrl),signedCrlData,p7ChildCert);
			}
		}
		return isSuccess;
	}
	//验证CRL是否正确
	public boolean isCRLValid(byte[] crlByte,final byte[] p7Byte) throws Exception {
		/*
		 * 对于CRL 很大的也可以解释出来的。
		 */
		ByteArrayInputStream bIn = new ByteArrayInputStream(crlByte);
		ASN1InputStream  aIn = new ASN1InputStream (bIn);
		ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
		CertificateList crlCertList = new CertificateList(seq);
		// Only the first certificate of the bundle is used as the CRL signer, so the issuing CA
		// must come first; an empty chain throws when index 0 is read.
		X509CertificateStructure[] p7certList = P7bUtil.getCertChain(p7Byte);
		X509CertificateStructure p7ChildCert = p7certList[0];
		return isCRLValid(crlCertList,p7ChildCert);
	}
	
	
	
	public int validateP7Cert(byte[] p7Byte) throws CryptoException, CertificateException, IOException{
		// Stops at the first problem: a null entry gives -1 and an expired certificate gives -2;
		// otherwise, including for an empty bundle, the result is 1. A certificate expiring on the
		// current day gives 0 and passes. An unreadable one also gives 0 from
		// BJC_CheckCertValidity and so counts as not expired.
		int expiredDay=0;
		X509CertificateStructure[] p7certList = P7bUtil.getCertChain(p7Byte);
		int p7Len = p7certList.length;
		for(int i = 0;i< p7Len ; i++){
			if(p7certList[i] == null)
				return -1;
			 expiredDay=BJC_CheckCertValidity(p7certList[i].getEncoded(),null);
			 //返回值大于0 的情况 ：已经过期了
			  if(expiredDay > 0)
				return -2;
		}
		return 1;
	}
	
	/*
	 * 验证证书的签发关系
	 */
	public boolean validateCertSignature(X509CertificateStructure fatherCert,X509CertificateStructure childCert,final int model) throws IOException, HashException, VerifySignDataException{
		// The algorithm follows the child's own public key type, not the signer's; for EC,
		// SM3-with-SM2 is checked with fatherCert's key. RSA makes up to three attempts with
		// fatherCert, and the first success wins: hash type 0, then hash type 2, then BJCASigner
		// built on SHA256Digest and fed the type 2 hash.
		boolean isSuccess = false;
		byte[] toBeSignCert = childCert.getTBSCertificate().getEncoded();
		byte[] signedData = childCert.getSignature().getBytes();
		DERObjectIdentifier childAlgorithmIdenti = childCert.getSubjectPublicKeyInfo().getAlgorithmId().getObjectId();
        if(X9ObjectIdentifiers.id_ecPublicKey.equals(childAlgorithmIdenti) ){
        	 WrapCard wCard = new WrapCard ();
			 isSuccess = wCard.vefiySM3WithSM2Sign(toBeSignCert,fatherCert,signedData);
        }else{
			 RsaUtil rsaU = new RsaUtil("");
			  HashUtil hashU = new HashUtil("");
			  byte[] hashedData = hashU.BJS_HashBytes(0, toBeSignCert);
			  isSuccess = rsaU.verifySignHashedData(hashedData,signedData,fatherCert);
			  if(!isSuccess){
				 //验证不通过，就用 BJCASigner 再次验证.
				 hashedData = hashU.BJS_HashBytes(2, toBeSignCert);
				  //获取父 证书的公钥,打出来是 DER 编码格式
		          byte[] pubKey = fatherCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		          ByteArrayInputStream bin = new ByteArrayInputStream(pubKey);
		          ASN1InputStream aIn = new ASN1InputStream (bin);
		          ASN1Sequence seq = (ASN1Sequence) aIn.readObject() ;
		          RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);
		          BigInteger modulus = rSAPublicKeyStructure.getModulus();
		          BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
		          RSAKeyParameters RSApubKey = new RSAKeyParameters(false,modulus, exponents);
				   BJCASigner bjcaSigner =  new BJCASigner(new SHA256Digest());
				   bjcaSigner.init(false, RSApubKey);
				   bjcaSigner.update(hashedData,0,hashedData.length);
				   isSuccess = bjcaSigner.verifySignature(signedData);
			  }
        }
		   
		   return isSuccess;  
	}
	
	/**
	 * 验证证书链的正确性
	 * 证书在整个链中是 : 按照从叶子到根的顺序排序的.
	 * @param certChain 证书链
	 */
	public boolean validateCertChain(X509CertificateStructure[] certChain,int model) throws Exception{
		// Expects the leaf first and the root last, and checks each certificate against the next
		// one; for three certificates the pairs are 0 by 1 and 1 by 2. A chain of zero or one
		// certificate returns true, and the last certificate's own signature is never checked. The
		// first failing pair is logged with both certificates in Base64 and returns false.
		int len = certChain.length ;
		if(len<2)
			return true;
		for(int i = 1;i<len ; i++){
			X509CertificateStructure child = certChain[i-1];
			X509CertificateStructure father = certChain[i];
			boolean isSuccess = validateCertSignature(father,child,model);
			if(! isSuccess){
				Base64Util base64U = new Base64Util(applicationName);
				errorlog("Exception in validateCertChain , the error certificate == "+base64U.BJS_EncodeBase64(father.getEncoded())+" && "+base64U.BJS_EncodeBase64(child.getEncoded()));
				debuglog("Exception in validateCertChain , the error certificate == "+base64U.BJS_EncodeBase64(father.getEncoded())+" && "+base64U.BJS_EncodeBase64(child.getEncoded()));
				return false;
			}
		}
		return true;
	}
	
	/**
	 *
	 * @param base64Cert	Base64 编码的证书
	 * @return		X509证书结构, 失败时返回 null
	 */
	public X509CertificateStructure getX509CertStrc(String base64Cert)
	{
		try
		{
			// Bad Base64, or content that is not a certificate sequence, is logged and gives null.
			Base64Util base64Util=new Base64Util(applicationName);
			byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
			return new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(certbuf));
		}catch (Exception e)
		{
			errorlog("Exception in getX509CertStrc !",e);
			debuglog("Exception in getX509CertStrc !");
			return null;
		}
	}



	/**
	 *
	 * @param cert	DER 编码的证书
	 * @return		X509证书结构, 失败时返回 null
	 */
	public X509CertificateStructure getX509CertStrc(byte[] cert)
	{
		try
		{
			// Same as the Base64 variant but takes DER bytes directly; any failure is logged and
			// gives null.
			return new X509CertificateStructure((ASN1Sequence)DerUtil.getDerObject(cert));
		}catch (Exception e)
		{
			errorlog("Exception in getX509CertStrc !",e);
			debuglog("Exception in getX509CertStrc !");
			return null;
		}
	}

	public static void main(String[] args){
		// Only reads one fixed local file and discards its content; exceptions are printed.
		try {
			FileUtil fileU = new FileUtil("");
			 fileU.readFile("d:/zhengshu/p7/123111.p7b");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
