/*
 * Serves one application's cryptographic calls (signing, verifying, hashing, symmetric and
 * public-key encryption, PKCS7, XML signing and timestamps) by passing this instance's key
 * material and device mode to utility classes. initialApp must run first. It loads the shared
 * XmlConfig tables if needed, copies the webapp's settings into fields through setAppValue, and
 * loads the server certificates and key for the mode through initSvrCert. For modes above 3 it
 * also fills p7Map with trust anchors. verifyCRL then fills crlTable, and validateCert checks
 * certificates against both maps. Most calls branch on m_Iinitmodel: modes 7 and 8 use SM2/SM3
 * through WrapCard, the other modes use RSA or PKCS7 helpers.
 */
package cn.org.bjca.java.security;

import bjca.org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.ValueProvider;
import cn.org.bjca.config.XmlConfig;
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
import cn.org.bjca.framework.Log;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.KeyPairUtil;
import cn.org.bjca.java.utils.KeyUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.SecretUtil;
import cn.org.bjca.java.utils.TimeStampUtil;
import cn.org.bjca.java.utils.TsUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.security.SecurityUtil;
import cn.org.bjca.security.SuperEngine;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.utils.HashUtil;

import com.sansec.device.local.Card;
import com.sansec.device.local.WrapCard;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.CertificateList;
import org.bjca.asn1.x509.RSAPublicKeyStructure;
import org.bjca.asn1.x509.SubjectPublicKeyInfo;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.asn1.x509.X509Name;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.interfaces.P11Interface;
import cn.org.bjca.java.utils.GetP7InfoUtil;
import org.bjca.util.MathUtil;
import org.bjca.util.P7bUtil;


/**
 * 安全工具类，该类中几乎包括所有的算法
 */
public class SecurityEngine extends Log {
    /**
     * The device mode, parsed from the device's providertype in setAppValue; the 3 holds only
     * until then. initSvrCert uses it to pick the key source: up to 3 means disk PFX files, 4 and
     * 6 a JKS keystore, 5 a P11 class, 7 and 8 a raw SM2 key file. The crypto calls use it to pick
     * the algorithm branch. The field is public, so a write from outside redirects every later
     * branch of this instance.
     */
    public int m_Iinitmodel = 3;

    /**
     * Copied from the webapp's debug text. Only the exact values "true" and "false" switch the
     * logger; any other text leaves its current setting.
     */
    private String debug = "false";

    /**
     * The container name. It is the key into the certs table and is passed to the path helpers, as
     * the JKS alias and to the RSA, PKCS7 and P11 helpers as the key name.
     */
    private String m_container = null;
    private String m_appName = null;
    private String m_devType = null;
    private String m_password = null;
    private String m_keyType = null;
    private String m_provider = null;
    private String m_privateDll = null;

    /**
     * Policy passed to certificate validation. It keeps this value when the webapp has no
     * policytype element.
     */
    private int m_policytype = 2;
    /**
     * Trust alias names split from catype, in config order, passed to validateCert.
     * trustObjectList holds the matching trustcert entries but leaves out names that have no
     * entry.
     */
    private ArrayList m_catypeList = null;
    private ArrayList trustObjectList = null;
    /**
     * A shallow copy of the app's prohibit entry. Replacing its keys does not touch the shared
     * table, but the uniqid and upper-cased serialnum lists inside are the same objects as in
     * XmlConfig.
     */
    private Properties m_appProhibitsList = null;

    private String m_verifyTime = null;
    private String m_uniqidoid = null;

    /**
     * DER bytes of the server signing certificate. strcSignCert is its parsed form, used for SM3
     * key preprocessing and for signing timestamps.
     */
    private byte[] m_signCertBytes = null;
    private X509CertificateStructure strcSignCert = null;

    /**
     * DER bytes of the encryption certificate. initialApp treats null as "certificates not yet
     * loaded" and calls initSvrCert.
     */
    private byte[] m_encryptCertBytes = null;

    /**
     * PKCS12 bytes of the exchange key, read only in modes up to 3.
     */
    private byte[] m_encryptPfx = null;

    /**
     * PKCS12 bytes used for signing. With keytype 1 this is the same array as m_encryptPfx.
     */
    private byte[] m_signPfx = null;


    private KeyStore keyStore;

    /**
     * The JKS private key, assigned only in modes 4 and 6. privateKeyByte holds its encoding in
     * those modes but the raw SM2 key file bytes in modes 7 and 8. privateCrtKey holds its CRT
     * parameters for the RSA helpers.
     */
    private PrivateKey privateKey;
    private byte[] privateKeyByte;
    private byte[] purePrivateKey;
    private RSAPrivateCrtKeyParameters privateCrtKey;
    /**
     * Set from the provider class in mode 5 or by joinDevice, and null otherwise. The RSA, PKCS7
     * and timestamp helpers receive it with every call.
     */
    private P11Interface p11Impl;

    /**
     * Trust anchors keyed by the subject of the first certificate in each accepted chain. A later
     * chain with the same subject replaces the earlier one.
     */
    private HashMap p7Map = new HashMap();
    /**
     * Revoked serial-number sets keyed by issuer subject. verifyCRL fills it and validateCert
     * reads it.
     */
    private Hashtable crlTable = new Hashtable();

    /**
     * The full decrypted trust text, with the chains still joined by "###". It is null until
     * initP7Cert succeeds.
     */
    private String allP7b;

    /**
     * 构造函数
     */
    public SecurityEngine(String appName) {
        super(appName);
    }

    /**
     * 初始化应用信息，并初始化证书，通过检查证书是否已经存在，决定是否进行创建<br/>
     * 应用基本信息初始化参看方法setAppValue
     *
     * @param appName 应用名, 对应xml文件中某一个webapp的name属性，用于控制和管理该应用使用的账户和策略
     * @return true为初始化成功，false为失败
     */
    public boolean initialApp(String appName)
            throws JDOMException, IOException, InitException {
        // A null version means the shared tables were never loaded. Once they are loaded this call
        // does not reload them, so a changed file needs an explicit XmlConfig.loadConfig.
        if (XmlConfig.version == null) {
            XmlConfig.loadConfig();
        }

        // Must come before certificate loading, because initSvrCert reads the container, keytype,
        // password and mode from fields set here.
        setAppValue(appName);

        boolean isCertSuccess = true;
        // When encryption certificate bytes are already present, initSvrCert is skipped, so a
        // repeated call on the same instance keeps the key material loaded earlier.
        if (this.m_encryptCertBytes == null) {
            isCertSuccess = initSvrCert();
        }

        //模式1、2、3的信任链是发给设备密钥的信封，接入设备(joinDevice)后再读
        boolean isP7Success = m_Iinitmodel <= 3 || initP7Cert();

        // Both steps must succeed. A failed trust-chain load returns false but leaves the loaded
        // certificates and keys on the instance.
        if (isCertSuccess && isP7Success) {
            return true;
        }

        return false;
    }


    /**
     * 初始化应用基本信息
     *
     * @param appName
     */
    public void setAppValue(String appName) {

        // A name that is missing from the webapps table gives null here and a NullPointerException
        // on the next line. A container or device name missing from its table fails the same way
        // further down.
        Properties webApp =
                (Properties) XmlConfig.getListWebapps().get(appName);

        this.m_appName = appName;

        this.debug = webApp.getProperty("debug");

        if ("false".equals(this.debug)) {
            LoggerUtil.setDebug(m_appName, "false");
            debuglog("debug log closed!");
        } else if ("true".equals(this.debug)) {
            LoggerUtil.setDebug(m_appName, "true");
            debuglog("debug log opened!");
        }

        this.m_container =
                webApp.getProperty("container");
        this.m_password =
                ((Properties) XmlConfig.getListCerts()
                        .get(m_container)).getProperty("password");
        this.m_keyType =
                ((Properties) XmlConfig.getListCerts()
                        .get(m_container)).getProperty("keytype");
        String devicename = ((Properties) XmlConfig.getListCerts()
                .get(m_container)).getProperty("devicename");

        this.m_devType =
                ((Properties) XmlConfig.getListDevices()
                        .get(devicename)).getProperty("providertype");

        // providertype must be integer text, or NumberFormatException is thrown. The value becomes
        // the mode for every later branch and replaces the default of 3.
        m_Iinitmodel = Integer.parseInt(this.m_devType);

        this.m_provider =
                ((Properties) XmlConfig.getListDevices()
                        .get(devicename)).getProperty("provider");

        this.m_privateDll =
                ((Properties) XmlConfig.getListDevices()
                        .get(devicename)).getProperty("privatedll");

        this.m_verifyTime =
                webApp.getProperty("verifytime");
        String policytype = webApp.getProperty("policytype");

        // When the webapp gives no policytype, the field default of 2 stays.
        if (policytype != null)
            this.m_policytype =
                    Integer.parseInt(policytype);


        // Both lists derive from catype. Example: catype "A;B" where only A has a trustcert gives
        // names [A, B] but one trust entry.
        this.m_catypeList = ValueProvider.getAllTrustName(appName);
        this.trustObjectList = ValueProvider.getAllTrust(appName);
        // Properties.clone copies only the top-level table, so the two lists are still shared with
        // XmlConfig. A missing app entry throws NullPointerException before the clone.
        this.m_appProhibitsList =
                (Properties) ((Properties) XmlConfig.getListWebappsProhibits()
                        .get(appName)).clone();
        this.m_uniqidoid = webApp.getProperty("uniqidoid");
    }

