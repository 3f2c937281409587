/*
 * Builds PKCS#10 certificate requests and reads them back. RSA requests are signed with
 * SHA1WITHRSA by PKCS10CertificationRequest and returned as DER bytes or as Base64 text, while SM2
 * requests come whole from WrapCard. verifyP10_sm2 takes a DER request apart by position and hands
 * the signed request info, the public key and the signature value to SecurityUtil. getP10PublicKey
 * returns the raw public-key bits.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.utils.Base64Util;

import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERBitString;
import org.bjca.asn1.DERConstructedSequence;
import org.bjca.asn1.DERInputStream;
import org.bjca.asn1.pkcs.CertificationRequest;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * 用于生成P10请求以及P10请求相关操作。
 */
public class P10Util extends SuperUtil
{
	/**
	 * 构造函数
	 * @param applicationName 应用名称
	 */
	public P10Util(String applicationName)
	{
		// applicationName is kept by SuperUtil and reused when the Base64 helper is created.
		super(applicationName);
	}
	
	/**
	 * 用于生成P10。<br>
	 *  
	 * @param dn P10中的DN项。DN项的标准格式为：<br>
	 * C={国家}, O={机构名}, OU={部门名称}, CN={证书通用名}<br>
	 * @param pubKey RSA公钥对<br>
	 * 不能为null <br>
	 * @param privateKey RSA私钥<br>
	 * 不能为null <br>
	 * @return 返回P10的字节数组
	 */
	public byte[] p10GeneratorByte(String dn, PublicKey pubKey, PrivateKey privateKey)throws InvalidKeyException, NoSuchAlgorithmException,NoSuchProviderException,SignatureException
	{
		X509Name subject = new X509Name(dn);
	    // pubKey is written into the request and privateKey signs it, so the two must be a pair
	    // for the request to verify; the null argument adds no attributes.
	    PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest("SHA1WITHRSA", subject, pubKey, null, privateKey);
	    // The DER encoding of the signed request.
	    return p10CertReq.getEncoded();
	}
	
	/**
	 * 用于生成P10。<br>
	 *  
	 * @param dn P10中的DN项。 
	 * DN项的标准格式为：<br>
	 * C={国家}, O={机构名}, OU={部门名称}, CN={证书通用名}<br>
	 * @param pubKey RSA公钥对<br>
	 * 不能为null <br>
	 * @param privateKey RSA私钥<br>
	 * 不能为null <br>
	 * @return 返回P10的字符串
	 */
	public String p10GeneratorString(String dn, PublicKey pubKey, PrivateKey privateKey)throws InvalidKeyException, NoSuchAlgorithmException,NoSuchProviderException,SignatureException,Base64Exception
	{
		Base64Util base64 = new Base64Util(applicationName);
		X509Name subject = new X509Name(dn);
	    PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest("SHA1WITHRSA", subject, pubKey, null, privateKey);
	    byte[] p10 = p10CertReq.getEncoded();
	    // Base64 text of the same DER request that p10GeneratorByte returns as bytes.
	    return base64.BJS_EncodeBase64(p10);
	}


    /**
	 * 用于生成SM2类型 <br>
	 * P10     
	 * @param dn P10中的DN项。DN项的标准格式为：<br>
	 * C={国家}, O={机构名}, OU={部门名称}, CN={证书通用名}<br>
	 * @param keyPair SM2 密钥对<br>
	 * 不能为null <br>
	 * @return 返回P10的字符串
	 */
    public String p10GeneratorString_sm2(String dn,DeviceKeyPair keyPair) throws Exception
    {
        WrapCard wc = new WrapCard();
        // WrapCard builds and signs the SM2 request and returns its text form.
        return wc.p10GeneratorString_SM2(dn, keyPair);
    }
    
