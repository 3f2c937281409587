/*
 * Checks at class load whether this machine matches an installed licence certificate. A static
 * block fingerprints the JVM and OS from system properties, reads a machine code from an extension
 * of the licence certificate file, and checks that certificate's signature against an embedded
 * root certificate before storing a remaining-days value. The three steps run once and fill static
 * fields, which the getters return unchanged afterwards. getLicence compares the fingerprint with
 * the licence code. Any step that throws logs the error and leaves its field at its initial value.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.framework.SuperUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 计算本地机器码、获取许可证信息
 */
public class LicenceUtil extends SuperUtil {
	/**
	 * Only passes appName to SuperUtil; all licence state is static and is already set once the
	 * class has loaded.
	 */
	public LicenceUtil(String appName) {
		super(appName);
	}

	/**
	 * Stays null if fingerprinting throws, which makes getLicence return false.
	 */
	private static String info = null; // 本地机器码

	private static String licenceInfo = null; // 许可证机器码

	/**
	 * Set to -1 when the root key does not verify the licence, otherwise to the negated result of
	 * BJC_CheckCertValidity; stays 0 if reading or parsing throws.
	 */
	private static int remainDate = 0; // 许可证剩余天数

	// 验证用root证书
	private static final String root = "MIIEiDCCA3CgAwIBAgIKEAAAAAAAAAIAAjANBgkqhkiG9w0BAQUFADBaMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEdMBsGA1UECwwUUHVibGljIFRydXN0IFJvb3QgQ0ExHTAbBgNVBAMMFFB1YmxpYyBUcnVzdCBSb290IENBMB4XDTA1MDEwMTA4MDAwMFoXDTI0MTIzMTA4MDAwMFowUjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExGDAWBgNVBAsMD1B1YmxpYyBUcnVzdCBDQTEaMBgGA1UEAwwRUHVibGljIFRydXN0IENBLTEwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC8HFQIaqUVTNX9mSB7Ymn7bKz6pjckK/N4iLaC2wDvL/OcAAnctU8BZ6Ootv2TiS7mtdIT636eN23kvGy4mWrL3a2kCS+NQwk6Xh7gW1VB9lvNDu1KpjxZ7KKncpfyHgedxSWQAQQewixNVgLNU3S60waxFQ4ppjixYJXhSacqxvDVeR79vYX/FxAi0pWJ+tmbvBpDsr4A4k89LdeE8AafErGL8GM/Kji+rSTVoMSrG04JrzXXDxEYPeAEemcOn4WqwfDFkg/wcIvLmdUbackBRmfR5Sbge5yKUEt/JBOfv5BmHu34zFrU8BUXMz1uQcfc37VyIYEMQGGl1R5obOTnAgMBAAGjggFWMIIBUjAfBgNVHSMEGDAWgBRgV2OcMBtwogEDmdLaNvRpCMA8pTAdBgNVHQ4EFgQUrDvsrwyjUA7vr6+0T2w729FX0okwDAYDVR0PBAUDAwcGADA/BgNVHSAEODA2MDQGADAwMC4GCCsGAQUFBwIBFiJodHRwOi8vd3d3LmJqY2Eub2cuY24vY3BzL2Nwcy5odG1sMA8GA1UdEwQIMAYBAf8CAQIwga8GA1UdHwSBpzCBpDBzoHGgb6RtMGsxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMR0wGwYDVQQLDBRQdWJsaWMgVHJ1c3QgUm9vdCBDQTEdMBsGA1UEAwwUUHVibGljIFRydXN0IFJvb3QgQ0ExDzANBgNVBAMTBnB0cm9vdDAtoCugKYYnaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vYXJsL3B0cm9vdC5jcmwgMA0GCSqGSIb3DQEBBQUAA4IBAQBzt6iN086M2tHqf86Iz9moALhCWgtY3LD0INjedUahaOXwl0lg2Q4iKes7D+UDee9A/DFM1AmVH2WVkZYlouG8zkILtSpBJVTQVVWct3gtGMw0pqUrBE+cNrMXT3GdHlwF64FjyDG8xgSwzLxzkMnv+EMpHqGxGvik2kx/47Sb6KTTSwC4O0vqhesJwQpfHh4eqkl8/caTzae8N3uEPiI++PEGu8iskmU//2LIuxvRITdi0yaYZ3xIe1gYYW38XsiupjCePf8MGX6Ltow5oAPe9xhisujFWWdk5pUkpyQCSQFlYjIE0ZZEkwTc6KEXY5C0rMAORiY0bt5ZoZAgjT9k";

	static {
		// Each step catches its own exceptions and reads the licence file itself, so one failing
		// step does not stop the ones after it.
		generateNativeInfo();
		setLicenceInfo();
		setValidate();
	}