    /**
     * 初始化P7b证书链
     *
     * @return true：初始化成功 false:初始化失败
     */
    public boolean initP7Cert() {

        try {

            FileUtil fileU = new FileUtil(applicationName);
            Base64Util base64Util = new Base64Util(applicationName);
            CertificateUtil certU = new CertificateUtil(applicationName);

            String path = GetPathUtil.getConfigPath();

            // The chain file is named after the application, under Trust/p7b in the config
            // directory.
            String realPath =
                    path + "/" + "Trust/p7b/" + applicationName;
            byte[] allP7file = fileU.readFile(realPath);

            String p7allInOne = new String(allP7file);
            String realP7All = null;

            //p7Trust证书文件中的内容是加密的，此处进行对应的解密
            if (p7allInOne.substring(0, 1).equals("1") && p7allInOne.substring(1, 4).equals("###")) {
                //以"1###"开头：用服务器签名证书的公钥派生密钥解密
                String p7All = p7allInOne.substring(4);
                String pubKey = certU.BJC_GetBasicCertInfo(this.m_signCertBytes, 30L);
                // Info type 30 yields the signing certificate's public key text, which
                // MathUtil.conversionKey combines with the decoded constant. m_signCertBytes must
                // therefore be loaded, which initSvrCert does.
                byte[] realKey = MathUtil.conversionKey(base64Util.BJS_DecodeBase64("LjkyMDU2MjA2Ni42MDE3Mjk2NTkwODEy"), pubKey.getBytes());
                byte[] realP7AllByte = SecurityUtil.getInstance().decryptData(realKey, base64Util.BJS_DecodeBase64(p7All));
                realP7All = new String(realP7AllByte);
            } else {
                //解密
                Base64Util base64U = new Base64Util(applicationName);
                // Opens the envelope through decodeP7EnvelopedData, so the private key for the
                // current mode (PFX, JKS key, P11 device or SM2 bytes) must already be available.
                byte[] realP7AllByte = this.decodeP7EnvelopedData(base64U.BJS_DecodeBase64(p7allInOne));
                realP7All = new String(realP7AllByte);
            }

            // StringTokenizer treats every '#' as a delimiter, so "###" and any run of '#' end a
            // segment and empty segments are dropped. This works because Base64 text never
            // contains '#'.
            StringTokenizer p7allOneSt = new StringTokenizer(realP7All, "###");
            while (p7allOneSt.hasMoreElements()) {
                String realp7 = p7allOneSt.nextElement().toString();

                byte[] p7Byte = base64Util.BJS_DecodeBase64(realp7);

                X509CertificateStructure p7certList[] = P7bUtil.getCertChain(p7Byte);

                // Each chain is checked against the mode. A chain that fails is skipped without an
                // error, and the method still returns true.
                boolean isSuccess = certU.validateCertChain(p7certList, m_Iinitmodel);

                if (isSuccess) {
                    int p7Len = p7certList.length;

                    for (int i = 0; i < p7Len; i++) {
                        // A null certificate in a validated chain is appended to Trust/errorp7
                        // with a trailing "###", keeping that file in the same segment format. The
                        // scan stops at the first null.
                        if (p7certList[i] == null) {
                            fileU.writeFile((realp7 + "###").getBytes(),
                                    GetPathUtil.getConfigPath() + "/Trust/errorp7");
                            System.out.println("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
                            errorlog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
                            break;
                        }
                    }

                    // Only the chain's first certificate is kept, keyed by its subject. Validation
                    // and verifyCRL look anchors up by this name.
                    if (p7certList[0] != null) {
                        X509Name x509P7Name = p7certList[0].getSubject();
                        p7Map.put(x509P7Name, p7certList[0]);
                    }
                }
            }
            // Set only after every segment has been processed. Any exception keeps the previous
            // value, logs the error and returns false.
            this.allP7b = realP7All;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in initializing P7 certificate", e);
            return false;
        }
    }


    /**
     * 校验各证书链对应的CRL，校验通过的吊销序列号列表放入crlTable
     *
     * @throws Exception
     */
    public void verifyCRL() throws Exception {
        boolean isSuccess = false;
        CertificateUtil certU = new CertificateUtil(applicationName);
        // The loop runs over shallow copies of p7Map and the SuperEngine CRL tables, so its key
        // set stays fixed while those tables change. The CRL and serial-set objects themselves are
        // still shared.
        HashMap cloneP7Map = (HashMap) p7Map.clone();
        Hashtable listCrl = (Hashtable) SuperEngine.listCrl.clone();
        Hashtable crlSnTable = (Hashtable) SuperEngine.listCrlSn.clone();

        Set p7KeySet = cloneP7Map.keySet();
        Iterator iterP7KeySet = p7KeySet.iterator();

        while (iterP7KeySet.hasNext()) {
            X509Name p7X509Name = (X509Name) iterP7KeySet.next();
            X509CertificateStructure p7Obj = (X509CertificateStructure) cloneP7Map.get(p7X509Name);
            // A CRL is paired with an anchor only when SuperEngine keyed it under the same
            // X509Name as the anchor's subject.
            CertificateList crlObj = (CertificateList) listCrl.get(p7X509Name);

            // With no CRL for an anchor, nothing is added to crlTable and the loop moves on
            // without an error.
            if (crlObj == null) {
                debuglog(p7X509Name.toString() + " CRL IS NULL !");

                System.out.println(p7X509Name.toString() + " CRL IS NULL !");

                continue;
            }

            // The CRL is checked against its anchor certificate. Only a CRL that passes makes its
            // serial set visible to validateCert.
            isSuccess = certU.isCRLValid(crlObj, p7Obj);

            debuglog(p7X509Name.toString() + " CRL verification result == " + isSuccess);

            if (isSuccess) {
                // The serial set is the same TreeSet held in SuperEngine.listCrlSn, because the
                // table clone above is shallow.
                TreeSet crlList = (TreeSet) crlSnTable.get(p7X509Name);

                crlTable.put(p7X509Name, crlList);

            } else {
                // An invalid CRL is only logged and printed. The method does not throw, so callers
                // cannot tell from the return that a CRL was rejected.
                errorlog(p7X509Name.toString() + " crl is invalid !!!, need to update crl again!!!");

                System.out.println(p7X509Name.toString() + " CRL IS INVALID!!! MUST UPDATE THE CRL AGAIN!!!");

            }
        }


    }

    /**
     * 根据设备类型初始化服务器证书和私钥
     *
     * @return true
     * @throws InitException
     */
    private boolean initSvrCert() throws InitException {
        GetPathUtil getPathUtil = new GetPathUtil(applicationName);
        FileUtil fileUtil = new FileUtil(applicationName);
        KeyUtil keyUtil = new KeyUtil(applicationName);
        boolean succ = true;
        // keytype must be integer text. With 1 the exchange key pair also signs. With 2 the disk
        // modes load a separate signing pair, and the JKS, P11 and SM2 modes reuse the exchange
        // certificate.
        int keyUsage = Integer.parseInt(m_keyType);

        if (m_Iinitmodel <= 3) {
            //磁盘证书(pfx)；设备(1、2)的证书也在同一位置
            String pfxpath = getPathUtil.getDiskExchPfx(m_container);
            String derpath = getPathUtil.getDiskExchCert(m_container);
            // Both files are found by container name through GetPathUtil. Reading them fills the
            // exchange fields before keytype decides how the signing fields are set.
            m_encryptCertBytes = fileUtil.readFile(derpath);
            m_encryptPfx = fileUtil.readFile(pfxpath);

            // With keytype 1 the signing fields point at the same arrays as the exchange fields,
            // so the same certificate is returned for signing and for encryption.
            if (keyUsage == 1) {
                m_signCertBytes = m_encryptCertBytes;
                m_signPfx = m_encryptPfx;
            } else if (keyUsage == 2) {
                // keytype 2 reads a second PFX and certificate for the same container. Any other
                // keytype leaves the signing fields null in this branch.
                pfxpath = getPathUtil.getDiskSignPfx(m_container);
                derpath = getPathUtil.getDiskSignCert(m_container);
                m_signCertBytes = fileUtil.readFile(derpath);
                m_signPfx = fileUtil.readFile(pfxpath);
            }
        } else if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
            //JKS证书
            String derpath = getPathUtil.getDiskExchCert(m_container);
            // JKS modes take the certificate from the DER file and the private key from the
            // keystore.
            this.m_encryptCertBytes = fileUtil.readFile(derpath);
            //JKS只有一个密钥，keytype为2时也用它的证书签名
            if (keyUsage == 1 || keyUsage == 2) {
                this.m_signCertBytes = this.m_encryptCertBytes;
            }

            // The same password opens the keystore and the key entry, and the entry alias is the
            // container name. Any failure, such as a missing file or a wrong password, is logged
            // and rethrown as InitException.
            try {
                this.keyStore = KeyStore.getInstance("JKS");
                String jksPath = getPathUtil.getEnciphermentJksPath(this.m_container);
                FileInputStream oFis = new FileInputStream(jksPath);
                keyStore.load(oFis, this.m_password.toCharArray());
                oFis.close();
                Key oKey = keyStore.getKey(m_container, this.m_password.toCharArray());
                this.privateKey = (java.security.PrivateKey) oKey;
                this.privateKeyByte = privateKey.getEncoded();
                // The CRT parameters are derived once here and later handed to the RSA and PKCS7
                // signing helpers.
                this.privateCrtKey = keyUtil.getPrivateKey(this.privateKey);
            } catch (Exception e) {
                errorlog("Exception in initialized server certificate!", e);
                throw new InitException("Exception in initialized server certificate!");
            }


        } else if (m_Iinitmodel == 5) {
            try {//p11接口
                // The provider text is a class name that is loaded by reflection, must implement
                // P11Interface and must have a no-argument constructor. Its profile path comes
                // from getBJCAROOT_Path. With no provider, p11Impl stays null and the export below
                // fails, which ends in InitException.
                if (m_provider != null) {
                    debuglog("The p11 Class == " + m_provider);
                    p11Impl = (P11Interface) (Class.forName(m_provider)).newInstance();
                    p11Impl.setProfilePath(GetPathUtil.getBJCAROOT_Path());
                } else
                    debuglog("The p11 Class is null !!!");
            } catch (Exception e) {
                errorlog("Exception in initialized p11 interface by java!", e);
                throw new InitException("Exception in initialized p11 interface by java!");
            }

            try {
                //导出的是keytype对应密钥的证书，签名也用该密钥
                this.m_encryptCertBytes = this.p11Impl.exportUserCertificate(this.m_container, keyUsage);
                // The exported certificate is the one for the keytype passed to the device. Both
                // values 1 and 2 use it as the signing certificate too.
                if (keyUsage == 1 || keyUsage == 2) {
                    this.m_signCertBytes = this.m_encryptCertBytes;
                }
            } catch (Exception e) {
                errorlog("Exception in initialized server certificate by p11!", e);
                throw new InitException("Exception in initialized server certificate by p11!");
            }
        } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
            // 国密磁盘证书
            String derpath = getPathUtil.getDiskExchCert(m_container);
            this.m_encryptCertBytes = fileUtil.readFile(derpath);
            if (keyUsage == 1 || keyUsage == 2) {
                this.m_signCertBytes = this.m_encryptCertBytes;
            }
            // The SM2 key file is kept as raw bytes in privateKeyByte. No keystore or key object
            // is built, and the SM2 calls pass these bytes to WrapCard.
            String sm2Path = getPathUtil.getEnciphermentSm2Path(this.m_container);
            this.privateKeyByte = fileUtil.readFile(sm2Path);
        }

        CertificateUtil certU = new CertificateUtil(applicationName);
        // Runs for every mode after the branch. It parses the signing certificate that hash_byte
        // and the timestamp calls use.
        strcSignCert = certU.getX509CertStrc(this.m_signCertBytes);