    /**
	 * 用于验证SM2P10     
	 * @param p10 二进制的p10请求<br>
	 * 不能为null <br>
	 */ 
    public boolean verifyP10_sm2(byte[] p10) throws Exception
    {
	    //构造DERInputStream
		DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(p10));
		// Each failed step logs which part was missing and returns false; an element of the wrong
		// ASN.1 type throws ClassCastException instead.
		if(derInputStream == null){
			errorlog("in verifyP10_sm2,construct DERInputStream fail");
			return false;
		}
	    //获取请求序列
		DERConstructedSequence whole = (DERConstructedSequence)derInputStream.readObject();
		if(whole == null){
			errorlog("in verifyP10_sm2,construct DERConstructedSequence fail");
			return false;
		}
	    //获取CertificationRequestInfo
		DERConstructedSequence inDataObj = (DERConstructedSequence)whole.getObjectAt(0);
		if(inDataObj == null){
			errorlog("in verifyP10_sm2,get inDataObject fail");
			return false;
		}
		// The re-encoded request info, the first element of the request, is exactly the byte
		// string the signature covers.
		byte[] inData = inDataObj.getEncoded();
		if(inData == null){
			errorlog("in verifyP10_sm2,get inData fail");
			return false;
		}
	    //获取subjectPublicKeyInfo
		DERConstructedSequence pubKeyObj = (DERConstructedSequence)inDataObj.getObjectAt(2);
		if(pubKeyObj == null){
			errorlog("in verifyP10_sm2,get pubKeyObj fail");
			return false;
		}
	    //获取BitString格式的公钥
		DERBitString pubKeyConstruct = (DERBitString)pubKeyObj.getObjectAt(1);
		if(pubKeyConstruct == null){
			errorlog("in verifyP10_sm2,get pubKeyConstruct fail");
			return false;
		}
		// The key bits are the bit string at position 1 of the subject public key info, which is
		// itself position 2 of the request info.
		byte[] pubKeyTmp = pubKeyConstruct.getBytes();
		if(pubKeyTmp == null){
			errorlog("in verifyP10_sm2,get pubKeyTmp fail");
			return false;
		}
	    // Drops the leading byte of the key bits, e.g. 65 bytes become 64; an empty bit string
	    // makes the length negative and throws.
	    byte[] pubKey = new byte[(pubKeyTmp.length-1)];
		System.arraycopy(pubKeyTmp, 1, pubKey, 0, (pubKeyTmp.length-1));
	    //获取签名值
		DERBitString signValueBitString = (DERBitString)whole.getObjectAt(2);
		if(signValueBitString == null){
			errorlog("in verifyP10_sm2,get signValueBitString fail");
			return false;
		}
		// The signature is the bit string at position 2 of the request, after the request info and
		// the algorithm identifier.
		byte[] signValue = signValueBitString.getBytes();
		if(signValue == null){
			errorlog("in verifyP10_sm2,get signValue fail");
			return false;
		}
	    SecurityUtil securityUtil = SecurityUtil.getInstance();
	    // The verifier's boolean is returned unchanged.
	    return securityUtil.verifySignedDataByPubKey(pubKey, inData, signValue);
    }
    
    /**
	 * 解析p10请求，得到p10请求中的公钥
	 * @param p10Der p10请求,二进制的<br>
	 * 不能为null <br>
	 * @return 公钥的byte数组
	 */
	public byte[] getP10PublicKey(byte[] p10Der) throws IOException
	{
		CertificationRequest certReq = new CertificationRequest((ASN1Sequence)DerUtil.writeBytesToDERObj(p10Der));
		SubjectPublicKeyInfo spki = certReq.getCertificationRequestInfo().getSubjectPublicKeyInfo();
		// Returns all key bits, leading byte included, unlike verifyP10_sm2, which strips it.
		return spki.getPublicKeyData().getBytes();
	}
	
	public static void main(String[] args)
    {
        P10Util p10U = new P10Util("");
        try
        {
            Base64Util base64Util = new Base64Util("");
            String p10 = "MIHpMIGRAgEAMDExCzAJBgNVBAYTAkNOMQkwBwYDVQQKDAAxCTAHBgNVBAsMADEMMAoGA1UEAwwDc20yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEexes6hiTilQjcAL9hC2rFP7wE0hOIpgX4Gp95kwaAx7M3nY1rsOChNwdy+NYuZFvjGAjM8pW/xLrG5fOmphVrDAKBggqgRzPVQGDdQNHADBEAiD+Cdic4JyNYtXjMSacL6cHB6tvaeYD3ziPK8G3tkU3vAIgWysWFjiTJFeLOpuFR52CerUHz0TmVEwc5+UkiYlLP9M=";
            // Decodes a built-in Base64 request and prints whether it verifies; exceptions are
            // printed, not rethrown.
            System.out.println(p10U.verifyP10_sm2(base64Util.BJS_DecodeBase64(p10)));
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