	/**
	 * 计算本地机器码
	 */
	private static void generateNativeInfo() {
		try {
			HashUtil hashU = new HashUtil("all");
			Base64Util base64U = new Base64Util("all");

			// 生成native信息，并哈希编码
			String version = System.getProperty("java.version");
			String home = System.getProperty("java.home");
			String specialVersion = System.getProperty("java.vm.specification.version");
			String specialVendor = System.getProperty("java.vm.specification.vendor");
			String specialName = System.getProperty("java.vm.specification.name");
			String classVersion = System.getProperty("java.class.version");
			String osName = System.getProperty("os.name");
			String osArch = System.getProperty("os.arch");
			String osVersion = System.getProperty("os.version");
			// The values are joined with no separators, and java.home is an install path, so
			// relocating the JRE on the same machine changes this string.
			String nativeInfomation = version + home + specialVersion + specialVendor + specialName + classVersion + osName + osArch + osVersion;
			// The hashed bytes are Base64-encoded to give the printable code that getLicence
			// compares.
			byte[] hashedData = hashU.BJS_HashBytes(1L, nativeInfomation.getBytes());
			info = base64U.BJS_EncodeBase64(hashedData);
		} catch (Exception e) {
			LoggerUtil.errorlog("all", "Exception in getting native infomation !", e);
			LoggerUtil.systemlog("all", "Exception in getting native infomation !");
		}
	}

	/**
	 * 读取许可证证书，获取许可证机器码
	 */
	private static void setLicenceInfo() {
		try {
			FileUtil fileU = new FileUtil("all");
			CertificateUtil certU = new CertificateUtil("all");

			// 读取许可证证书
			String licencePath = GetPathUtil.getLicencePath();
			byte[] licenceCert = fileU.readFile(licencePath);

			// 获取证书扩展项
			licenceInfo = certU.BJC_GetExtCertInfo(licenceCert, "2.16.156.1.101.1.14").toUpperCase();
		} catch (Exception e) {
			LoggerUtil.errorlog("all", "Exception in getting licence infomation !", e);
			LoggerUtil.systemlog("all", "Exception in getting licence infomation !");
		}
	}

	/**
	 * 验证许可证是否在有效期以内，是否被根证书签名
	 */
	private static void setValidate() {
		try {
			FileUtil fileU = new FileUtil("all");
			Base64Util base64U = new Base64Util("all");
			CertificateUtil certU = new CertificateUtil("all");

			// 读取许可证证书
			String licencePath = GetPathUtil.getLicencePath();
			byte[] licenceCert = fileU.readFile(licencePath);

			// 解析许可证证书
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(licenceCert);
			X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

			// 解析根证书
			byte[] rootByte = base64U.BJS_DecodeBase64(root);
			InputStream rootInS = new ByteArrayInputStream(rootByte);
			X509Certificate rootCert = (X509Certificate) oCf.generateCertificate(rootInS);
			PublicKey rootPubKey = rootCert.getPublicKey();
			try {
				// Checks only that the licence certificate was signed with the root's key; dates
				// are handled separately below.
				oCert.verify(rootPubKey);
			} catch (Exception e) {
				LoggerUtil.errorlog("all", "licence issuer error!", e);
				LoggerUtil.systemlog("all", "licence issuer error!");
				// -1 marks a wrong issuer, and returning skips the validity check.
				remainDate = -1;
				return;
			}
			
			// The result of BJC_CheckCertValidity is negated before it is stored as the
			// remaining-days count.
			remainDate =-certU.BJC_CheckCertValidity(licenceCert, null);
			LoggerUtil.systemlog("all", "Checking licence validity == " + remainDate);
		} catch (Exception e) {
			LoggerUtil.errorlog("all", "Exception in checking licence validity !", e);
			LoggerUtil.systemlog("all", "Exception in checking licence validity !");
		}
	}

	public static String getInfo() {
		return info;
	}

	public static String getLicenceInfo() {
		return licenceInfo;
	}

	public static int getRemainDate() {
		return remainDate;
	}

	/**
	 * 验证本地机器码和许可证机器码是否一致
	 * 
	 * @return 一致返回true，否则返回false
	 */
	public static boolean getLicence() {
		// A null info means fingerprinting failed, so no match is possible.
		if (info == null) {
			LoggerUtil.errorlog("all", "Get native infomation error!");
			LoggerUtil.systemlog("all", "Get native infomation error!");
			return false;
		} else {
			// This is an exact, case-sensitive match. A null licenceInfo makes equals return
			// false, so the code falls through to log both values.
			if (info.equals(licenceInfo)) {
				return true;
			}
			LoggerUtil.systemlog("all", "Native info == " + info);
			LoggerUtil.systemlog("all", "Cert info == " + licenceInfo);
			LoggerUtil.systemlog("all", "Licence error, infomation not match！");
			return false;
		}
	}

	/**
	 * Calling getLicence forces the static block to run, so this prints whether the current
	 * machine matches the licence.
	 */
	public static void main(String[] arg) {
		try {
			boolean isR = getLicence();
			System.out.println(isR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