        // Always true on return; failures in the JKS and P11 branches come out as InitException.
        return succ;
    }

    /**
     * 获取随机数方法，返回值为base64编码后的10个byte长的随机值
     *
     * @return base64编码后的随机数
     */
    public String getRandomString() throws Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        NumberUtil numberUtil = new NumberUtil(applicationName);
        // Always 10 bytes from BJK_GenRandomBytes, returned as Base64 text.
        byte[] random = numberUtil.BJK_GenRandomBytes(10);

        String randomString = base64Util.BJS_EncodeBase64(random);
        return randomString;
    }

    /**
     * 获取随机数方法，返回值为byte数组型的随机数值<br/>
     * 内部调用BJK_GenRandomBytes方法输出10个byte长的随机数值
     *
     * @return 服务端生成的10个byte长的随机数值
     */
    public byte[] getRandomByte() {
        NumberUtil numberUtil = new NumberUtil(applicationName);
        byte[] random = numberUtil.BJK_GenRandomBytes(10);
        return random;
    }

    /**
     * 获取随机数方法，获得base64编码后的随机数<br/>
     * 随机数长短根据方法的参数len决定<br/>
     *
     * @param len 生成的随机数的长度（byte）
     * @return 长度为len（byte）的base64编码后的随机数
     */
    public String getRandomString(int len) throws Base64Exception {
        NumberUtil numberUtil = new NumberUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        // len sets the byte count before Base64 encoding, so the returned text is longer than len.
        byte[] random = numberUtil.BJK_GenRandomBytes(len);
        String randomString = base64Util.BJS_EncodeBase64(random);

        return randomString;
    }

    /**
     * 获取随机数方法，获得byte数组型的随机数<br/>
     * 随机数长短根据方法的参数len决定<br/>
     *
     * @param len 生成的随机数的长度（byte）
     * @return 长度为len（byte）的byte数组型随机数
     */
    public byte[] getRandomByte(int len) {
        NumberUtil numberUtil = new NumberUtil(applicationName);
        byte[] random = numberUtil.BJK_GenRandomBytes(len);

        return random;
    }

    /**
     * 根据证书链的ID返回该证书链配置中uniqidoid的值<br/>
     * 证书链的ID就是xml文件中trustcert的名字
     *
     * @param caId 证书链的ID
     * @return 该证书链配置中uniqidoid的值
     */
    public String BJC_GetUniqIdOidByCAId(String caId) {
        // An unknown caId gives null from the trustcert table, and getProperty then throws
        // NullPointerException.
        Properties trustCert = ValueProvider.getTrustCert(caId);
        return trustCert.getProperty("uniqidoid");
    }

    /**
     * 获取证书的基本信息(用户或证书链内的证书)<br/>
     * 该方法是静态信息的接口，返回值一般是从证书中提取到的可识别的内容<br/>
     * 根据不同的type值获取不同的领域内容，请参考详细的key说明
     *
     * @param base64Cert 由base64编码后的证书信息
     * @param type       要获取的证书内容的类型
     * @return 证书的基本信息
     */
    public String getCertInfo(String base64Cert, int type)
            throws Base64Exception, GetCertInfoException {
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certificatUtil = new CertificateUtil(applicationName);
        byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);

        // Info type codes used in this class: 2 is the serial number, 11 and 12 are the validity
        // start and end as yyyy/MM/dd, 30 is the Base64 public key, and 31 is the key algorithm,
        // "RSA" or "ECC".
        String certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);

        return certInfo;
    }

    /**
     * 获取证书的扩展项信息(用户或证书链上的证书)<br/>
     * 根据填入参数OID的值，获取不同的扩展项信息<br/>
     *
     * @param base64Cert 由base64编码后的证书信息
     * @param oid        要获取的证书扩展项的OID
     * @return 字符串形式的返回值
     */
    public String getCertInfoByOid(String base64Cert, String oid) throws Base64Exception, GetCertInfoException {
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certificatUtil = new CertificateUtil(applicationName);
        byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
        String info = certificatUtil.BJC_GetExtCertInfo(certbuf, oid);

        return info;
    }

    /**
     * 证书校验方法<br/>
     * 根据应用配置的证书链、吊销列表和策略校验证书<br/>
     *
     * @param base64EncodeCert base64编码后的证书二进制信息
     * @return 校验结果，1表示证书校验通过
     */
    public int validateCert(String base64EncodeCert)
            throws Base64Exception, CertificateException, ValidateCertException, GetCertInfoException {
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certificatUtil = new CertificateUtil(applicationName);
        byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);

        // The result depends on the trust anchors from initP7Cert and the revoked sets from
        // verifyCRL; if those did not run, both maps are empty. 1 means pass. verifyP7CounterSign
        // reads -1 as a chain error, -2 as expired, and -3 or -4 as revoked.
        return certificatUtil.verifyCertificate(certbuf,
                m_Iinitmodel,
                p7Map,
                crlTable,
                m_verifyTime,
                m_policytype,
                m_catypeList,
                m_appProhibitsList,
                m_uniqidoid);
    }

    /**
     * 基于原文hash的pkcs1格式数据签名方法<br/>
     * 先用hash_byte对原文内容做摘要，然后用服务器私钥对摘要值进行签名<br/>
     *
     * @param content    原文内容的byte数组
     * @param signMethod 未使用
     * @return 签名值
     */
    public byte[] signData(byte[] content, long signMethod) throws HashException, RsaSignException {
        // Digests the content with the signing certificate, so modes 7 and 8 use SM3 with key
        // preprocessing, and then signs that digest in PKCS1 form.
        byte[] hashedContent = hash_byte(content, this.strcSignCert);
        return signHashDataPkcs1(hashedContent);
    }

    /**
     * byte数组格式的数据摘要接口<br/>
     * 国密模式(7、8)使用SM3（带证书公钥和默认ID），其他模式按配置使用SHA1或SHA256
     *
     * @param inData    原文内容
     * @param strucCert 用于SM3预处理的证书，可为null
     * @return 摘要值，不支持的算法或出错时返回null
     */
    public byte[] hash_byte(byte[] inData, X509CertificateStructure strucCert) throws HashException {
        if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
            byte[] publicKey = null;
            byte[] id = null;
            if (strucCert != null) {
                SubjectPublicKeyInfo spki = strucCert.getSubjectPublicKeyInfo();
                // The public key bit string starts with a point-format byte. Bytes 1 to 64 are the
                // X and Y coordinates, and they are copied into publicKey.
                byte[] bPubKey = spki.getPublicKeyData().getBytes();
                publicKey = new byte[64];
                System.arraycopy(bPubKey, 1, publicKey, 0, publicKey.length);
                // With the public key, these fixed ID bytes make sm3 include the signer's identity
                // value as the SM2 signing standard requires. Without a certificate both stay null
                // and are passed as null.
                id = "1234567812345678".getBytes();
            }
            try {
                WrapCard wCard = new WrapCard();
                byte[] hashedData = wCard.sm3(inData, publicKey, id);
                return hashedData;
            } catch (Exception e) {
                errorlog("Exception in sm2 signature with hashed Data!", e);
                return null;
            }
        } else {
            HashUtil hashUtil = new HashUtil(applicationName);
            // HashUtil supplies the algorithm name for this application. SHA1 maps to method 1 and
            // SHA256 to method 2, and any other name returns null.
            String hashType = HashUtil.getHashAlg(applicationName);
            if ("SHA1".equals(hashType)) {
                return hashUtil.BJS_HashBytes(1L, inData);
            } else if ("SHA256".equals(hashType)) {
                return hashUtil.BJS_HashBytes(2L, inData);
            } else {
                return null;
            }
        }
    }

    /**
     * 用内置的服务器私钥对数据摘要的结果进行签名的接口（PKCS1格式结果）<br/>
     * 国密模式(7、8)使用SM2签名，其他模式使用RSA签名<br/>
     *
     * @param hashedContent 原文经过对应算法hash后的内容
     * @return 签名值，SM2签名出错时返回null
     */
    public byte[] signHashDataPkcs1(byte[] hashedContent) {
        RsaUtil rsaUtil = new RsaUtil(applicationName);
        byte[] signedData = null;
        // Modes 7 and 8 sign with the raw SM2 key bytes. Every other mode hands all key forms to
        // RsaUtil, which picks among them by mode.
        if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
            try {
                WrapCard wCard = new WrapCard();
                signedData = wCard.sm2SignWithHashedData(hashedContent, this.privateKeyByte);
            } catch (Exception e) {
                errorlog("Exception in sm2 signature with hashed Data!", e);
                return null;
            }
        } else {
            signedData = rsaUtil.signHashedData(hashedContent, m_Iinitmodel, m_keyType, m_container, this.privateCrtKey, this.p11Impl, this.privateKeyByte);
        }
        return signedData;
    }

    /**
     * 验证签名是否正确<br/>
     * ECC证书使用SM3WithSM2验签，其他证书使用RSA验签<br/>
     *
     * @param content    原文内容
     * @param signature  签名内容
     * @param base64Cert 签名证书的base64编码值
     * @param signMethod RSA验签时使用的算法
     * @return true 签名验证通过
     * false 签名验证不通过
     */
    public boolean verifySignedData(byte[] content,
                                    byte[] signature,
                                    String base64Cert,
                                    long signMethod)
            throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
        boolean isSuccess = false;
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        byte[] derCert = base64Util.BJS_DecodeBase64(base64Cert);
        // Info type 31 gives the certificate's key algorithm. For ECC, WrapCard hashes the content
        // with SM3 and verifies with SM2. Otherwise the content goes unchanged to
        // BJK_RsaVerifyNoHash with signMethod.
        String certType = certUtil.BJC_GetBasicCertInfo(derCert, 31L);
        if ("ECC".endsWith(certType)) {
            try {
                // The DER certificate is parsed here. A parse or verification error is logged and
                // rethrown as VerifySignDataException.
                X509CertificateStructure cert = new X509CertificateStructure((ASN1Sequence) DerUtil.writeBytesToDERObj(derCert));
                WrapCard wCard = new WrapCard();
                isSuccess = wCard.vefiySM3WithSM2Sign(content, cert, signature);
            } catch (Exception e) {
                errorlog("Exception in sm2 verify signature !", e);
                throw new VerifySignDataException("Exception in sm2 verify signature");
            }
        } else {
            RsaUtil rsaUtil = new RsaUtil(applicationName);
            byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
            // The certificate is decoded again from Base64 for the RSA helper, which takes the DER
            // bytes.
            isSuccess = rsaUtil.BJK_RsaVerifyNoHash(content, signature, certbuf, signMethod);
        }
        return isSuccess;
    }

    /**
     * 用公钥验证签名<br/>
     * 64字节的公钥按SM2公钥处理，否则按DER编码的RSA公钥处理
     */
    public boolean verifySignedData(byte[] content, byte[] signature, byte[] publicKey)
            throws VerifySignDataException {
        boolean isSuccess = false;
        // A key of exactly 64 bytes is treated as raw SM2 X and Y coordinates. Any other length
        // must be a DER RSAPublicKey sequence of modulus and exponent, which is rebuilt as a JCA
        // PublicKey. Errors in either branch become VerifySignDataException.
        if (publicKey.length == 64) {
            try {
                WrapCard wCard = new WrapCard();
                isSuccess = wCard.vefiySM3WithSM2Sign(content, publicKey, signature);
            } catch (Exception e) {
                errorlog("Exception in sm2 verify signature !", e);
                throw new VerifySignDataException("Exception in sm2 verify signature");
            }
        } else {
            try {
                java.security.KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                ByteArrayInputStream bin = new ByteArrayInputStream(publicKey);
                ASN1InputStream aIn = new ASN1InputStream(bin);
                ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
                RSAPublicKeyStructure rSAPublicKeyStructure = new RSAPublicKeyStructure(seq);
                BigInteger modulus = rSAPublicKeyStructure.getModulus();
                BigInteger exponents = rSAPublicKeyStructure.getPublicExponent();
                RSAPublicKeySpec rsaPubKeySpec = new RSAPublicKeySpec(modulus, exponents);
                PublicKey pubKey = keyFactory.generatePublic(rsaPubKeySpec);
                RsaUtil rsaUtil = new RsaUtil(applicationName);
                isSuccess = rsaUtil.BJK_RsaVerifyNoHash(content, signature, pubKey);
            } catch (Exception e) {
                errorlog("Exception in rsa verify signature !", e);
                throw new VerifySignDataException("Exception in rsa verify signature");
            }
        }
        return isSuccess;
    }

    /**
     * 验证对摘要值的签名
     *
     * @param base64EncodeCert base64编码后的签名证书
     * @param hashedData       摘要值
     * @param signedValue      签名值
     *
     * @return true 签名校验通过
     * false 签名校验不通过
     * @throws VerifySignDataException
     */
    public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue)
            throws VerifySignDataException {
        Base64Util base64Util = new Base64Util(applicationName);
        byte[] derCert = base64Util.BJS_DecodeBase64(base64EncodeCert);

        return verifySignatureByHashedData(derCert, hashedData, signedValue);
    }

    public boolean verifySignatureByHashedData(byte[] cert, byte[] hashedData, byte[] signedValue)
            throws VerifySignDataException {
        RsaUtil rsaUtil = new RsaUtil(applicationName);
        CertificateUtil certU = new CertificateUtil(applicationName);
        // The certificate type picks the branch. ECC verifies the given digest with SM2 and the
        // parsed certificate, and everything else verifies it with RSA. Neither branch hashes
        // hashedData again.
        String certType = certU.BJC_GetBasicCertInfo(cert, 31L);
        X509CertificateStructure strcCert = certU.getX509CertStrc(cert);
        if ("ECC".endsWith(certType)) {
            try {
                WrapCard wCard = new WrapCard();
                return wCard.vefiySm2SignWithHashedData(hashedData, strcCert, signedValue);
            } catch (Exception e) {
                errorlog("Exception in sm2 signature with hashed Data!", e);
                throw new VerifySignDataException("Exception in sm2 signature with hashed Data!");
            }
        }

        return rsaUtil.verifySignHashedData(hashedData, signedValue, strcCert);
    }

    /**
     * 文件摘要方法<br/>
     *
     * @param inFile
     * @param signMethod
     *
     * @return 返回结果为base64编码后的摘要值<br/>
     */

    public String hashFile(String inFile, long signMethod)
            throws HashException, RsaSignException, Base64Exception {
        HashUtil hashUtil = new HashUtil(applicationName);
        // signMethod picks the digest algorithm inside HashUtil, and the raw digest is then Base64
        // encoded.
        byte[] hashData = hashUtil.BJS_HashFile(signMethod, inFile);

        Base64Util base64Util = new Base64Util(applicationName);
        String hashValue = base64Util.BJS_EncodeBase64(hashData);

        return hashValue;
    }

    /**
     * 单个文件的PKCS1签名方法
     *
     * @param inFile
     * @param signMethod
     *
     * @return 文件对应的签名值
     */
    public String signFile(String inFile, long signMethod)
            throws HashException, RsaSignException, Base64Exception {
        RsaUtil rsaUtil = new RsaUtil(applicationName);
        // The signing PFX, container and key objects are all passed, and RsaUtil chooses among
        // them by mode. The result is the text RsaUtil returns.
        String signdata =
                rsaUtil.BJK_RsaSign_File(
                        inFile,
                        signMethod,
                        m_Iinitmodel,
                        m_signPfx,
                        m_keyType,
                        m_container, this.privateKey, this.p11Impl);

        return signdata;
    }

    /**
     * 验证文件的PKCS1签名方法
     *
     * @param base64EncodeCert base64编码后的证书二进制信息
     * @param inFile           文件路径
     * @param signValue        签名内容
     * @param signMethod       签名所使用的算法
     * @return true 验签成功，false 验签失败
     */
    public boolean verifySignedFile(String base64EncodeCert,
                                    String inFile,
                                    String signValue,
                                    long signMethod)
            throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException {
        RsaUtil rsaUtil = new RsaUtil(applicationName);

        // The certificate goes to RsaUtil as Base64 text. The file is read from its path by the
        // helper.
        boolean ret =
                rsaUtil.BJK_RsaVerify_File(
                        inFile,
                        signValue,
                        base64EncodeCert,
                        signMethod);

        return ret;
    }

    /**
     * 输入流内容的PKCS1签名方法
     *
     * @param inputStream 输入流形式
     * @param signMethod
     *
     * @return 对inputStream内容的签名值
     */
    public String signFile(InputStream inputStream, long signMethod)
            throws HashException, RsaSignException, Base64Exception {
        RsaUtil rsaUtil = new RsaUtil(applicationName);

        String signdata =
                rsaUtil.BJK_RsaSign_File(
                        inputStream,
                        signMethod,
                        m_Iinitmodel,
                        m_signPfx,
                        m_keyType,
                        m_container, this.privateKey, this.p11Impl);

        return signdata;
    }

    /**
     * 验证输入流内容的PKCS1签名方法
     *
     * @param base64EncodeCert base64编码后的证书二进制信息
     * @param inputStream      输入流方式
     * @param signValue        签名内容
     * @param signMethod       签名所使用的算法
     * @return true 验签成功，false 验签失败
     */
    public boolean verifySignedFile(String base64EncodeCert, InputStream inputStream, String signValue, long signMethod)
            throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
        RsaUtil rsaUtil = new RsaUtil(applicationName);


        boolean ret =
                rsaUtil.BJK_RsaVerify_File(
                        inputStream,
                        signValue,
                        base64EncodeCert,
                        signMethod);

        return ret;
    }

    /**
     * 秘密分割方法
     *
     * @param secert
     * @param m
     * @param n
     * @param k
     *
     * @return 按照一定算法计算出来的秘密分割结果
     */
    public String secretSegment(String secert, int m, int n, int k)
            throws SecretSegmentException {
        SecretUtil secretUtil = new SecretUtil(applicationName);

        // The m, n and k values are passed unchanged to SecretUtil. The text returned is what
        // secretRecovery takes back.
        return secretUtil.BJ_SecertSegment(secert, m, n, k);
    }

    /**
     * 秘密恢复方法
     *
     * @param seg 秘密分割结果
     *
     * @return 恢复出的秘密
     */
    public String secretRecovery(String seg) throws SecretRecoveryException {
        SecretUtil secretUtil = new SecretUtil(applicationName);

        return secretUtil.BJ_SecertRecovery(seg);
    }

    /**
     * 对称数据加密接口，字符串(String)格式密钥
     *
     * @param key           字符串格式密钥（在方法体内部进行base64解码）
     * @param inData        inData 要加密的明文内容
     * @param encryptMethod 加密算法,现在只实现了3des加密
     * @return 经过base64编码后的加密结果
     */
    public String encryptDataStringKey(String key, String inData, long encryptMethod)
            throws EncryptDataException, IOException, Base64Exception {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        // The key arrives as Base64 and is decoded first. The plaintext is encoded with the
        // platform default charset, so decryptData must run under the same charset to give back
        // the same text.
        byte[] sKey = new Base64Util(applicationName).BJS_DecodeBase64(key);

        byte[] sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());

        // The ciphertext is Base64 encoded. decryptData(String, String, long) reverses both steps.
        String outData = base64Util.BJS_EncodeBase64(sdata);

        return outData;
    }

    /**
     * 对称数据加密接口，返回值为原始二进制格式
     *
     * @param key           字符串格式密钥（在方法体内部进行base64解码）
     * @param inData        inData 要加密的明文内容
     * @param encryptMethod 加密算法,现在只实现了3des加密
     * @return 是正确的加密结果，使用密钥key对inData进行加密
     * @throws IOException
     */
    public byte[] encryptDataReByte(String key, String inData, long encryptMethod)
            throws EncryptDataException, IOException, Base64Exception {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        byte[] sKey = new Base64Util(applicationName).BJS_DecodeBase64(key);

        // Same 3DES ECB encryption as the Base64 form, but the raw ciphertext bytes are returned.
        byte[] sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());

        return sdata;
    }

    /**
     * 流模式对称数据加密接口
     *
     * @param key           字符串格式密钥（在方法体内部进行base64解码）
     * @param inputStream   输入流
     * @param outputStream  加密后输出流，具体的加密内容也会在outputStream中
     * @param encryptMethod 加密算法
     * @return true表示加密成功，outputStream中为正确的结果，false表示加密失败
     * @throws IOException
     */
    public boolean encryptDataStringKey(String key,
                                        InputStream inputStream,
                                        OutputStream outputStream,
                                        long encryptMethod)
            throws EncryptDataException, IOException {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        byte[] sKey = new Base64Util(applicationName).BJS_DecodeBase64(key);

        // The key text is Base64 decoded like in the String forms. The result flag is whatever
        // CryptoUtil reports for the stream copy.
        boolean isSuccess =
                cryptoUtil.encryptData_3des_ecb(sKey, inputStream,
                        outputStream);

        return isSuccess;
    }

    /**
     * 对称数据加密接口，字节(byte[])格式密钥
     *
     * @param key           字节格式密钥
     * @param inData        inData 要加密的明文内容
     * @param encryptMethod 加密算法,现在只实现了3des加密
     * @return 经过base64编码后的加密结果
     */
    public String encryptDataByteKey(byte[] key, String inData, long encryptMethod)
            throws EncryptDataException, IOException, Base64Exception {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        // The key is used as given, with no Base64 decoding, unlike encryptDataStringKey.
        byte[] sdata = cryptoUtil.encryptData_3des_ecb(key, inData.getBytes());

        String outData = base64Util.BJS_EncodeBase64(sdata);

        return outData;
    }

    /**
     * 对称数据加密接口，单纯的加密方法，根据密钥，对inData进行加密
     *
     * @param key           字节格式密钥
     * @param inData        要加密的明文内容
     * @param algorithm     加密算法 102 表示3des-ecb 400 表示sm4
     * @param iv            加密算法为3des-ecb的时候，为null；加密算法为sm4时，为sm4加密的IV。
     * @return 使用密钥key对inData加密的结果，算法不支持时返回null
     */
    public byte[] encryptDataReByte(byte[] key, byte[] inData, int algorithm, byte[] iv) {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
        byte[] enData = null;

        // Code 102 selects 3DES ECB and code 400 selects SM4 CBC. Any other code returns null
        // without an exception.
        if (algorithm == 102) {
            if (iv == null) {
                iv = new byte[8];
                for (int i = 0; i < 8; i++) {
                    iv[i] = (byte) (i + 2);
                }
            }
            enData = cryptoUtil.encryptData_3des_ecb(key, inData);
        } else if (algorithm == 400) {
            // Without an iv, SM4 uses the 16 bytes i + 2, that is 2, 3, … 17. decryptData with
            // algorithm 400 and a null iv builds the same bytes, so the pair round-trips.
            if (iv == null) {
                iv = new byte[16];
                for (int i = 0; i < 16; i++) {
                    iv[i] = (byte) (i + 2);
                }
            }
            enData = cryptoUtil.encryptData_sm4_cbc(key, iv, inData);
        } else {
            return null;
        }


        return enData;
    }

    /**
     * 对称数据解密接口，字符串(String)格式密钥
     *
     * @param key           base64编码的密钥
     * @param inData        base64编码的密文
     * @param decryptMethod 解密的算法,现在只实现了3des解密
     * @return 返回解密结果
     */
    public String decryptData(String key, String inData, long decryptMethod)
            throws DecryptDataException, Base64Exception, IOException {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        byte[] sKey = new Base64Util(applicationName).BJS_DecodeBase64(key);

        // Both the key and the ciphertext are Base64 decoded. The plaintext bytes become a String
        // in the platform default charset.
        byte[] inDataByte = new Base64Util(applicationName).BJS_DecodeBase64(inData);
        byte[] sdata = cryptoUtil.decryptData_3des_ecb(sKey, inDataByte);
        String outData = new String(sdata);

        return outData;
    }

    /**
     * 对称数据解密接口，返回值为二进制格式，单纯的解密方法，根据密钥对inData的内容进行解密
     *
     * @param key       密钥
     * @param inData    要解密的密文
     * @param algorithm 解密的算法 102 表示3des-ecb 400 表示sm4
     * @param iv        解密算法为3des-ecb的时候，为null；解密算法为sm4时，为sm4加密的IV。
     * @return 返回解密结果，算法不支持时返回null
     */
    public byte[] decryptData(byte[] key, byte[] inData, int algorithm, byte[] iv) {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
        byte[] originalData = null;
        if (algorithm == 102) {
            if (iv == null) {
                iv = new byte[8];
                for (int i = 0; i < 8; i++) {
                    iv[i] = (byte) (i + 2);
                }
            }
            originalData = cryptoUtil.decryptData_3des_ecb(key, inData);
        } else if (algorithm == 400) {
            // Builds the same default 16-byte iv as encryptDataReByte, so a null iv on both sides
            // matches.
            if (iv == null) {
                iv = new byte[16];
                for (int i = 0; i < 16; i++) {
                    iv[i] = (byte) (i + 2);
                }
            }
            originalData = cryptoUtil.decryptData_sm4_cbc(key, iv, inData);
        } else {
            return null;
        }


        return originalData;
    }

    /**
     * 对称数据解密接口，流的方式<br/>
     *
     * @param key           密钥
     * @param inputStream   密数据输入流
     * @param outputStream  解密后输出流
     * @param decryptMethod 解密的算法
     * @return true表示解密成功，outputStream中有解密后的结果，false表示解密失败
     * @throws IOException
     */
    public boolean decryptData(String key,
                               InputStream inputStream,
                               OutputStream outputStream,
                               long decryptMethod)
            throws DecryptDataException, IOException {
        CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (i + 2);
        }

        byte[] sKey = new Base64Util(applicationName).BJS_DecodeBase64(key);

        boolean isSuccess =
                cryptoUtil.decryptData_3des_ecb(sKey, inputStream,
                        outputStream);

        return isSuccess;
    }

    /**
     * 对称文件加密接口
     *
     * @param key           base64编码的密钥
     * @param inFile        要加密的文件全路径
     * @param outFile       加密后文件的存放路径
     * @param encryptMethod 加密方法
     * @return true表示加密成功
     */
    public boolean encryptFile(String key,
                               String inFile,
                               String outFile,
                               long encryptMethod)
            throws Base64Exception, EncryptDataException {
        Base64Util base64Util = new Base64Util(applicationName);
        FileUtil fileUtil = new FileUtil(applicationName);
        byte[] keybuf = base64Util.BJS_DecodeBase64(key);

        // The key is Base64 decoded. encryptMethod and the fixed 1L are passed to FileUtil, which
        // reads inFile and writes outFile.
        boolean rv =
                fileUtil.BJS_SymmEncFile(inFile, outFile, keybuf,
                        encryptMethod, 1L);

        return rv;
    }

    /**
     * 对称文件解密接口
     *
     * @param key           base64编码的密钥
     * @param inFile        要解密的文件全路径
     * @param outFile       解密后文件的存放路径
     * @param encryptMethod 加密方法
     * @return true表示解密成功
     */
    public boolean decryptFile(String key,
                               String inFile,
                               String outFile,
                               long encryptMethod)
            throws Base64Exception, DecryptDataException {
        Base64Util base64Util = new Base64Util(applicationName);
        FileUtil fileUtil = new FileUtil(applicationName);
        byte[] keybuf = base64Util.BJS_DecodeBase64(key);

        // Mirrors encryptFile: the same key decoding and the same fixed 1L are passed to FileUtil
        // for decryption.
        boolean rv =
                fileUtil.BJS_SymmDecFile(inFile, outFile, keybuf,
                        encryptMethod, 1L);

        return rv;
    }

    /**
     * 公钥加密函数。内部使用OAEP格式进行加密。<br/>
     * <p>
     * 该方法主要是用来对一些对称算法如3des等的密钥的加密<br/>
     * </p>
     *
     * @param base64EncodeCert base64编码后的证书二进制信息
     * @param inData           inData 要加密的原文内容
     * @return 使用证书中的公钥对inData进行加密的结果
     */
    public String pubKeyEncrypt_OAEP(String base64EncodeCert, String inData)
            throws Base64Exception, GetCertInfoException, RsaEncryptException {
        Base64Util base64Util = new Base64Util(applicationName);
        RsaUtil rsaUtil = new RsaUtil(applicationName);
        byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
        // The string is turned into bytes with the platform default charset before the OAEP
        // encryption. The result is the text RsaUtil returns.
        String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData.getBytes(), certbuf);

        return sdata;
    }

    /**
     * 公钥加密函数。内部使用OAEP格式进行加密。<br/>
     * <p>
     * 该方法主要是用来对一些对称算法如3des等的密钥的加密<br/>
     * </p>
     *
     * @param base64EncodeCert base64编码后的证书二进制信息
     * @param inData           inData 要加密的原文内容
     * @return 使用证书中的公钥对inData进行加密的结果
     */
    public String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] inData)
            throws Base64Exception, GetCertInfoException, RsaEncryptException {
        Base64Util base64Util = new Base64Util(applicationName);
        RsaUtil rsaUtil = new RsaUtil(applicationName);

        byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
        String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData, certbuf);

        return sdata;
    }

    /**
     * 公钥加密函数。<br/>
     * ECC证书使用SM2加密，RSA证书在模式6下用加密卡加密，其他模式用软件加密<br/>
     *
     * @param certBuf 证书二进制信息
     * @param inData  要加密的原文内容
     * @return 使用证书中的公钥对inData进行加密的结果
     */
    public byte[] pubKeyEncrypt(byte[] certBuf, byte[] inData)
            throws Base64Exception, GetCertInfoException, RsaEncryptException {
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        // Info type 31 picks the branch. For ECC the input is encrypted with SM2 to the parsed
        // certificate, and an error gives null rather than an exception.
        String certType = certUtil.BJC_GetBasicCertInfo(certBuf, 31L);
        byte[] enData = null;
        if ("ECC".endsWith(certType)) {
            try {
                CertificateUtil certU = new CertificateUtil(applicationName);
                X509CertificateStructure strcCert = certU.getX509CertStrc(certBuf);
                WrapCard wCard = new WrapCard();
                enData = wCard.sm2Encrypt(strcCert, inData);
            } catch (Exception e) {
                errorlog("Exception in sm2 encrypt !", e);
                return null;
            }
        } else {
            // A non-ECC certificate in mode 6 is encrypted by Card with the public key, taken from
            // info type 30 and Base64 decoded. The other modes encrypt in software against the
            // certificate.
            if (m_Iinitmodel != 6) {
                RsaUtil rsaUtil = new RsaUtil(applicationName);
                enData = rsaUtil.BJK_RsaEncrypt(inData, certBuf);
            } else if (m_Iinitmodel == 6) {
                Card card = Card.getInstance();
                String publicKey = certUtil.BJC_GetBasicCertInfo(certBuf, 30L);
                Base64Util base64Util = new Base64Util(applicationName);
                enData = card.rsaExternalEncrypt(base64Util.BJS_DecodeBase64(publicKey), inData);
            }
        }
        return enData;
    }

    /**
     * 私钥解密函数。<br/>
     * 国密模式(7、8)使用SM2解密，其他模式使用RSA解密<br/>
     *
     * @param encryptedData 由内置证书的公钥加密的加密内容
     * @return 解密得到的明文内容，SM2解密出错时返回null<br/>
     */
    public byte[] priKeyDecrypt(byte[] encryptedData)
            throws Base64Exception, RsaDecryptException {
        byte[] outData = null;
        // Modes 7 and 8 decrypt SM2 with the raw key bytes. The other modes pass the mode,
        // keytype, container, exchange PFX, JKS key and P11 object to RsaUtil.
        if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
            try {
                WrapCard wCard = new WrapCard();
                outData = wCard.sm2Decrypt(this.privateKeyByte, encryptedData);
            } catch (Exception e) {
                errorlog("Exception in sm2 decrypt !", e);
                return null;
            }
        } else {
            RsaUtil rsaUtil = new RsaUtil(applicationName);
            outData = rsaUtil.BJK_RsaDecrypt(encryptedData, m_Iinitmodel, m_keyType, m_container, m_encryptPfx, this.privateKey, this.p11Impl);
        }

        return outData;
    }

    /**
     * 供OAEP格式的解密。<br>
     * <p>
     * 该方法主要是用来对一些对称算法如3des等的密钥的解密<br/>
     * </p>
     *
     * @param inData 由内置证书的公钥以OAEP格式加密的内容
     * @return 解密得到的明文内容<br/>
     */

    public String priKeyDecrypt_OAEP(String inData)
            throws Base64Exception, RsaDecryptException {
        RsaUtil rsaUtil = new RsaUtil(applicationName);
        String sdata =
                rsaUtil.BJK_RsaDecrypt_OAEP(inData, m_Iinitmodel,
                        m_keyType, m_container,
                        m_encryptPfx, this.privateKey, this.p11Impl);

        return sdata;
    }

    /**
     * ArrayList格式的多个文件和字符串的整体摘要值<br/>
     *
     * @param fileList   文件的路径列表
     * @param stringList 字符串列表
     * @param signMethod 摘要算法
     * @return 摘要值
     * @throws NoSuchAlgorithmException
     */
    public byte[] hashAll(ArrayList fileList,
                          ArrayList stringList,
                          long signMethod)
            throws NoSuchAlgorithmException {
        HashUtil hu = new HashUtil(applicationName);
        // verifySignAll, getTotalTsReq and signAll all build on this digest. Signer and verifier
        // must use the same file order, string order and signMethod.
        byte[] hashValue = hu.hashAll(fileList, stringList, signMethod);

        return hashValue;
    }

    /**
     * 验证ArrayList格式的多个文件和字符串的base64编码后的签名
     * 以hashAll的结果作为摘要信息
     *
     * @param fileList         文件的路径列表
     * @param stringList       字符串列表
     * @param base64EncodeCert base64编码后的签名证书
     * @param signValue        base64编码后的签名值
     * @param signMethod       摘要及验签算法
     *
     * @return boolean验签结果
     * @throws NoSuchAlgorithmException
     */
    public boolean verifySignAll(ArrayList fileList,
                                 ArrayList stringList,
                                 String base64EncodeCert,
                                 String signValue,
                                 long signMethod)
            throws Base64Exception, GetCertInfoException, NoSuchAlgorithmException {
        Base64Util base64Util = new Base64Util(applicationName);
        RsaUtil rsaUtil = new RsaUtil(applicationName);

        byte[] hashbuf = hashAll(fileList, stringList, signMethod);
        byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
        byte[] signbuf = base64Util.BJS_DecodeBase64(signValue);

        // Verifies the hashAll digest directly, with no further hashing, against the decoded
        // signature and certificate.
        boolean isSuccess = rsaUtil.BJK_RsaVerifyNoHash(hashbuf, signbuf, certbuf, signMethod);

        return isSuccess;
    }

    /**
     * 针对ArrayList格式的多个文件和字符串的摘要生成时间戳请求
     *
     * @param fileList   文件的路径列表
     * @param stringList 字符串列表
     * @param signMethod 摘要算法
     * @return 时间戳请求
     * @throws TsException
     * @throws NoSuchAlgorithmException
     * @throws Base64Exception
     */
    public String getTotalTsReq(ArrayList fileList,
                                ArrayList stringList,
                                long signMethod)
            throws TsException, Base64Exception, NoSuchAlgorithmException {
        TsUtil tsUtil = new TsUtil(applicationName);

        byte[] hashbuf = hashAll(fileList, stringList, signMethod);
        // The digest and its length go to the timestamp request, and signMethod names the digest
        // algorithm.
        String sdata = tsUtil.BJT_TSRequest(hashbuf, hashbuf.length,
                signMethod);

        return sdata;
    }

    /**
     * PKCS7格式数据签名方法（包含原文）
     * 签名后的结果经过base64编码
     *
     * @param inData
     * @param signMethod
     *
     * @return base64编码后的pkcs7签名结果
     */
    public String signDataPkcs7(byte[] inData, long signMethod)
            throws Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        // The flag before privateCrtKey is true here and in signDataPkcs7Base64 but false in
        // signDataPkcs7_detach. This matches the attached and detached forms.
        byte[] p7signdata = pkcs7Util.BJE_Pkcs7Sign(inData, signMethod, m_Iinitmodel,
                m_signPfx, m_signCertBytes, m_keyType, m_container, this.privateKey, this.p11Impl, this.privateKeyByte, true, this.privateCrtKey);

        return base64Util.BJS_EncodeBase64(p7signdata);
    }

    /**
     * PKCS7的分离签名方法，对已经hash过的数据进行签名
     *
     * @param inData
     * @param signMethod
     *
     * @return 返回值为签名结果不经过base64编码
     */
    public byte[] signHashedDataPkcs7_detach(byte[] inData, long signMethod) throws Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        // inData must already be a digest. Only the detached PKCS7 structure is built around it,
        // with the signing certificate and key for the mode.
        byte[] p7signdataByte = pkcs7Util.signHashedDataByP7Detach(inData, m_Iinitmodel, m_signCertBytes, m_keyType, this.m_container, this.privateCrtKey, this.privateKeyByte);
        return p7signdataByte;
    }

    /**
     * 带属性的PKCS7签名方法
     * 签名后的结果不经过base64编码
     *
     * @param inData
     * @param signMethod
     *
     * @return 返回值为签名结果不经过base64编码
     */
    public byte[] signAttributePkcs7(byte[] inData, long signMethod) throws Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        // The signed-attributes form uses the same certificate and key sources. Its raw output is
        // also the countersignature input in generatP7CounterSign.
        byte[] p7signdataByte = pkcs7Util.signAttributeP7(inData, m_Iinitmodel, m_signCertBytes, m_keyType, this.m_container, this.privateKey, this.privateKeyByte, this.privateCrtKey);
        return p7signdataByte;
    }

    /**
     * PKCS7 Detach格式数据签名方法，原文内容不是base64编码后的值。
     * 签名后的结果经过base64编码
     *
     * @param inData     签名的原文
     * @param signMethod 签名算法
     * @return base64编码后的签名结果
     */

    public String signDataPkcs7_detach(byte[] inData, long signMethod) throws Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        byte[] p7signdataByte = pkcs7Util.BJE_Pkcs7Sign(
                inData,
                signMethod,
                m_Iinitmodel,
                m_signPfx,
                m_signCertBytes,
                m_keyType,
                m_container, this.privateKey, this.p11Impl, this.privateKeyByte, false, this.privateCrtKey);
        String p7signdata = base64Util.BJS_EncodeBase64(p7signdataByte);

        return p7signdata;
    }

    /**
     * 使用PKCS7 Detach格式签名文件。文件的路径由调用方给出。<br/>
     *
     * @param sFilePath  要签名的文件路径
     * @param signMethod 签名的算法
     * @return 签名结果
     */

    public String signDataPkcs7_file_detach(String sFilePath, long signMethod)
            throws Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        // The helper reads the file at sFilePath and returns its own text form, which is not
        // Base64 encoded again here.
        String p7signdata = pkcs7Util.BJE_Pkcs7Sign_file_detach(sFilePath, signMethod,
                m_Iinitmodel, m_signPfx, m_signCertBytes, m_keyType, m_container, this.privateKey, this.p11Impl, this.privateKeyByte);

        return p7signdata;
    }

    /**
     * PKCS7数据签名方法，原文为base64编码后的内容，在方法内部进行base64解码
     * 签名后的结果经过base64编码
     *
     * @param inData     base64编码后的签名原文
     * @param signMethod 签名算法
     * @return base64编码后的签名结果
     */
    public String signDataPkcs7Base64(String inData, long signMethod) throws Base64Exception, Pkcs7SignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);

        byte[] conbuf = base64Util.BJS_DecodeBase64(inData);
        byte[] p7signdata = pkcs7Util.BJE_Pkcs7Sign(
                conbuf,
                signMethod,
                m_Iinitmodel,
                m_signPfx,
                m_signCertBytes,
                m_keyType,
                m_container, this.privateKey, this.p11Impl, this.privateKeyByte, true, this.privateCrtKey);

        return base64Util.BJS_EncodeBase64(p7signdata);
    }

    /**
     * 验证包含原文的PKCS7签名
     *
     * @param pkcs7SignData pkcs7签名值
     * @return true p7验签成功，false p7验签失败
     */
    public boolean verifySignedDataPkcs7(String pkcs7SignData) throws Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        // A null original marks the attached form; the content is taken from inside the signature.
        boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(null, pkcs7SignData);

        return isSuccess;
    }

    /**
     * Detach格式签名的验签
     *
     * @param inData        签名的原文
     * @param pkcs7SignData 生成的签名
     *
     * @return base64编码后的签名证书<br>
     * @throws Pkcs7VerifySignException
     */

    public String verifySignedP7Data_detach(byte[] inData,
                                            String pkcs7SignData)
            throws Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);

        // On success the signer certificate is returned, Base64 encoded for the caller.
        byte[] signCert =
                pkcs7Util.BJE_Pkcs7Verify_reCert(inData,
                        pkcs7SignData);

        return base64Util.BJS_EncodeBase64(signCert);
    }

    /**
     * 验证hash后的detach格式签名内容，返回签名证书
     *
     * @param inData
     * @param pkcs7SignData
     *
     * @return 签名证书<br>
     * @throws Pkcs7VerifySignException
     */
    public String verifySignedP7Data_detach_hash(byte[] inData,
                                                 String pkcs7SignData)
            throws Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);

        String cert =
                pkcs7Util.BJE_Pkcs7Verify_byHash_reCert(inData,
                        pkcs7SignData);

        return cert;
    }

    public String verifySignedP7Data_detach_hash(byte[] inData, byte[] pkcs7SignData) throws Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);

        // Byte-array form of the digest verification. It returns the certificate text from
        // Pkcs7Util.
        String cert =
                pkcs7Util.BJE_Pkcs7Verify_byHash_reCert(inData,
                        pkcs7SignData);

        return cert;
    }

    /**
     * 文件签名后的验签
     *
     * @param sFilePath     签名的原文文件
     * @param pkcs7SignData 生成的签名
     *
     * @return true验签成功，otherwise验签失败。
     * @throws Pkcs7VerifySignException
     */
    public boolean verifySignedP7Data_file_detach(String sFilePath,
                                                  String pkcs7SignData)
            throws Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        boolean isSuccess =
                pkcs7Util.BJE_Pkcs7_file_Verify(sFilePath,
                        pkcs7SignData);

        return isSuccess;
    }

    /**
     * p7数字信封加密函数，ECC证书使用sm2
     *
     * @param base64EncodeCert base64编码的接收者证书
     * @param inData           原文内容
     * @param encryptMethod    加密方式
     *
     * @return 数字信封<br/>
     * @throws Pkcs7EncodeEnvelopeException
     */
    public byte[] encodeP7EnvelopedData(String base64EncodeCert,
                                        byte[] inData,
                                        long encryptMethod)
            throws Pkcs7EncodeEnvelopeException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        byte[] derCert = base64Util.BJS_DecodeBase64(base64EncodeCert);

        String certType = certUtil.BJC_GetBasicCertInfo(derCert, 31L);
        byte[] p7DataByte = null;

        // An ECC recipient gets an SM2 envelope, and encryptMethod is not passed there. Other
        // recipients use encryptMethod.
        if ("ECC".endsWith(certType)) {
            p7DataByte = pkcs7Util.pkcs7EncodeEnvelope_sm2(inData, derCert);
        } else {
            p7DataByte = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inData, derCert, encryptMethod);
        }
        return p7DataByte;
    }

    /**
     * p7数字信封解密函数
     *
     * @param inData 数字信封内容
     *
     * @return 加密的原文
     * @throws Pkcs7DecodeEnvelopeException
     */
    public byte[] decodeP7EnvelopedData(byte[] inData)
            throws Pkcs7DecodeEnvelopeException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        byte[] outData = null;
        // Modes 7 and 8 open SM2 envelopes with the raw key bytes. Every other mode passes all key
        // forms with the encryption certificate. initP7Cert also relies on this to open the trust
        // file.
        if (!(m_Iinitmodel == 7 || m_Iinitmodel == 8)) {
            outData = pkcs7Util.BJE_Pkcs7DecodeEnvelope(inData, m_Iinitmodel,
                    m_encryptPfx, m_keyType, m_container, this.privateKey, this.p11Impl, this.m_encryptCertBytes);
        } else {
            outData = pkcs7Util.pkcs7DecodeEnvelope_sm2(inData, this.privateKeyByte, this.m_encryptCertBytes);
        }
        return outData;
    }

    /**
     * P7签名并加密
     *
     * @param base64EncodeCert base64编码的接收者证书
     * @param inData           原文内容
     * @return 签名加密值
     * @throws Pkcs7EncodeException
     */
    public String encodeP7SignAndEnvelopData(String base64EncodeCert,
                                             String inData)
            throws Base64Exception, Pkcs7EncodeException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);

        byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
        // Signs with this instance's key and certificate, then envelopes for the recipient
        // certificate decoded above.
        String p7SignAndEnvData =
                pkcs7Util.BJE_Pkcs7EncodeSignAndEnvelope(inData,
                        m_Iinitmodel,
                        m_signCertBytes,
                        m_keyType,
                        m_container, this.privateKey, this.p11Impl, certbuf);

        return p7SignAndEnvData;
    }

    /**
     * P7签名加密值的解密
     *
     * @param inData 签名加密值
     * @return 解密结果
     * @throws Pkcs7DecodeException
     */
    public String decodeP7SignAndEnvelopeData(String inData)
            throws Pkcs7DecodeException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);

        String p7SignAndEnvData =
                pkcs7Util.BJE_Pkcs7DecodeSignAndEnvelope(inData,
                        m_Iinitmodel,
                        m_keyType,
                        m_container, this.privateKey, this.p11Impl, this.m_encryptCertBytes);

        return p7SignAndEnvData;
    }


    /**
     * XML信息的签名
     *
     * @param inData
     * @param signMethod
     *
     * @return String类型的值<br>
     * @throws XmlSignException
     */
    public String signDataXML(String inData, long signMethod) throws XmlSignException {
        XMLSignUtil xs = new XMLSignUtil(applicationName);
        // Passes this engine so XMLSignUtil can call back into its methods, along with every key
        // form for the mode.
        String ret = xs.BJX_SignedDataXML_Sign(this, inData, signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container, this.privateCrtKey, this.privateKey, this.p11Impl, this.privateKeyByte, this.purePrivateKey);
        return ret;
    }

    public boolean verifySignedDataXML(String inData, long signMethod)
            throws XmlVerifySignException {
        XMLSignUtil xs = new XMLSignUtil(applicationName);
        boolean ret = xs.BJX_SignedDataXML_Verify(inData, signMethod);
        return ret;
    }

    /**
     * 获取xml签名的信息
     * XMLSignedData 为签名的XML数据
     * type为请求输出的类型
     *
     * @param XMLSignedData
     * @param type
     *
     * @return String类型的返回值
     * @throws GetXMLSignInfoException
     * @throws JDOMException
     */

    public String getXMLSignatureInfo(String XMLSignedData, int type)
            throws GetXMLSignInfoException, JDOMException {
        XMLSignUtil xs = new XMLSignUtil(applicationName);
        String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);

        return ret;
    }

    /**
     * 生成时间戳请求数据包
     *
     * @param inData     原数据
     * @param hashMethod 未使用
     *
     * @return base64编码后的时间戳请求<br>
     * @throws TsException
     * @throws Base64Exception
     */
    public String createTimeStampRequest(byte[] inData,
                                         long hashMethod)
            throws HashException, TsException, Base64Exception {

        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        // The digest is chosen inside TimeStampUtil from the mode. The raw request is Base64
        // encoded.
        byte[] tsRequest = tsUtil.createTimeStampRequest(
                inData, m_Iinitmodel);
        String tsReqStr = base64Util.BJS_EncodeBase64(tsRequest);

        return tsReqStr;

    }

    /**
     * 生成时间戳请求数据包
     *
     * @param inData       原数据
     * @param isAttachCert 是否附加证书
     *
     * @return 时间戳请求<br>
     * @throws HashException
     */
    public byte[] createTimeStampRequest(byte[] inData,
                                         boolean isAttachCert)
            throws HashException {

        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        byte[] tsRequest = tsUtil.createTimeStampRequest(
                inData, m_Iinitmodel, isAttachCert);
        return tsRequest;

    }

    /**
     * 根据请求时间戳进行时间戳的签发
     *
     * @param inData       base64编码后的时间戳请求内容
     * @param isAttachCert 是否附加证书
     *
     * @return base64编码后的时间戳内容<br>
     * @throws TsException
     * @throws Base64Exception
     */
    public String createTimeStampResponse(String inData,
                                          boolean isAttachCert)
            throws Base64Exception, TsException {

        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        Base64Util base64U = new Base64Util(applicationName);
        // The request arrives as Base64 and is decoded before signing. isAttachCert decides
        // whether the response carries the signing certificate.
        byte[] request = base64U.BJS_DecodeBase64(inData);

        // The response is signed with the parsed signing certificate and the key form for the
        // mode, and the result is Base64 encoded.
        byte[] p7tsdata =
                tsUtil.timeStampResponseByRequest(request, isAttachCert,
                        m_Iinitmodel, this.strcSignCert,
                        this.privateKey, this.privateKeyByte, this.p11Impl);

        String tsBase64 = base64U.BJS_EncodeBase64(p7tsdata);

        return tsBase64;

    }

    public byte[] createTimeStamp(byte[] tsRequest) throws TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        // The raw request produces a raw response. This overload has no attach flag and no P11
        // object.
        byte[] timeStamp = tsUtil.timeStampResponseByRequest(tsRequest, m_Iinitmodel, this.strcSignCert, this.privateKey, this.privateKeyByte);
        return timeStamp;
    }

    public String createTsRespByOriginalData(byte[] inData,
                                             boolean isAttachCert)
            throws Base64Exception, TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);

        // Works from the original data instead of a request and passes the full set of signing
        // material.
        String p7tsdata =
                tsUtil.timeStampResponse(inData, isAttachCert,
                        0L,
                        m_Iinitmodel,
                        this.strcSignCert,
                        m_signPfx, m_signCertBytes, m_keyType,
                        m_container, this.privateKey, this.privateKeyByte, this.p11Impl);


        return p7tsdata;
    }

    /**
     * 生成带可信时间戳的p7分离签名数据
     *
     * @param hashedOriginalData 原文的hash数据
     * @return 带可信时间戳的p7签名数据
     * @throws GeneralSecurityException
     */
    public byte[] createP7DetachedAndTimeStampedData(byte[] hashedOriginalData) throws GeneralSecurityException {
        Pkcs7Util p7Util = new Pkcs7Util(applicationName);
        // Only privateKey is passed, which this class assigns only in modes 4 and 6.
        byte[] p7AndTs = p7Util.createP7DetachedAndTimeStampedData(hashedOriginalData, this.m_signCertBytes, this.privateKey);
        return p7AndTs;
    }

    public byte[] createP7DetachedAndTimeStampedData(byte[] p7sign, byte[] hashedOriginalData) throws GeneralSecurityException {
        Pkcs7Util p7Util = new Pkcs7Util(applicationName);
        byte[] p7AndTs = p7Util.createP7DetachedAndTimeStampedData_ts(p7sign, hashedOriginalData);
        return p7AndTs;
    }

    /**
     * 根据p7签名和时间戳生成带可信时间戳的p7签名数据
     *
     * @param p7sign    p7签名
     * @param timeStamp 时间戳
     * @return 带可信时间戳的p7签名数据
     * @throws GeneralSecurityException
     */
    public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] p7sign, byte[] timeStamp) throws GeneralSecurityException {
        Pkcs7Util p7Util = new Pkcs7Util(applicationName);
        byte[] p7AndTs = p7Util.generateP7DetachedByP7AndTimeStampedData(p7sign, timeStamp);
        return p7AndTs;
    }

    /**
     * 验证包含可信时间戳的p7签名
     *
     * @param p7Byte
     * @return 验证结果<br>
     */
    public int verifyP7DetachedAndTimeStampedData(byte[] p7Byte) {
        Pkcs7Util p7Util = new Pkcs7Util(applicationName);
        int result = p7Util.verifyP7DetachedAndTimeStampedData(p7Byte);
        return result;
    }

    /**
     * @param p7Byte
     * @return type(1-5)对应的信息，其他取值返回null
     */
    public String getP7DetachedAndTimeStampedDataInfo(byte[] p7Byte, int type) throws CertificateEncodingException,
            IOException {
        Pkcs7Util p7Util = new Pkcs7Util(applicationName);
        // The info list is built before the type check, so malformed input fails even for an
        // out-of-range type. Types 1 to 5 map to list indexes 0 to 4.
        ArrayList infoList = p7Util.getP7DetachedAndTimeStampedDataInfo(p7Byte, m_Iinitmodel);
        if (type < 1 || type >= 6) {
            return null;
        }
        return (String) infoList.get(type - 1);
    }

    /**
     * @param content        对应的原文
     * @param tsResponseData 已经签好的时间戳
     * @return true验证成功，otherwise验证失败
     * @throws Base64Exception
     * @throws TsException
     * @throws HashException
     */
    public boolean verifyTimeStamp(String content,
                                   String tsResponseData,
                                   byte[] cert,
                                   long hashMethod) throws Base64Exception, TsException,
            HashException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        boolean isSuccess =
                tsUtil.verifyTimeStamp(content,
                        tsResponseData, cert, m_Iinitmodel);

        return isSuccess;
    }

    public boolean verifyTimeStamp(byte[] timeStamp, byte[] cert) throws TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        boolean isSuccess = tsUtil.verifyTimeStamp(timeStamp, cert, m_Iinitmodel);
        return isSuccess;
    }

    /**
     * @param tsResponseData base64编码后的时间戳内容
     * @param type           需要请求的时间戳内容
     * @return type(1-4)对应的时间戳信息，其他取值返回null<br>
     * @throws Base64Exception
     * @throws ParseException
     * @throws Pkcs7DecodeException
     * @throws TsException
     */
    public String getTimeStampInfo(String tsResponseData, int type)
            throws Base64Exception, TsException, ParseException, Pkcs7DecodeException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        ArrayList infoList = tsUtil.getTimeStampInfo(tsResponseData, m_Iinitmodel);
        // Types 1 to 4 map to indexes 0 to 3. The timestamp methods here read index 0 as the time,
        // 1 as the Base64 digest, 2 as the Base64 certificate (possibly empty) and 3 as the serial
        // number.
        if (type < 1 || type >= 5) {
            return null;
        }
        return (String) infoList.get(type - 1);
    }

    public String getTimeStampInfo(byte[] tsResponseData, int type) throws TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        // The byte form uses the same index mapping and the same range check as the Base64 form.
        ArrayList infoList = tsUtil.getTimeStampInfo(tsResponseData, m_Iinitmodel);
        if (type < 1 || type >= 5) {
            return null;
        }
        return (String) infoList.get(type - 1);
    }

    /**
     * 获取PKCS7签名结果的信息
     *
     * @param pkcs7SignData base64编码后的P7签名
     * @param type          需要获取的内容的类型，type == 1 表示获取原文，type == 2表示请求签名的证书，type == 3表示请求签名值，type == 5表示获取签名属性
     * @return String类型的返回值，其中type 取值1时，表示签名的原文，取值2时，表示base64编码的签名证书，取值3时，表示签名值的base64值，取值5时，表示签名属性中的第二项，其他取值返回null
     * @throws Pkcs7DecodeException
     */
    public String getP7SignDataInfo(String pkcs7SignData, int type)
            throws Pkcs7DecodeException {
        Base64Util base64Util = new Base64Util(applicationName);
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        byte[] p7SignedData = base64Util.BJS_DecodeBase64(pkcs7SignData);
        ArrayList infoList = pkcs7Util.getP7SignDataInfo(p7SignedData);
        // Type 1 returns the original content as a String in the platform default charset. Types 2
        // and 3 Base64 encode the certificate and the signature value. Type 4 and any other value
        // give null.
        if (type == 1) {
            //原文不用base64
            byte[] inData = (byte[]) infoList.get(type - 1);
            return new String(inData);
        } else if (type == 2) {
            //证书的base64
            byte[] certCode = (byte[]) infoList.get(type - 1);
            String base64Cert =
                    base64Util.BJS_EncodeBase64(certCode);
            return base64Cert;
        } else if (type == 3) {
            //签名值的base64
            byte[] signValue = (byte[]) infoList.get(type - 1);
            String base64SignValue =
                    base64Util.BJS_EncodeBase64(signValue);
            return base64SignValue;
        } else {


            try {
                if (type == 5) {
                    String[] attrsStrings = GetP7InfoUtil.getAttrsFromP7(p7SignedData);
                    // Type 5 returns the second attribute only when there are at least three
                    // attributes; otherwise it returns null.
                    if (attrsStrings != null && attrsStrings.length > 2) {
                        return attrsStrings[1];
                    }
                }
            }
            catch (Exception e) {

                // Any error while reading the attributes is wrapped, keeping only its message.
                throw new Pkcs7DecodeException(e.getMessage());
            }


            return null;
        }
    }

    public byte[] getP7SignDataInfo(byte[] p7SignedData, int type) throws Pkcs7DecodeException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        ArrayList infoList = pkcs7Util.getP7SignDataInfo(p7SignedData);
        // Types 1 to 3 return the raw elements. Type 5 returns the second attribute as bytes in
        // the default charset. Type 4 and any other value give null.
        if (type >= 1 && type < 4) {
            return (byte[]) infoList.get(type - 1);
        } else {
            try {
                if (type == 5) {
                    String[] attrsStrings = GetP7InfoUtil.getAttrsFromP7(p7SignedData);
                    if (attrsStrings != null && attrsStrings.length > 2 && attrsStrings[1] != null) {
                        return attrsStrings[1].getBytes();
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                throw new Pkcs7DecodeException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * 接入设备(模式1、2、3)：此后私钥运算经由P11Interface，与模式5相同
     *
     * @param device 设备的私钥运算
     */
    public void joinDevice(P11Interface device) {
        // After this call, every mode-5 branch routes private-key work through the device. The
        // certificate and PFX fields loaded earlier stay as they were.
        this.p11Impl = device;
        this.m_Iinitmodel = 5;
    }

    public P11Interface getP11Impl() {
        return p11Impl;
    }

    public int getIinitmodel() {
        return m_Iinitmodel;
    }

    public String getProvider() {
        return m_provider;
    }

    public String getPrivateDll() {
        return m_privateDll;
    }

    public String getPassword() {
        return m_password;
    }

    public byte[] getSignPfx() {
        return m_signPfx;
    }

    public byte[] getSignCertBytes() {
        return m_signCertBytes;
    }

    public String getSignCertString() throws Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        String cert = base64Util.BJS_EncodeBase64(m_signCertBytes);

        return cert;
    }

    public byte[] getEncryptCertBytes() {
        return m_encryptCertBytes;
    }

    public String getEncryptCertString() throws Base64Exception {
        Base64Util base64Util = new Base64Util(applicationName);
        String cert = base64Util.BJS_EncodeBase64(m_encryptCertBytes);

        return cert;
    }

    public String getKeyType() {
        return m_keyType;
    }

    public String getContainer() {
        return m_container;
    }

    public byte[] getEncryptPfx() {
        return m_encryptPfx;
    }

    public String getAllP7b() {
        return allP7b;
    }

    /**
     * Type 0 generates a pair of the given length and returns public then private key. Type 1
     * returns one SM2 element and ignores length. Any other type gives null.
     */
    public Object[] generatorKeyPair(int type, int length) throws IOException {
        Object[] objs = null;
        KeyPairUtil keyPairUtil = new KeyPairUtil(applicationName);
        if (type == 0) {
            keyPairUtil.generatorKeyPair(length);
            objs = new Object[2];
            objs[0] = keyPairUtil.getPublicKey();
            objs[1] = keyPairUtil.getPrivateKey();
        } else if (type == 1) {
            objs = new Object[1];
            objs[0] = keyPairUtil.generatorKeyPair_sm2();
        }
        return objs;
    }

    public byte[] generatP7CounterSign(byte[] inData)
            throws Pkcs7SignException, Pkcs7DecodeException, HashException,
            IOException, InvalidKeyException, CertificateException,
            SecurityException, NoSuchProviderException, NoSuchAlgorithmException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        ArrayList infoList = pkcs7Util.getP7SignDataInfo(inData);
        // Index 2 is the signature value, type 3 in getP7SignDataInfo. The countersignature covers
        // the digest of that value.
        byte[] encryptDigest = (byte[]) infoList.get(2);
        // Hashes with the signing certificate, so modes 7 and 8 apply SM3 key preprocessing.
        byte[] hashedContent = hash_byte(encryptDigest, this.strcSignCert);
        byte[] counterSignData = pkcs7Util.signAttributeP7(hashedContent, m_Iinitmodel, m_signCertBytes, m_keyType, m_container, this.privateKey, this.privateKeyByte, this.privateCrtKey);
        // The attribute signature is merged into the original PKCS7 as its countersignature.
        byte[] p7CounterSignData = pkcs7Util.pkcs7CounterSign(inData, counterSignData, m_Iinitmodel, m_signCertBytes);
        return p7CounterSignData;
    }

    public String verifyP7CounterSign(byte[] inData)
            throws Pkcs7DecodeException, CertificateException,
            Base64Exception, ValidateCertException, GetCertInfoException,
            HashException, IOException, ParseException {
        Base64Util base64Util = new Base64Util(applicationName);
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Object[] infoList = pkcs7Util.getP7CounterSignDataInfo(inData);
        // A null assembled info list fails with 1304 before any signature check.
        String preInfoList = SecurityUtil.getInstance().assembleCounterSignInfoList(infoList);
        if (preInfoList == null) {
            return SecurityUtil.getInstance().jointVerifyCounterSignRetStr("counterSignature", 1304, null, false);
        }
        // A result of -1 maps to 1310 and -2 to 1304; any other value goes on to certificate
        // validation.
        int retInt = pkcs7Util.verifyPkcs7CounterSign(infoList);

        if (retInt == -1) {
            return SecurityUtil.getInstance().jointVerifyCounterSignRetStr("counterSignature", 1310, null, false);
        } else if (retInt == -2) {
            return SecurityUtil.getInstance().jointVerifyCounterSignRetStr("counterSignature", 1304, null, false);
        }

        ArrayList certs = (ArrayList) infoList[0];

        int ret = 0;
        // Each certificate is validated in turn, stopping at the first result that is not 1. An
        // empty list leaves ret at 0, which reports certFormat with 1301.
        for (int i = 0; i < certs.size(); i++) {
            ret = validateCert(base64Util.BJS_EncodeBase64((byte[]) certs.get(i)));
            if (ret != 1) {
                break;
            }
        }
        if (ret != 1) {
            StringBuilder sb = new StringBuilder();
            int errorCode = 0;
            // Codes from validateCert become names and numbers: -1 is certchain 1306, -2 is
            // certOverdue 1314, -3 or -4 is certRevoke 1316, and anything else is certFormat 1301.
            if (ret == -1) {
                sb.append("certchain");
                errorCode = 1306;
            } else if (ret == -2) {
                sb.append("certOverdue");
                errorCode = 1314;
            } else if (ret == -3 || ret == -4) {
                sb.append("certRevoke");
                errorCode = 1316;
            } else {
                sb.append("certFormat");
                errorCode = 1301;
            }
            return SecurityUtil.getInstance().jointVerifyCounterSignRetStr(sb.toString(), errorCode, null, false);
        }
        // Success returns code 1 with the assembled info list.
        return SecurityUtil.getInstance().jointVerifyCounterSignRetStr(null, 1, preInfoList, true);
    }

    public byte[] createTimeStampRequestByHashedData(byte[] inData, boolean
            isAttachCert) throws TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        byte[] tsRequest = tsUtil.createTimeStampRequestByHashedData(inData, m_Iinitmodel, isAttachCert);
        return tsRequest;
    }

    public byte[] createTimeStampRequestByFile(String filePath, boolean isAttachCert) throws TsException {
        HashUtil hashUtil = new HashUtil(applicationName);
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        // The digest algorithm comes from the server signing certificate's type 31, not from the
        // file.
        String algType = certUtil.BJC_GetBasicCertInfo(this.m_signCertBytes, 31L);
        byte[] fileHashBytes = hashUtil.hashFile(algType, filePath, null);
        byte[] tsRequest = tsUtil.createTimeStampRequestByHashedData(fileHashBytes, m_Iinitmodel, isAttachCert);
        return tsRequest;
    }

    /**
     * 根据文件以及文件对应的时间戳，给时间戳做验证，验证时间戳中的hash值与计算文件的hash值是否一致以及验证时间戳是否可信（证书校验和验签）。
     *
     * @param timeStamp
     * @param inFile
     * @return 1-验证通过 -1-时间戳验证不通过 -2-文件的摘要值与时间戳中的摘要值不一致 其他-时间戳证书校验的结果（见verifyTimeCert）
     */
    public int verifyTimeStampByFile(byte[] timeStamp, String inFile) throws TsException, ParseException {
        HashUtil hashUtil = new HashUtil(applicationName);
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        // Indexes read here: 1 is the Base64 digest and 2 is the embedded certificate, which may
        // be empty.
        ArrayList timeStampInfoList = tsUtil.getTimeStampInfo(timeStamp, m_Iinitmodel);
        String base64OriHash = (String) timeStampInfoList.get(1);
        String cert = (String) timeStampInfoList.get(2);
        // The file is hashed by the server certificate's algorithm, so the timestamp must have
        // been made with the same kind of digest to match.
        String algType = certUtil.BJC_GetBasicCertInfo(this.m_signCertBytes, 31L);
        byte[] fileHashBytes = hashUtil.hashFile(algType, inFile, null);
        String fileHash = base64Util.BJS_EncodeBase64(fileHashBytes);

        // The digests are compared as Base64 text. A mismatch returns -2 before any certificate or
        // signature work.
        if (!base64OriHash.equals(fileHash)) {
            return -2;
        }
        String base64TimeStamp = base64Util.BJS_EncodeBase64(timeStamp);
        // verifyTimeCert codes other than 1 are returned as they are, so callers can also get 0
        // and -3 to -6.
        int verifyCertRes = verifyTimeCert(base64TimeStamp);
        if (verifyCertRes != 1) {
            return verifyCertRes;
        }
        boolean isTimeStampPass = false;
        // The signature is verified with the embedded certificate when there is one, otherwise
        // with the server signing certificate.
        if (cert != null && !cert.equals("")) {
            isTimeStampPass = tsUtil.verifyTimeStamp(timeStamp, base64Util.BJS_DecodeBase64(cert), m_Iinitmodel);
        } else {
            isTimeStampPass = tsUtil.verifyTimeStamp(timeStamp, this.m_signCertBytes, m_Iinitmodel);
        }
        if (isTimeStampPass) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 校验时间戳的签名证书：证书有效期、时间戳时间是否在有效期内以及证书状态
     *
     * @param timeStamp base64编码后的时间戳
     * @return 1表示通过，0表示出现异常，其他负数表示校验失败
     */
    private int verifyTimeCert(String timeStamp) {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        try {
            // The input is Base64, so callers encode the raw timestamp first. Index 0 holds the
            // time in yyyyMMddHHmmss form.
            ArrayList timeStampInfoList = tsUtil.getTimeStampInfo(base64Util.BJS_DecodeBase64(timeStamp), m_Iinitmodel);
            String time = (String) timeStampInfoList.get(0);
            String cert = (String) timeStampInfoList.get(2);
            if (cert == null || cert.equals("")) {
                String tsSerialNumber = (String) timeStampInfoList.get(3);
                // Info type 2 gives the server certificate's serial number as text, compared
                // exactly with index 3 of the timestamp.
                String serialNumber = certUtil.BJC_GetBasicCertInfo(this.m_signCertBytes, 2L);
                //时间戳中不含证书时，使用服务器签名证书，并要求序列号一致
                if (!tsSerialNumber.equals(serialNumber)) {
                    return -5;
                }
                cert = base64Util.BJS_EncodeBase64(this.m_signCertBytes);
            }
            // Certificate validity dates are given as yyyy/MM/dd, and the timestamp time as
            // yyyyMMddHHmmss.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            DateFormat tsTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String beforeDateStr =
                    certUtil.BJC_GetBasicCertInfo(base64Util.BJS_DecodeBase64(cert), 11L);
            // A missing or empty date returns -1. Text that cannot be parsed throws
            // ParseException, which the catch below turns into 0.
            if (beforeDateStr == null || (beforeDateStr != null && beforeDateStr.equals(""))) {
                return -1;
            }
            Date beforeDate = dateFormat.parse(beforeDateStr);
            if (beforeDate == null) {
                return -1;
            }
            String afterDateStr =
                    certUtil.BJC_GetBasicCertInfo(base64Util.BJS_DecodeBase64(cert), 12L);
            if (afterDateStr == null || (afterDateStr != null && afterDateStr.equals(""))) {
                return -1;
            }
            Date afterDate = dateFormat.parse(afterDateStr);
            if (afterDate == null) {
                return -1;
            }
            if (time == null || (time != null && time.equals(""))) {
                return -1;
            }
            Date timeDate = tsTimeFormat.parse(time);
            if (timeDate == null) {
                return -1;
            }
            // The validity dates parse to midnight. A timestamp after 00:00:00 on the notAfter day
            // already counts as later and gives -6, while any time on the notBefore day passes.
            if (timeDate.getTime() > afterDate.getTime()) {
                return -6;
            }
            if (timeDate.getTime() < beforeDate.getTime()) {
                return -4;
            }
            // validateCert's -2 is accepted because the timestamp time was already checked against
            // the validity period above. -1 becomes -3, -5 becomes -4, and other failures become
            // -1.
            int validRes = validateCert(cert);
            debuglog("validCert result is " + validRes + "!");
            if (validRes == -1) {
                return -3;
            } else if (validRes == -5) {
                return -4;
            } else if (validRes == 1 || validRes == -2) {
                return 1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns 0, which callers treat as a failure
            // because it is not 1.
            errorlog("exception in verifyTimeCert," + e);
            debuglog("exception in verifyTimeCert," + e);
        }
        return 0;
    }

    public byte[] createTimeStampRequestByLargebinary(byte[] inData, boolean isAttachCert) throws TsException, IOException {
        // Null input returns null before any certificate work.
        if (inData == null) {
            return null;
        }
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        String algType = certUtil.BJC_GetBasicCertInfo(this.m_signCertBytes, 31L);
        InputStream inputStream = new ByteArrayInputStream(inData);
        HashUtil hashUtil = new HashUtil(applicationName);
        byte[] hashBytes = null;
        // An RSA certificate hashes with hashByInputStream and ECC with SM3. Any other type
        // returns null.
        if ("RSA".equals(algType)) {
            hashBytes = hashUtil.hashByInputStream(inputStream);
        } else if ("ECC".equals(algType)) {
            hashBytes = hashUtil.sm3HashByInputStream(inputStream);
        } else {
            return null;
        }
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        byte[] tsRequest = tsUtil.createTimeStampRequestByHashedData(hashBytes, m_Iinitmodel, isAttachCert);
        return tsRequest;
    }

    public int verifyTimeStampByLargebinary(byte[] timeStamp, byte[] inData) throws TsException, IOException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        CertificateUtil certUtil = new CertificateUtil(applicationName);
        ArrayList timeStampInfoList = tsUtil.getTimeStampInfo(timeStamp, m_Iinitmodel);
        String base64OriHash = (String) timeStampInfoList.get(1);
        String cert = (String) timeStampInfoList.get(2);
        String algType = certUtil.BJC_GetBasicCertInfo(this.m_signCertBytes, 31L);
        InputStream inputStream = new ByteArrayInputStream(inData);
        HashUtil hashUtil = new HashUtil(applicationName);
        byte[] hashBytes = null;
        if ("RSA".equals(algType)) {
            hashBytes = hashUtil.hashByInputStream(inputStream);
        } else if ("ECC".equals(algType)) {
            hashBytes = hashUtil.sm3HashByInputStream(inputStream);
        } else {
            // An unsupported certificate type returns -1, the same code as a failed timestamp
            // signature.
            return -1;
        }
        // After this point the same steps as verifyTimeStampByFile follow: digest comparison,
        // certificate check, then signature check.
        String hashStr = base64Util.BJS_EncodeBase64(hashBytes);
        if (!base64OriHash.equals(hashStr)) {
            return -2;
        }
        String base64TimeStamp = base64Util.BJS_EncodeBase64(timeStamp);
        int verifyCertRes = verifyTimeCert(base64TimeStamp);
        if (verifyCertRes != 1) {
            return verifyCertRes;
        }
        boolean isTimeStampPass = false;
        if (cert != null && !cert.equals("")) {
            isTimeStampPass = tsUtil.verifyTimeStamp(timeStamp, base64Util.BJS_DecodeBase64(cert), m_Iinitmodel);
        } else {
            isTimeStampPass = tsUtil.verifyTimeStamp(timeStamp, this.m_signCertBytes, m_Iinitmodel);
        }
        if (isTimeStampPass) {
            return 1;
        } else {
            return -1;
        }
    }

    public byte[] generatP7CounterSignYbq(byte[] inData, String oids)
            throws Pkcs7SignException, Pkcs7DecodeException, HashException,
            IOException, SecurityException, GeneralSecurityException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        byte[] encryptDigest = pkcs7Util.getP7SignDataInfoR(inData);
        // Hashes without a certificate, so modes 7 and 8 run SM3 without key preprocessing. The
        // verifier below hashes the same way.
        byte[] hashedContent = hash_byte(encryptDigest, null);
        byte[] counterSignData = pkcs7Util.signAttributeP7Ybq(hashedContent, oids, m_Iinitmodel, m_signCertBytes, m_keyType, m_container, this.privateKey, this.privateKeyByte);
        return counterSignData;
    }

    public String verifyP7CounterSignYbq(byte[] p7SignData, byte[]
            counterSignData) throws Pkcs7DecodeException, CertificateException,
            Base64Exception, ValidateCertException, GetCertInfoException, HashException, IOException, ParseException, Pkcs7VerifySignException {
        Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
        Base64Util base64Util = new Base64Util(applicationName);
        byte[] encryptDigest = pkcs7Util.getP7SignDataInfoR(p7SignData);
        byte[] hashedContent = hash_byte(encryptDigest, null);
        String base64CounterSign = base64Util.BJS_EncodeBase64(counterSignData);
        // Recomputes the same digest as generatP7CounterSignYbq and checks the countersignature
        // against it. It returns the helper's certificate text.
        return pkcs7Util.BJE_Pkcs7TsVerify_byHash_reCert(hashedContent, base64CounterSign);
    }

    public byte[] getOriDateByTsRequest(byte[] tsRequest) throws TsException {
        TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
        byte[] oriData = tsUtil.getOriDateByTsRequest(tsRequest, m_Iinitmodel);
        return oriData;
    }

    public byte[] hash_byte(byte[] inData)
        throws HashException
    {
        // Unlike the two-argument hash_byte, SM3 here gets no key or ID. Errors are logged and
        // give null.
        if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8))
        {
            try
            {
                WrapCard wCard = new WrapCard();
                byte[] hashedData = wCard.sm3(inData, null, null);
                
                return hashedData;
            }
            catch (Exception e)
            {
                errorlog("Exception in sm2 signature with hashed Data!", e);
                debuglog("Exception in sm2 signature with hashed Data!", e);
                return null;
            }
        }
        HashUtil hashUtil = new HashUtil(this.applicationName);
        // The non-SM path always uses method 0 and does not read the configured hash name.
        return hashUtil.BJS_HashBytes(0L, inData);
    }

    public byte[] encryptDataReByte(byte[] key, byte[] inData, long encryptMethod)
        throws Base64Exception
    {
        CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = ((byte)(i + 2));
        }
        // The key is used raw and encryptMethod is not read; the ciphertext is 3DES ECB.
        byte[] sdata = cryptoUtil.encryptData_3des_ecb(key, inData);
        return sdata;
    }

    public byte[] decryptData(byte[] key, byte[] inData, long decryptMethod)
        throws Base64Exception
    {
        CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
        byte[] iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            iv[i] = ((byte)(i + 2));
        }
        // Reverses encryptDataReByte(byte[], byte[], long) with the same raw key.
        byte[] sdata = cryptoUtil.decryptData_3des_ecb(key, inData);
        return sdata;
    }

    public String signAll(ArrayList fileList, ArrayList stringList, long signMethod)
        throws RsaSignException, Base64Exception, NoSuchAlgorithmException
    {
        RsaUtil rsaUtil = new RsaUtil(this.applicationName);
        Base64Util base64Util = new Base64Util(this.applicationName);
        byte[] hashbuf = hashAll(fileList, stringList, signMethod);
        // Signs the hashAll digest with no further hashing. verifySignAll checks it with the same
        // lists and signMethod.
        byte[] signData = rsaUtil.BJK_RsaSignNoHash(hashbuf, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte, this.purePrivateKey);
        String signString = base64Util.BJS_EncodeBase64(signData);
        return signString;
    }
}
