package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import com.sansec.device.local.WrapCard;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.pkcs.CertificationRequest;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.valuebean.DeviceKeyPair;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * P10生成工具类，生成RSA证书P10和SM2证书P10
 *
 */

public class P10Util extends SuperUtil {


	public P10Util(String appName) {
		super(appName);

	}

	/**
	 * 生成RSA证书P10
	 * @param dn  证书DN
	 * @param pubKey  标识RSA公钥
	 * @param privateKey 用于签名的RSA私钥
	 * @return P10的byte[]数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 */
	public byte[] p10GeneratorByte(String dn, PublicKey pubKey, PrivateKey privateKey) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException {


		X509Name subject = new X509Name(dn);

		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest("SHA1WITHRSA", subject, pubKey, null,
				privateKey);

		byte[] p10 = p10CertReq.getEncoded();

		return p10;
	}

	/**
	 * 生成RSA证书P10
	 * @param dn  证书DN
	 * @param pubKey  标识RSA公钥
	 * @param privateKey 用于签名的RSA私钥
	 * @return P10的String数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws Base64Exception
	 */

	public String p10GeneratorString(String dn, PublicKey pubKey, PrivateKey privateKey) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException, Base64Exception {

		Base64Util base64 = new Base64Util(applicationName);

		X509Name subject = new X509Name(dn);

		PKCS10CertificationRequest p10CertReq = new PKCS10CertificationRequest("SHA1WITHRSA", subject, pubKey, null,
				privateKey);

		byte[] p10 = p10CertReq.getEncoded();
		String p10String = base64.BJS_EncodeBase64(p10);
		return p10String;
	}

	/**
	 * 生成SM2证书P10
	 * @param dn
	 * @param keyPair 标识SM2证书对
	 * @return  P10的String数据
	 * @throws IOException
	 */
	public String p10GeneratorString_sm2(String dn, DeviceKeyPair keyPair) throws IOException {
		WrapCard wc = new WrapCard();
		String p10 = wc.p10GeneratorString_SM2(dn, keyPair);
		return p10;

	}

	/**
	 * 获取P10中的公钥。
	 * @param p10Der P10
	 * @return P10中的公钥的字节数据
	 * @throws IOException
	 */
	public byte[] getP10PublicKey(byte[] p10Der) throws IOException {

		CertificationRequest certReq =
				new CertificationRequest((ASN1Sequence) DerUtil.writeBytesToDERObj(p10Der)); // 以pkcs10的DER编码创建CertificationRequest对象。
		SubjectPublicKeyInfo spki = certReq.getCertificationRequestInfo().getSubjectPublicKeyInfo();
		byte[] bPubKey = spki.getPublicKeyData().getBytes();

		return bPubKey;
	}

	public static void main(String[] args) {
		try {
			FileUtil fileUtil = new FileUtil("");
			P10Util p10U = new P10Util("");
			String dn = "c=cn,cn=testuser";
			KeyPairUtil keyPairUtil = new KeyPairUtil("");

			DeviceKeyPair keyPair = keyPairUtil.generatorKeyPair_sm2();
			String p10 = p10U.p10GeneratorString_sm2(dn, keyPair);
			System.out.println(p10);
			fileUtil.writeFile(p10.getBytes(), "d:/p10");
			fileUtil.writeFile(keyPair.getPrivateKey(), "d:/prikey");
			fileUtil.writeFile(keyPair.getPublicKey(), "d:/pubkey");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
