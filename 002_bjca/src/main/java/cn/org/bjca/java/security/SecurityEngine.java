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

import com.sansec.device.local.WrapCard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.x509.CertificateList;
import org.bjca.asn1.x509.X509CertificateStructure;
import org.bjca.asn1.x509.X509Name;
import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.jce.fastparser.DerUtil;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.MathUtil;
import org.bjca.util.P7bUtil;

import sun.misc.BASE64Decoder;

public class SecurityEngine
  extends Log
{
  public int m_Iinitmodel = 3;
  private String debug = "false";
  private String m_container = null;
  private String m_appName = null;
  private String m_devType = null;
  private String m_password = null;
  private String m_keyType = null;
  private String m_provider = null;
  private String m_privateDll = null;
  private int m_policytype = 2;
  private ArrayList m_catypeList = null;
  private ArrayList trustObjectList = null;
  private Properties m_appProhibitsList = null;
  private String m_verifyTime = null;
  private String m_uniqidoid = null;
  private byte[] m_signCertBytes = null;
  private X509CertificateStructure strcSignCert = null;
  private byte[] m_encryptCertBytes = null;
  private byte[] m_encryptPfx = null;
  private byte[] m_signPfx = null;
  private KeyStore keyStore;
  private PrivateKey privateKey;
  private byte[] privateKeyByte;
  private byte[] purePrivateKey;
  private RSAPrivateCrtKeyParameters privateCrtKey;
  private P11Interface p11Impl;
  private HashMap p7Map = new HashMap();
  private Hashtable crlTable = new Hashtable();
  private String allP7b;
  
  public SecurityEngine(String appName)
  {
    super(appName);
  }
  
  public boolean initialApp(String appName)
    throws JDOMException, IOException, InitException
  {
    if (XmlConfig.version == null) {
      XmlConfig.loadConfig();
    }
    setAppValue(appName);
    boolean isCertSuccess = false;
    if (m_encryptCertBytes == null) {
      isCertSuccess = initSvrCert();
    }
    boolean isP7Success = initP7Cert();
    if ((isCertSuccess) && (isP7Success)) {
      return true;
    }
    return false;
  }
  
  public void setAppValue(String appName)
  {
    Properties webApp = (Properties)XmlConfig.getListWebapps().get(appName);
    this.m_appName = appName;
    this.debug = webApp.getProperty("debug");
    if ("false".equals(this.debug))
    {
      LoggerUtil.setDebug(this.m_appName, "false");
      debuglog("debug log closed!");
    }
    else if ("true".equals(this.debug))
    {
      LoggerUtil.setDebug(this.m_appName, "true");
      debuglog("debug log opened!");
    }
    this.m_container = webApp.getProperty("container");
    this.m_password = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("password");
    this.m_keyType = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("keytype");
    String devicename = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("devicename");
    this.m_devType = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("providertype");
    this.m_Iinitmodel = Integer.parseInt(this.m_devType);
    this.m_provider = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("provider");
    this.m_privateDll = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("privatedll");
    this.m_verifyTime = webApp.getProperty("verifytime");
    String policytype = webApp.getProperty("policytype");
    if (policytype != null) {
      this.m_policytype = Integer.parseInt(policytype);
    }
    this.m_catypeList = ValueProvider.getAllTrustName(appName);
    this.trustObjectList = ValueProvider.getAllTrust(appName);
    this.m_appProhibitsList = ((Properties)((Properties)XmlConfig.getListWebappsProhibits().get(appName)).clone());
    this.m_uniqidoid = webApp.getProperty("uniqidoid");
  }
  
  public boolean initP7Cert()
  {
    try
    {
      FileUtil fileU = new FileUtil(this.applicationName);
      Base64Util base64Util = new Base64Util(this.applicationName);
      CertificateUtil certU = new CertificateUtil(this.applicationName);
      
      String path = GetPathUtil.getConfigPath();
      String realPath = path + "/Trust/p7b/" + this.applicationName;
      byte[] allP7file = fileU.readFile(realPath);
      String p7allInOne = new String(allP7file);
      String realP7All = null;
      // a "1###" prefix marks content encrypted with a key derived from the signing certificate's public key
      if ((p7allInOne.substring(0, 1).equals("1")) && (p7allInOne.substring(1, 4).equals("###")))
      {
        String p7All = p7allInOne.substring(4);
        String pubKey = certU.BJC_GetBasicCertInfo(this.m_signCertBytes, 30L);
        
        byte[] realKey = MathUtil.conversionKey(base64Util.BJS_DecodeBase64("LjkyMDU2MjA2Ni42MDE3Mjk2NTkwODEy"), pubKey.getBytes());
        byte[] realP7AllByte = SecurityUtil.getInstance().decryptData(realKey, base64Util.BJS_DecodeBase64(p7All));
        
        realP7All = new String(realP7AllByte);
      }
      else
      {
        Base64Util base64U = new Base64Util(this.applicationName);
        byte[] realP7AllByte = decodeP7EnvelopedData(base64U.BJS_DecodeBase64(p7allInOne));
        realP7All = new String(realP7AllByte);
      }
      StringTokenizer p7allOneSt = new StringTokenizer(realP7All, "###");
      while (p7allOneSt.hasMoreElements())
      {
        String realp7 = p7allOneSt.nextElement().toString();
        byte[] p7Byte = base64Util.BJS_DecodeBase64(realp7);
        X509CertificateStructure[] p7certList = P7bUtil.getCertChain(p7Byte);
        
        boolean isSuccess = certU.validateCertChain(p7certList, this.m_Iinitmodel);
        if (isSuccess)
        {
          int p7Len = p7certList.length;
          for (int i = 0; i < p7Len; i++) {
            if (p7certList[i] == null)
            {
              fileU.writeFile((realp7 + "###").getBytes(), GetPathUtil.getConfigPath() + "/Trust/errorp7");
              
              System.out.println("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
              debuglog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
              errorlog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
              break;
            }
          }
          if (p7certList[0] != null)
          {
            X509Name x509P7Name = p7certList[0].getSubject();
            this.p7Map.put(x509P7Name, p7certList[0]);
          }
        }
      }
      this.allP7b = realP7All;
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      errorlog("Exception in initializing P7 certificate", e);
      debuglog("Exception in initializing P7 certificate");
    }
    return false;
  }
  
  public void verifyCRL()
    throws Exception
  {
    boolean isSuccess = false;
    CertificateUtil certU = new CertificateUtil(this.applicationName);
    HashMap cloneP7Map = (HashMap)this.p7Map.clone();
    Hashtable listCrl = (Hashtable)SuperEngine.listCrl.clone();
    Hashtable crlSnTable = (Hashtable)SuperEngine.listCrlSn.clone();
    
    Set p7KeySet = cloneP7Map.keySet();
    for (Iterator iterP7KeySet = p7KeySet.iterator(); iterP7KeySet.hasNext();)
    {
      X509Name p7X509Name = (X509Name)iterP7KeySet.next();
      X509CertificateStructure p7Obj = (X509CertificateStructure)cloneP7Map.get(p7X509Name);
      CertificateList crlObj = (CertificateList)listCrl.get(p7X509Name);
      if (crlObj != null)
      {
        isSuccess = certU.isCRLValid(crlObj, p7Obj);
        debuglog(p7X509Name.toString() + " CRL verification result == " + isSuccess);
        if (isSuccess)
        {
          ArrayList crlList = (ArrayList)crlSnTable.get(p7X509Name);
          this.crlTable.put(p7X509Name, crlList);
        }
        else
        {
          errorlog(p7X509Name.toString() + " crl is invalid !!!, need to update crl again!!!");
          
          System.out.println(p7X509Name.toString() + " CRL IS INVALID!!! MUST UPDATE THE CRL AGAIN!!!");
        }
      }
      else
      {
        debuglog(p7X509Name.toString() + " CRL IS NULL !");
        System.out.println(p7X509Name.toString() + " CRL IS NULL !");
      }
    }
  }
  
  private boolean initSvrCert()
    throws InitException
  {
    GetPathUtil getPathUtil = new GetPathUtil(this.applicationName);
    
    FileUtil fileUtil = new FileUtil(this.applicationName);
    KeyUtil keyUtil = new KeyUtil(this.applicationName);
    
    boolean succ = true;
    int keyUsage = Integer.parseInt(this.m_keyType);
    if (this.m_Iinitmodel == 3)
    {
      String pixpath = null;
      String derpath = null;
      pixpath = getPathUtil.getDiskExchPfx(this.m_container);
      derpath = getPathUtil.getDiskExchCert(this.m_container);
      this.m_encryptCertBytes = fileUtil.readFile(derpath);
      this.m_encryptPfx = fileUtil.readFile(pixpath);
      if (keyUsage == 1)
      {
        this.m_signCertBytes = this.m_encryptCertBytes;
        this.m_signPfx = this.m_encryptPfx;
      }
      else if (keyUsage == 2)
      {
        pixpath = getPathUtil.getDiskSignPfx(this.m_container);
        derpath = getPathUtil.getDiskSignCert(this.m_container);
        this.m_signCertBytes = fileUtil.readFile(derpath);
        this.m_signPfx = fileUtil.readFile(pixpath);
      }
    }
    else if ((this.m_Iinitmodel == 4) || (this.m_Iinitmodel == 6))
    {
      Key oKey = null;
      String derpath = null;
      derpath = getPathUtil.getDiskExchCert(this.m_container);
      this.m_encryptCertBytes = fileUtil.readFile(derpath);
      if (keyUsage == 1) {
        this.m_signCertBytes = this.m_encryptCertBytes;
      }
      try
      {
        this.keyStore = KeyStore.getInstance("JKS");
        String jksPath = getPathUtil.getEnciphermentJksPath(this.m_container);
        
        FileInputStream oFis = new FileInputStream(jksPath);
        this.keyStore.load(oFis, this.m_password.toCharArray());
        oFis.close();
        oKey = this.keyStore.getKey(this.m_container, this.m_password.toCharArray());
        this.privateKey = ((PrivateKey)oKey);
        
        this.privateKeyByte = this.privateKey.getEncoded();
        this.privateCrtKey = keyUtil.getPrivateKey(this.privateKey);
      }
      catch (Exception e)
      {
        errorlog("Exception in initialized server certificate!", e);
        debuglog("Exception in initialized server certificate!");
        
        throw new InitException("Exception in initialized server certificate!");
      }
    }
    else
    {
      if (this.m_Iinitmodel == 5) {
        try
        {
          if (this.m_provider != null)
          {
            debuglog("The p11 Class == " + this.m_provider);
            
            this.p11Impl = ((P11Interface)Class.forName(this.m_provider).newInstance());
            this.p11Impl.setProfilePath(GetPathUtil.getBJCAROOT_Path());
          }
          else
          {
            debuglog("The p11 Class is null !!!");
          }
        }
        catch (Exception e)
        {
          errorlog("Exception in initialized p11 interface by java!", e);
          debuglog("Exception in initialized p11 interface by java!");
          
          throw new InitException("Exception in initialized p11 interface by java!");
        }
        try
        {
          this.m_encryptCertBytes = this.p11Impl.exportUserCertificate(this.m_container, keyUsage);
          if (keyUsage == 1) {
            this.m_signCertBytes = this.m_encryptCertBytes;
          }
        }
        catch (Exception e)
        {
          errorlog("Exception in initialized server certificate by p11!", e);
          debuglog("Exception in initialized server certificate by p11!");
          
          throw new InitException("Exception in initialized server certificate by p11!");
        }
      } else if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8)) {
        String derpath = getPathUtil.getDiskExchCert(this.m_container);
        this.m_encryptCertBytes = fileUtil.readFile(derpath);
        if (keyUsage == 1) {
          this.m_signCertBytes = this.m_encryptCertBytes;
        }
        String sm2Path = getPathUtil.getEnciphermentSm2Path(this.m_container);
        this.privateKeyByte = fileUtil.readFile(sm2Path);
      }
    }
    CertificateUtil certU = new CertificateUtil(this.applicationName);
    this.strcSignCert = certU.getX509CertStrc(this.m_signCertBytes);
    return succ;
  }
  
  public String getRandomString()
    throws Base64Exception
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    NumberUtil numberUtil = new NumberUtil(this.applicationName);
    byte[] random = numberUtil.BJK_GenRandomBytes(10);
    String randomString = base64Util.BJS_EncodeBase64(random);
    return randomString;
  }
  
  public byte[] getRandomByte()
  {
    NumberUtil numberUtil = new NumberUtil(this.applicationName);
    byte[] random = numberUtil.BJK_GenRandomBytes(10);
    return random;
  }
  
  public String getRandomString(int len)
    throws Base64Exception
  {
    NumberUtil numberUtil = new NumberUtil(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    byte[] random = numberUtil.BJK_GenRandomBytes(len);
    String randomString = base64Util.BJS_EncodeBase64(random);
    return randomString;
  }
  
  public byte[] getRandomByte(int len)
  {
    NumberUtil numberUtil = new NumberUtil(this.applicationName);
    byte[] random = numberUtil.BJK_GenRandomBytes(len);
    return random;
  }
  
  public String BJC_GetUniqIdOidByCAId(String caId)
  {
    Properties trustCert = ValueProvider.getTrustCert(caId);
    String uniqidoid = trustCert.getProperty("uniqidoid");
    return uniqidoid;
  }
  
  public String getCertInfo(String base64Cert, int type)
    throws Base64Exception, GetCertInfoException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    CertificateUtil certificatUtil = new CertificateUtil(this.applicationName);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
    String certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
    return certInfo;
  }
  
  public String getCertInfoByOid(String base64Cert, String oid)
    throws Base64Exception, GetCertInfoException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    CertificateUtil certificatUtil = new CertificateUtil(this.applicationName);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
    String info = certificatUtil.BJC_GetExtCertInfo(certbuf, oid);
    return info;
  }
  
  public int validateCert(String base64EncodeCert)
    throws Base64Exception, CertificateException, ValidateCertException, GetCertInfoException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    CertificateUtil certificatUtil = new CertificateUtil(this.applicationName);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    
    return certificatUtil.verifyCertificate(certbuf, this.m_Iinitmodel, this.p7Map, this.crlTable, this.m_verifyTime, this.m_policytype, this.m_catypeList, this.m_appProhibitsList, this.m_uniqidoid);
  }
  
  public byte[] signData(byte[] content, long signMethod)
    throws HashException, RsaSignException
  {
    byte[] signedData = null;
    if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8))
    {
      try
      {
        WrapCard wCard = new WrapCard();
        signedData = wCard.sm3WithSM2Sign(content, this.strcSignCert, this.privateKeyByte);
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 signature !", e);
        debuglog("Exception in sm2 signature !", e);
        return null;
      }
    }
    else
    {
      RsaUtil rsaUtil = new RsaUtil(this.applicationName);
      signedData = rsaUtil.BJK_RsaSignNoHash(content, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte, this.purePrivateKey);
    }
    return signedData;
  }
  
  public byte[] hash_byte(byte[] inData)
    throws HashException
  {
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
    return hashUtil.BJS_HashBytes(0L, inData);
  }
  
  public byte[] signHashDataPkcs1(byte[] hashedContent)
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    byte[] signedData = null;
    if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8))
    {
      try
      {
        WrapCard wCard = new WrapCard();
        signedData = wCard.sm2SignWithHashedData(hashedContent, this.privateKeyByte);
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 signature with hashed Data!", e);
        debuglog("Exception in sm2 signature with hashed Data!", e);
        return null;
      }
    }
    else
    {
      signedData = rsaUtil.signHashData(hashedContent, this.m_Iinitmodel, this.m_keyType, this.m_container, this.privateCrtKey, this.p11Impl, this.privateKeyByte);
    }
    return signedData;
  }
  
  public boolean verifySignedData(byte[] content, byte[] signature, String base64Cert, long signMethod)
    throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    CertificateUtil certUtil = new CertificateUtil(this.applicationName);
    byte[] derCert = base64Util.BJS_DecodeBase64(base64Cert);
    String certType = certUtil.BJC_GetBasicCertInfo(derCert, 31L);
    boolean isSuccess = false;
    if ("ECC".endsWith(certType))
    {
      try
      {
        X509CertificateStructure cert = new X509CertificateStructure((ASN1Sequence)DerUtil.writeBytesToDERObj(derCert));
        WrapCard wCard = new WrapCard();
        isSuccess = wCard.vefiySM3WithSM2Sign(content, cert, signature);
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 verify signature !", e);
        debuglog("Exception in sm2 verify signature !", e);
        throw new VerifySignDataException("Exception in sm2 verify signature");
      }
    }
    else
    {
      RsaUtil rsaUtil = new RsaUtil(this.applicationName);
      byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
      isSuccess = rsaUtil.BJK_RsaVerifyNoHash(content, signature, certbuf, signMethod);
    }
    return isSuccess;
  }
  
  public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue)
    throws VerifySignDataException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    CertificateUtil certU = new CertificateUtil(this.applicationName);
    byte[] derCert = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String certType = certU.BJC_GetBasicCertInfo(derCert, 31L);
    X509CertificateStructure strcCert = certU.getX509CertStrc(derCert);
    if ("ECC".endsWith(certType)) {
      try
      {
        WrapCard wCard = new WrapCard();
        boolean isTrue = wCard.vefiySm2SignWithHashedData(hashedData, strcCert, signedValue);
        return isTrue;
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 signature with hashed Data!", e);
        debuglog("Exception in sm2 signature with hashed Data!", e);
        throw new VerifySignDataException("Exception in sm2 signature with hashed Data!");
      }
    }
    boolean isTrue = rsaUtil.verifySignHashedData(hashedData, signedValue, strcCert);
    return isTrue;
  }
  
  public String hashFile(String inFile, long signMethod)
    throws HashException, RsaSignException, Base64Exception
  {
    HashUtil hashUtil = new HashUtil(this.applicationName);
    byte[] hashData = hashUtil.BJS_HashFile(signMethod, inFile);
    
    Base64Util base64Util = new Base64Util(this.applicationName);
    String hashValue = base64Util.BJS_EncodeBase64(hashData);
    return hashValue;
  }
  
  public String signFile(String inFile, long signMethod)
    throws HashException, RsaSignException, Base64Exception
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    String signdata = rsaUtil.BJK_RsaSign_File(inFile, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl);
    return signdata;
  }
  
  public boolean verifySignedFile(String base64EncodeCert, String inFile, String signValue, long signMethod)
    throws Base64Exception, HashException, GetCertInfoException, VerifySignDataException
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    boolean ret = rsaUtil.BJK_RsaVerify_File(inFile, signValue, base64EncodeCert, signMethod);
    return ret;
  }
  
  public String signFile(InputStream inputStream, long signMethod)
    throws HashException, RsaSignException, Base64Exception
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    String signdata = rsaUtil.BJK_RsaSign_File(inputStream, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl);
    return signdata;
  }
  
  public boolean verifySignedFile(String base64EncodeCert, InputStream inputStream, String signValue, long signMethod)
    throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    boolean ret = rsaUtil.BJK_RsaVerify_File(inputStream, signValue, base64EncodeCert, signMethod);
    return ret;
  }
  
  public String secretSegment(String secert, int m, int n, int k)
    throws SecretSegmentException
  {
    SecretUtil secretUtil = new SecretUtil(this.applicationName);
    return secretUtil.BJ_SecertSegment(secert, m, n, k);
  }
  
  public String secretRecovery(String seg)
    throws SecretRecoveryException
  {
    SecretUtil secretUtil = new SecretUtil(this.applicationName);
    return secretUtil.BJ_SecertRecovery(seg);
  }
  
  public String encryptDataStringKey(String key, String inData, long encryptMethod)
    throws EncryptDataException, IOException, Base64Exception
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    
    byte[] sKey = null;
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    sKey = new BASE64Decoder().decodeBuffer(key);
    byte[] sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());
    String outData = base64Util.BJS_EncodeBase64(sdata);
    return outData;
  }
  
  public byte[] encryptDataReByte(String key, String inData, long encryptMethod)
    throws EncryptDataException, IOException, Base64Exception
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    byte[] sKey = null;
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    sKey = new BASE64Decoder().decodeBuffer(key);
    byte[] sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());
    return sdata;
  }
  
  public boolean encryptDataStringKey(String key, InputStream inputStream, OutputStream outputStream, long encryptMethod)
    throws EncryptDataException, IOException
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    
    byte[] sKey = null;
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    sKey = new BASE64Decoder().decodeBuffer(key);
    boolean isSuccess = cryptoUtil.encryptData_3des_ecb(sKey, inputStream, outputStream);
    return isSuccess;
  }
  
  public String encryptDataByteKey(byte[] key, String inData, long encryptMethod)
    throws EncryptDataException, IOException, Base64Exception
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    byte[] sdata = cryptoUtil.encryptData_3des_ecb(key, inData.getBytes());
    String outData = base64Util.BJS_EncodeBase64(sdata);
    return outData;
  }
  
  public byte[] encryptDataReByte(byte[] key, byte[] inData, long encryptMethod)
    throws Base64Exception
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    byte[] sdata = cryptoUtil.encryptData_3des_ecb(key, inData);
    return sdata;
  }
  
  public String decryptData(String key, String inData, long decryptMethod)
    throws DecryptDataException, Base64Exception, IOException
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    
    byte[] sKey = null;
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    sKey = new BASE64Decoder().decodeBuffer(key);
    byte[] inDataByte = new BASE64Decoder().decodeBuffer(inData);
    byte[] sdata = cryptoUtil.decryptData_3des_ecb(sKey, inDataByte);
    String outData = new String(sdata);
    return outData;
  }
  
  public byte[] decryptData(byte[] key, byte[] inData, long decryptMethod)
    throws Base64Exception
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    byte[] sdata = cryptoUtil.decryptData_3des_ecb(key, inData);
    return sdata;
  }
  
  public boolean decryptData(String key, InputStream inputStream, OutputStream outputStream, long decryptMethod)
    throws DecryptDataException, IOException
  {
    CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
    
    byte[] sKey = null;
    
    byte[] iv = new byte[8];
    for (int i = 0; i < 8; i++) {
      iv[i] = ((byte)(i + 2));
    }
    sKey = new BASE64Decoder().decodeBuffer(key);
    boolean isSuccess = cryptoUtil.decryptData_3des_ecb(sKey, inputStream, outputStream);
    return isSuccess;
  }
  
  public boolean encryptFile(String key, String inFile, String outFile, long encryptMethod)
    throws Base64Exception, EncryptDataException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    FileUtil fileUtil = new FileUtil(this.applicationName);
    
    byte[] keybuf = base64Util.BJS_DecodeBase64(key);
    boolean rv = fileUtil.BJS_SymmEncFile(inFile, outFile, keybuf, encryptMethod, 1L);
    return rv;
  }
  
  public boolean decryptFile(String key, String inFile, String outFile, long encryptMethod)
    throws Base64Exception, DecryptDataException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    FileUtil fileUtil = new FileUtil(this.applicationName);
    
    byte[] keybuf = base64Util.BJS_DecodeBase64(key);
    boolean rv = fileUtil.BJS_SymmDecFile(inFile, outFile, keybuf, encryptMethod, 1L);
    return rv;
  }
  
  public String pubKeyEncrypt_OAEP(String base64EncodeCert, String inData)
    throws Base64Exception, GetCertInfoException, RsaEncryptException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData.getBytes(), certbuf);
    return sdata;
  }
  
  public String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] inData)
    throws Base64Exception, GetCertInfoException, RsaEncryptException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData, certbuf);
    return sdata;
  }
  
  public byte[] pubKeyEncrypt(byte[] certBuf, byte[] inData)
    throws Base64Exception, GetCertInfoException, RsaEncryptException
  {
    CertificateUtil certUtil = new CertificateUtil(this.applicationName);
    String certType = certUtil.BJC_GetBasicCertInfo(certBuf, 31L);
    byte[] enData = null;
    if ("ECC".endsWith(certType))
    {
      try
      {
        CertificateUtil certU = new CertificateUtil(this.applicationName);
        X509CertificateStructure strcCert = certU.getX509CertStrc(certBuf);
        
        WrapCard wCard = new WrapCard();
        enData = wCard.sm2Encrypt(strcCert, inData);
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 encrypt !", e);
        debuglog("Exception in sm2 encrypt !", e);
        return null;
      }
    }
    else
    {
      RsaUtil rsaUtil = new RsaUtil(this.applicationName);
      enData = rsaUtil.BJK_RsaEncrypt(inData, certBuf);
    }
    return enData;
  }
  
  public byte[] priKeyDecrypt(byte[] encryptedData)
    throws Base64Exception, RsaDecryptException
  {
    byte[] outData = null;
    if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8))
    {
      try
      {
        WrapCard wCard = new WrapCard();
        outData = wCard.sm2Decrypt(this.privateKeyByte, encryptedData);
      }
      catch (Exception e)
      {
        errorlog("Exception in sm2 decrypt !", e);
        debuglog("Exception in sm2 decrypt !", e);
        return null;
      }
    }
    else
    {
      RsaUtil rsaUtil = new RsaUtil(this.applicationName);
      outData = rsaUtil.BJK_RsaDecrypt(encryptedData, this.m_Iinitmodel, this.m_keyType, this.m_container, this.m_encryptPfx, this.privateKey, this.p11Impl);
    }
    return outData;
  }
  
  public String priKeyDecrypt_OAEP(String inData)
    throws Base64Exception, RsaDecryptException
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    String sdata = rsaUtil.BJK_RsaDecrypt_OAEP(inData, this.m_Iinitmodel, this.m_keyType, this.m_container, this.m_encryptPfx, this.privateKey, this.p11Impl);
    return sdata;
  }
  
  public byte[] hashAll(ArrayList fileList, ArrayList stringList, long signMethod)
    throws NoSuchAlgorithmException
  {
    HashUtil hu = new HashUtil(this.applicationName);
    
    byte[] hashValue = hu.hashAll(fileList, stringList, signMethod);
    return hashValue;
  }
  
  public String signAll(ArrayList fileList, ArrayList stringList, long signMethod)
    throws RsaSignException, Base64Exception, NoSuchAlgorithmException
  {
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    byte[] hashbuf = hashAll(fileList, stringList, signMethod);
    byte[] signData = rsaUtil.BJK_RsaSignNoHash(hashbuf, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte, this.purePrivateKey);
    String signString = base64Util.BJS_EncodeBase64(signData);
    return signString;
  }
  
  public boolean verifySignAll(ArrayList fileList, ArrayList stringList, String base64EncodeCert, String signValue, long signMethod)
    throws Base64Exception, GetCertInfoException, NoSuchAlgorithmException
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    RsaUtil rsaUtil = new RsaUtil(this.applicationName);
    byte[] hashbuf = hashAll(fileList, stringList, signMethod);
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    byte[] sginbuf = base64Util.BJS_DecodeBase64(signValue);
    boolean isSuccess = rsaUtil.BJK_RsaVerifyNoHash(hashbuf, sginbuf, certbuf, signMethod);
    return isSuccess;
  }
  
  public String getTotalTsReq(ArrayList fileList, ArrayList stringList, long signMethod)
    throws TsException, Base64Exception, NoSuchAlgorithmException
  {
    TsUtil tsUtil = new TsUtil(this.applicationName);
    byte[] hashbuf = hashAll(fileList, stringList, signMethod);
    String sdata = tsUtil.BJT_TSRequest(hashbuf, hashbuf.length, signMethod);
    return sdata;
  }
  
  public String signDataPkcs7(byte[] inData, long signMethod)
    throws Pkcs7SignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    String p7signdata = pkcs7Util.BJE_Pkcs7Sign(inData, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte);
    return p7signdata;
  }
  
  public byte[] signHashedDataPkcs7_detach(byte[] inData, long signMethod)
    throws Pkcs7SignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    byte[] p7signdataByte = pkcs7Util.signHashedDataByP7Detach(inData, this.m_Iinitmodel, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateCrtKey);
    
    return p7signdataByte;
  }
  
  public String signDataPkcs7_detach(byte[] inData, long signMethod)
    throws Pkcs7SignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    byte[] p7signdataByte = pkcs7Util.BJE_Pkcs7Sign_detach(inData, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte);
    String p7signdata = base64Util.BJS_EncodeBase64(p7signdataByte);
    return p7signdata;
  }
  
  public String signDataPkcs7_file_detach(String sFilePath, long signMethod)
    throws Pkcs7SignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    
    String p7signdata = pkcs7Util.BJE_Pkcs7Sign_file_detach(sFilePath, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte);
    return p7signdata;
  }
  
  public String signDataPkcs7Base64(String inData, long signMethod)
    throws Base64Exception, Pkcs7SignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    byte[] conbuf = base64Util.BJS_DecodeBase64(inData);
    String p7signdata = pkcs7Util.BJE_Pkcs7Sign(conbuf, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte);
    return p7signdata;
  }
  
  public boolean verifySignedDataPkcs7(String pkcs7SignData)
    throws Pkcs7VerifySignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(null, pkcs7SignData);
    return isSuccess;
  }
  
  public String verifySignedP7Data_detach(byte[] inData, String pkcs7SignData)
    throws Pkcs7VerifySignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    String cert = pkcs7Util.BJE_Pkcs7Verify_reCert(inData, pkcs7SignData);
    return cert;
  }
  
  public String verifySignedP7Data_detach_hash(byte[] inData, String pkcs7SignData)
    throws Pkcs7VerifySignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    String cert = pkcs7Util.BJE_Pkcs7Verify_byHash_reCert(inData, pkcs7SignData);
    return cert;
  }
  
  public boolean verifySignedP7Data_file_detach(String sFilePath, String pkcs7SignData)
    throws Pkcs7VerifySignException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    boolean isSuccess = pkcs7Util.BJE_Pkcs7_file_Verify(sFilePath, pkcs7SignData);
    
    return isSuccess;
  }
  
  public byte[] encodeP7EnvelopedData(String base64EncodeCert, byte[] inData, long encryptMethod)
    throws Pkcs7EncodeEnvelopeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    CertificateUtil certUtil = new CertificateUtil(this.applicationName);
    byte[] derCert = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String certType = certUtil.BJC_GetBasicCertInfo(derCert, 31L);
    byte[] p7DataByte = null;
    if ("ECC".endsWith(certType)) {
      p7DataByte = pkcs7Util.pkcs7EncodeEnvelope_sm2(inData, derCert);
    } else {
      p7DataByte = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inData, derCert, encryptMethod);
    }
    return p7DataByte;
  }
  
  public byte[] decodeP7EnvelopedData(byte[] inData)
    throws Pkcs7DecodeEnvelopeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    byte[] outData = null;
    if ((this.m_Iinitmodel == 7) || (this.m_Iinitmodel == 8)) {
      outData = pkcs7Util.pkcs7DecodeEnvelope_sm2(inData, this.privateKeyByte, this.m_encryptCertBytes);
    } else {
      outData = pkcs7Util.BJE_Pkcs7DecodeEnvelope(inData, this.m_Iinitmodel, this.m_encryptPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.m_encryptCertBytes);
    }
    return outData;
  }
  
  public String encodeP7SignAndEnvelopData(String base64EncodeCert, String inData)
    throws Base64Exception, Pkcs7EncodeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String p7SignAndEnvData = pkcs7Util.BJE_Pkcs7EncodeSignAndEnvelope(inData, this.m_Iinitmodel, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, certbuf);
    return p7SignAndEnvData;
  }
  
  public String decodeP7SignAndEnvelopeData(String inData)
    throws Pkcs7DecodeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    String p7SignAndEnvData = pkcs7Util.BJE_Pkcs7DecodeSignAndEnvelope(inData, this.m_Iinitmodel, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.m_encryptCertBytes);
    return p7SignAndEnvData;
  }
  
  public String signDataXML(String inData, long signMethod)
    throws XmlSignException
  {
    XMLSignUtil xs = new XMLSignUtil(this.applicationName);
    String ret = xs.BJX_SignedDataXML_Sign(this, inData, signMethod, this.m_Iinitmodel, this.m_signPfx, this.m_keyType, this.m_container, this.privateKey, this.p11Impl, this.privateKeyByte, this.purePrivateKey);
    return ret;
  }
  
  public boolean verifySignedDataXML(String inData, long signMethod)
    throws XmlVerifySignException
  {
    XMLSignUtil xs = new XMLSignUtil(this.applicationName);
    boolean ret = xs.BJX_SignedDataXML_Verify(inData, signMethod);
    return ret;
  }
  
  public String getXMLSignatureInfo(String XMLSignedData, int type)
    throws GetXMLSignInfoException, JDOMException
  {
    XMLSignUtil xs = new XMLSignUtil(this.applicationName);
    String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
    return ret;
  }
  
  public String createTimeStampRequest(byte[] inData, long hashMethod)
    throws HashException, TsException, Base64Exception
  {
    TimeStampUtil tsUtil = new TimeStampUtil(this.applicationName);
    Base64Util base64Util = new Base64Util(this.applicationName);
    byte[] tsRequest = tsUtil.createTimeStampRequest(inData, this.m_Iinitmodel);
    String tsReqStr = base64Util.BJS_EncodeBase64(tsRequest);
    return tsReqStr;
  }
  
  public String createTimeStampResponse(String inData, boolean isAttachCert)
    throws Base64Exception, TsException
  {
    TimeStampUtil tsUtil = new TimeStampUtil(this.applicationName);
    Base64Util base64U = new Base64Util(this.applicationName);
    byte[] request = base64U.BJS_DecodeBase64(inData);
    byte[] p7tsdata = tsUtil.timeStampResponseByRequest(request, isAttachCert, this.m_Iinitmodel, this.strcSignCert, this.privateKey, this.privateKeyByte, this.p11Impl);
    String tsBase64 = base64U.BJS_EncodeBase64(p7tsdata);
    return tsBase64;
  }
  
  public String createTsRespByOriginalData(byte[] inData, boolean isAttachCert)
    throws Base64Exception, TsException
  {
    TimeStampUtil tsUtil = new TimeStampUtil(this.applicationName);
    String p7tsdata = tsUtil.timeStampResponse(inData, isAttachCert, 0L, this.m_Iinitmodel, this.strcSignCert, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container, this.privateKey, this.privateKeyByte, this.p11Impl);
    
    return p7tsdata;
  }
  
  public byte[] createP7DetachedAndTimeStampedData(byte[] hashedOriginalData)
    throws GeneralSecurityException
  {
    Pkcs7Util p7Util = new Pkcs7Util(this.applicationName);
    byte[] p7AndTs = p7Util.createP7DetachedAndTimeStampedData(hashedOriginalData, this.m_signCertBytes, this.privateKey);
    return p7AndTs;
  }
  
  public int verifyP7DetachedAndTimeStampedData(byte[] p7Byte)
  {
    Pkcs7Util p7Util = new Pkcs7Util(this.applicationName);
    int result = p7Util.verifyP7DetachedAndTimeStampedData(p7Byte);
    return result;
  }
  
  public boolean verifyTimeStamp(String content, String tsResponseData, byte[] cert, long hashMethod)
    throws Base64Exception, TsException, HashException
  {
    TimeStampUtil tsUtil = new TimeStampUtil(this.applicationName);
    boolean isSuccess = tsUtil.verifyTimeStamp(content, tsResponseData, cert, this.m_Iinitmodel);
    return isSuccess;
  }
  
  public String getTimeStampInfo(String tsResponseData, int type)
    throws Base64Exception, TsException, ParseException, Pkcs7DecodeException
  {
    TimeStampUtil tsUtil = new TimeStampUtil(this.applicationName);
    ArrayList infoList = tsUtil.getTimeStampInfo(tsResponseData, this.m_Iinitmodel);
    if ((type >= 1) && (type < 5)) {
      return (String)infoList.get(type - 1);
    }
    return null;
  }
  
  public String getP7SignDataInfo(String pkcs7SignData, int type)
    throws Pkcs7DecodeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    ArrayList infoList = pkcs7Util.BJE_getP7SignDataInfo(pkcs7SignData);
    if ((type >= 1) && (type < 4)) {
      return (String)infoList.get(type - 1);
    }
    return null;
  }
  
  public byte[] getP7SignDataInfo(byte[] p7SignedData, int type)
    throws Pkcs7DecodeException
  {
    Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
    ArrayList infoList = pkcs7Util.getP7SignDataInfo(p7SignedData);
    if ((type >= 1) && (type < 4)) {
      return (byte[])infoList.get(type - 1);
    }
    return null;
  }
  
  public int getIinitmodel()
  {
    return this.m_Iinitmodel;
  }
  
  public String getProvider()
  {
    return this.m_provider;
  }
  
  public String getPrivateDll()
  {
    return this.m_privateDll;
  }
  
  public String getPassword()
  {
    return this.m_password;
  }
  
  public byte[] getSignPfx()
  {
    return this.m_signPfx;
  }
  
  public byte[] getSignCertBytes()
  {
    return this.m_signCertBytes;
  }
  
  public String getSignCertString()
    throws Base64Exception
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    String cert = base64Util.BJS_EncodeBase64(this.m_signCertBytes);
    return cert;
  }
  
  public byte[] getEncryptCertBytes()
  {
    return this.m_encryptCertBytes;
  }
  
  public String getEncryptCertString()
    throws Base64Exception
  {
    Base64Util base64Util = new Base64Util(this.applicationName);
    String cert = base64Util.BJS_EncodeBase64(this.m_encryptCertBytes);
    return cert;
  }
  
  public String getKeyType()
  {
    return this.m_keyType;
  }
  
  public String getContainer()
  {
    return this.m_container;
  }
  
  public byte[] getEncryptPfx()
  {
    return this.m_encryptPfx;
  }
  
  public String getAllP7b()
  {
    return this.allP7b;
  }
}
