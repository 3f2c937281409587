/*
 * Creates, answers, verifies and reads time stamps, and picks one of two encodings from the
 * integer mode that each method receives. Modes 7 and 8 go through CNTimeStamp with SM3 digests.
 * Other modes use BouncyCastle's RFC 3161 classes or the TimeStamp class, and on that side the
 * response builders sign only for modes 4 and 6. A typical flow builds a request from data or from
 * a ready digest, signs a response from that request or straight from the data, then verifies it
 * and extracts a four-entry info list. Digests and signature algorithms follow the hash setting
 * looked up by the application name, so the request, the response and the verification must all
 * run under the same setting, and the class keeps no fields of its own.
 */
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
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bjca.asn1.ASN1InputStream;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERObject;
import org.bjca.asn1.DEROctetString;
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

/**
 * This class contains a set of functions for Time stamp operation.
 * 
 *
 */
public class TimeStampUtil extends SuperUtil {
    /**
     * the constructor of TimeStampUtil.
     * @param  appName  the name of the application
     */
    public TimeStampUtil(String appName) {
        super(appName);
    }

    /**
     * create the request of time stamp.
     * @param m_Iinitmodel
     *            the mode of the application
     * @param isAttachCert
     *            flag of attaching cert or not
     * @param originalData
     *           original data
     * @return
     *            time stamp request data
     * @throws HashException
     */
    public byte[] createTimeStampRequest(byte[] originalData, int m_Iinitmodel, boolean isAttachCert) throws HashException {
        // Builds a request over the digest of originalData. Only IOException is caught here, and
        // it becomes a null return; other failures such as HashException propagate to the caller.
        try {
            byte[] tsRequest = null;
            // Modes 7 and 8 take the SM3 path through CNTimeStamp. Every other mode, including
            // unknown values, builds an RFC 3161 request with BouncyCastle.
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                HashUtil hashUtil = new HashUtil(applicationName);
                // The digest algorithm comes from the per-application configuration, so the OID
                // chosen below must follow the same setting, or the imprint would not match the
                // declared algorithm.
                byte[] hashBytes = hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), originalData);
                // create timestamp request
                TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
                tsqGenerator.setCertReq(isAttachCert);
                // The nonce is the current time in milliseconds, which the responder is expected
                // to echo so that a response can be matched to this request.
                BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
                // SHA-1 is the default OID. Only a configured value of exactly SHA256 switches it,
                // so any other setting keeps SHA-1.
                ASN1ObjectIdentifier hashAlg = TSPAlgorithms.SHA1;
                if(HashUtil.getHashAlg(applicationName).equals("SHA256")){
                    hashAlg = TSPAlgorithms.SHA256;//if you use sha256 in hash ,you must use sha256 in timestamp
                }
                TimeStampRequest request = tsqGenerator.generate(hashAlg, hashBytes, nonce);
                tsRequest = request.getEncoded();
            } else {
                WrapCard wCard = new WrapCard();
                // The SM3 digest here replaces the configured hash, so modes 7 and 8 ignore the
                // application's hash setting.
                byte[] hashedData = wCard.sm3(originalData,null,null);
                CNTimeStamp ts = new CNTimeStamp();
                tsRequest = ts.createRequest(hashedData, isAttachCert);
            }
            return tsRequest;
        } catch (IOException e) {
            e.printStackTrace();
            errorlog("Exception in create time stamp request!",e);
            debuglog("Exception in create time stamp request!");
            return null;
        }
    }

    /**
     * response the time stamp request.
     * @param  request
     *            time stamp request
     * @param m_Iinitmodel
     *            the mode of the application
     * @param strcSignCert
     *            certificate
     * @param privateKey
     *            privateKey
     * @param privateKeyByte
     *            privateKey
     * @return
     *            time stamp response
     * @throws TsException
     */
    public byte[] timeStampResponseByRequest(byte[] request, int m_Iinitmodel, X509CertificateStructure strcSignCert, PrivateKey privateKey,byte[] privateKeyByte)
            throws TsException {
        // Signs a parsed RFC 3161 request and returns the DER encoding of the token's CMS
        // SignedData, not a full response structure. Modes other than 4, 6, 7 and 8 fall through
        // and return null.
        try {
            byte[] p7SignedData = null;
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                // The certificate structure is re-encoded and parsed by the JCA factory because
                // the BouncyCastle builders below need a java.security X509Certificate.
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                InputStream ois = new ByteArrayInputStream(strcSignCert.getEncoded());
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                List certList = new ArrayList();
                certList.add(oCert);
                // The store holds just the signing certificate, and it is added to the token so
                // that a verifier can find it when no certificate is supplied.
                Store certStore = new JcaCertStore(certList);

                JcaSimpleSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
                SignerInfoGenerator signerInfoGenerator = null;
                String hashType = HashUtil.getHashAlg(applicationName);
                // The signature algorithm follows the configured hash: exactly SHA1 picks
                // SHA1withRSA and anything else picks SHA256withRSA, so the key on this path must
                // be an RSA key.
                if("SHA1".equals(hashType)){
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA1withRSA", privateKey, (X509Certificate) certs[0]);
                }else{
                    signerInfoGenerator = signerInfoGeneratorBuilder.build("SHA256withRSA", privateKey, (X509Certificate) certs[0]);
                }
                // The policy OID given here is written into every token as it stands.
                TimeStampTokenGenerator tsTokenGen = new TimeStampTokenGenerator(signerInfoGenerator, new ASN1ObjectIdentifier("1.2"));
                tsTokenGen.addCertificates(certStore);
                // TSPAlgorithms.ALLOWED lets the generator accept any imprint algorithm in that
                // set, so a request hashed with an algorithm other than the configured one is
                // still answered.
                TimeStampResponseGenerator tsRespGen = new TimeStampResponseGenerator(tsTokenGen, TSPAlgorithms.ALLOWED);

                TimeStampRequest tsRequest = new TimeStampRequest(request);
                // Each token gets a random 64-bit serial number and the current local clock as its
                // generation time.
                TimeStampResponse tsResp = tsRespGen.generate(tsRequest, new BigInteger(64, new SecureRandom()), new Date());

                TimeStampToken tsToken = tsResp.getTimeStampToken();
                // Only the token's SignedData is encoded, which is the form that verifyTimeStamp
                // and getTimeStampInfo parse with ContentInfo.getInstance.
                p7SignedData = tsToken.toCMSSignedData().toASN1Structure().getEncoded("DER");
            }else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                cnTs.updateRequest(request);
                // The raw private key bytes do the signing here, and the certificate is always
                // attached, whereas the overload that takes isAttachCert lets the caller choose.
                p7SignedData = cnTs.getEncoded(privateKeyByte, true);
            }
            return p7SignedData;
        }  catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in signing data by pkcs7!",e);
            debuglog("Exception in signing data by pkcs7!");
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * verify the time stamp.
     * @param beSignedBlob
     *            time stamp data
     * @param cert
     *            cert of the server
     * @param m_Iinitmodel
     *            the mode of the application
     * @return
     *            true,time stamp is right
     *            false,timestamp is wrong
     */
    public boolean verifyTimeStamp(byte[] beSignedBlob,byte[] cert,int m_Iinitmodel) throws TsException {
        // Checks only the token's signature against a certificate and does not compare the imprint
        // with any data, unlike the String overload.
        try {
            boolean verified = false;
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                ContentInfo tsContentInfo = ContentInfo.getInstance(beSignedBlob);
                TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);
                try {
                    X509CertificateHolder certificate = null;
                    // With no certificate given, the first certificate embedded in the token is
                    // used. A token without one makes next() throw, and the inner catch turns that
                    // into false.
                    if(cert == null){
                        certificate = (X509CertificateHolder) timeStampToken.getCertificates().getMatches(null).iterator().next();
                    }else{
                        certificate = new X509CertificateHolder(cert);
                    }
                    // Validation asks for the BC provider. A failed signature check or a failure
                    // to build the verifier lands in the inner catch and returns false rather than
                    // throwing.
                    timeStampToken.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate));
                    verified = true;
                } catch (Exception e) {
                    errorlog("Exception in verify time stamp!",e);
                    debuglog("Exception in verify time stamp!");
                    verified = false;
                }
            } else {
                // For modes 7 and 8 the cert argument goes straight to CNTimeStamp.verify, with no
                // fallback to an embedded certificate in this method.
                CNTimeStamp ts = new CNTimeStamp(beSignedBlob);
                verified = ts.verify(cert);
            }
            return verified;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in verify time stamp!",e);
            debuglog("Exception in verify time stamp!");
            throw new TsException("Exception in verify sign data by pkcs7!");
        }
    }

    /**
     * get the data in time stamp.
     * @param beSignedBlob
     *            time stamp response
     * @param m_Iinitmodel
     *            the mode of the application
     * @return
     *            data in timestamp
     */
    public ArrayList getTimeStampInfo(byte[] beSignedBlob,int m_Iinitmodel) throws TsException {
        // Returns four entries in a fixed order: the generation time as yyyyMMddHHmmss in GMT+8,
        // the Base64 message imprint, the Base64 signing certificate or null, and the signer
        // serial number.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            ArrayList infoList = new ArrayList();
            TimeStampInterface ts = null;
            if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                ts = new CNTimeStamp(beSignedBlob);
                byte[] timeByte = ts.getTimeByte();
                // The bytes are decoded with the platform charset. The time must have at least 14
                // characters, because a shorter value makes substring throw into the catch below.
                String time = new String(timeByte);
                String formateTime = time.substring(0,14);
                SimpleDateFormat dateformat = new SimpleDateFormat ("yyyyMMddHHmmss");
                // The first 14 characters are read as UTC and printed again in GMT+8, so a time
                // ending in 160000 comes out ending in 000000 on the following day.
                dateformat.setTimeZone(TimeZone.getTimeZone("Zulu"));
                Date date = dateformat.parse(formateTime);
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String conversionTime = dateformat.format(date);
                infoList.add(conversionTime);
                byte[] originalHashByte = ts.getOriginalHashByte();
                String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
                infoList.add(base64HashValue);
                byte[] cert = ts.getSignCertByte();
                if(cert != null){
                    String base64Cert = base64Util.BJS_EncodeBase64(cert);
                    infoList.add(base64Cert);
                }else{
                    infoList.add(null);
                }
                String serialNumber = ts.getSerialNumber();
                infoList.add(serialNumber);
                return infoList;
            }
            ContentInfo tsContentInfo = ContentInfo.getInstance(beSignedBlob);
            TimeStampToken timeStampToken = new TimeStampToken(tsContentInfo);
            // On this path the generation time arrives as a Date, so it is only formatted in
            // GMT+8, with no UTC parse step.
            Date tsDate = timeStampToken.getTimeStampInfo().getGenTime();
            SimpleDateFormat dateformat = new SimpleDateFormat ("yyyyMMddHHmmss");
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String conversionTime = dateformat.format(tsDate);
            infoList.add(conversionTime);
            byte[] messageImprint = timeStampToken.getTimeStampInfo().getMessageImprintDigest();
            String messageImprintStr = base64Util.BJS_EncodeBase64(messageImprint);
            infoList.add(messageImprintStr);
            // getMatches(null) returns every embedded certificate. Only the first one is reported,
            // and an empty store leaves that entry null.
            Collection certCollection = timeStampToken.getCertificates().getMatches(null);
            String certSerialNumber = null;
            String certBase64 = null;
            if (certCollection.size()!=0) {
                X509CertificateHolder certificate = (X509CertificateHolder) certCollection.iterator().next();
                certBase64 = base64Util.BJS_EncodeBase64(certificate.getEncoded());
            }
            // The serial number comes from the signer identifier, not from the embedded
            // certificate, so it is filled in even when no certificate was attached. It is printed
            // in lowercase hexadecimal with no leading zeros.
            certSerialNumber = timeStampToken.getSID().getSerialNumber().toString(16);
            infoList.add(certBase64);
            infoList.add(certSerialNumber);

            return infoList;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in decoding time stamp data!",e);
            debuglog("Exception in decoding time stamp data!");
            throw new TsException("Exception in decoding TimeStamp!");
        }
    }


    /**
     * create the request of time stamp.
     * @param m_Iinitmodel
     *            the mode of the application
     * @param originalData
     *           original data
     * @return
     *            time stamp request data
     * @throws HashException
     */
    public byte[] createTimeStampRequest(byte[] originalData, int m_Iinitmodel) throws HashException {
        // Uses the same mode split as the three-argument overload, but the non-SM3 path builds the
        // request through the TimeStamp class, and modes 7 and 8 always ask for the certificate.
        try {
            byte[] tsRequest = null;
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                HashUtil hashUtil = new HashUtil(applicationName);
                byte[] hashBytes = hashUtil.BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), originalData);
                // create timestamp request

                TimeStamp ts = new TimeStamp();
                // The algorithm code is passed along with the digest so that the request names the
                // same hash that produced it.
                tsRequest = ts.createRequest(hashBytes, HashUtil.getHashAlgLong(applicationName));
            } else {
                WrapCard wCard = new WrapCard();
                byte[] hashedData = wCard.sm3(originalData, null,null);
                CNTimeStamp ts = new CNTimeStamp();
                tsRequest = ts.createRequest(hashedData, true);
            }
            return tsRequest;
        } catch (IOException e) {
            e.printStackTrace();
            errorlog("Exception in create time stamp request!",e);
            debuglog("Exception in create time stamp request!");
            return null;
        }
    }

    /**
     * response the time stamp request.
     * @param  request
     *            time stamp request
     * @param isAttachCert
     *            true,attach cert
     *            false,not attach cert
     * @param m_Iinitmodel
     *            the mode of the application
     * @param strcSignCert
     *            certificate
     * @param privateKey
     *            privateKey
     * @param privatekeyByte
     *            privateKey
     * @param p11Impl
     *            p11Impl
     * @return
     *            time stamp response
     * @throws TsException
     */
    public byte[] timeStampResponseByRequest(byte[] request,boolean isAttachCert, int m_Iinitmodel, X509CertificateStructure strcSignCert,
            PrivateKey privateKey, byte[] privatekeyByte, P11Interface p11Impl) throws TsException {
        // Uses the same mode split as the five-argument overload, but modes 4 and 6 sign through
        // the TimeStamp class with the configured hash name, and both paths honour isAttachCert.
        try {
            byte[] p7SignedData = null;
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                InputStream ois = new ByteArrayInputStream(strcSignCert.getEncoded());
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                // TimeStamp receives the configured hash name, so the digest in its signature
                // follows the configuration.
                TimeStamp ts = new TimeStamp(privateKey, certs, HashUtil.getHashAlg(applicationName));
                // The request is loaded into the stamp before getEncoded produces the signed token
                // from it.
                ts.updateRequest(request);
                p7SignedData = ts.getEncoded(isAttachCert);
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                cnTs.updateRequest(request);
                p7SignedData = cnTs.getEncoded(privatekeyByte, isAttachCert);
            }
            return p7SignedData;

        }  catch (Exception e) {
            errorlog("Exception in signing data by pkcs7!",e);
            debuglog("Exception in signing data by pkcs7!");
            throw new TsException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * an interface which integrates creating time stamp request and response.
     * @param toBeSignedBlob
     *            original data
     * @param isAttachCert
     *            true,attach cert
     *            false,not attach cert
     * @param signMethod
     *            sign method
     * @param m_Iinitmodel
     *            the mode of the application
     * @param strcSignCert
     *            certificate
     * @param m_signPfx
     *            signature certificate file
     * @param m_signCertBytes
     *            signature certificate data
     * @param m_keyType
     *            keyType
     * @param m_container
     *            container
     * @param  privateKey
     *             privateKey
     * @param  privatekeyByte
     *             privateKey
     * @param p11Impl
     *            p11Impl
     */
    public String timeStampResponse(byte[] toBeSignedBlob,
            boolean isAttachCert, long signMethod, int m_Iinitmodel, X509CertificateStructure strcSignCert,
            byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType,
            String m_container, PrivateKey privateKey, byte[] privatekeyByte, P11Interface p11Impl) throws TsException {
        // Stamps data directly without a separate request: it hashes the data itself and returns
        // the Base64 token, or null for modes other than 4, 6, 7 and 8.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            HashUtil hashUtil = new HashUtil(applicationName);
            String base64P7Sign = null;
            if (m_Iinitmodel == 4 || m_Iinitmodel == 6) {
                CertificateFactory oCf = CertificateFactory.getInstance("X.509");
                // On this path the certificate comes from m_signCertBytes, while modes 7 and 8
                // read strcSignCert, so callers must fill in the one that their mode reads.
                InputStream ois = new ByteArrayInputStream(m_signCertBytes);
                X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
                Certificate[] certs = new Certificate[1];
                certs[0] = oCert;
                TimeStamp ts = new TimeStamp(privateKey, certs, HashUtil.getHashAlg(applicationName));

                // The digest uses the configured algorithm, which matches the name handed to
                // TimeStamp above.
                byte[] hashData = hashUtil.BJS_HashBytes(
                        HashUtil.getHashAlgLong(applicationName),
                        toBeSignedBlob);
                ts.update(hashData, 0, hashData.length);
                byte p7SignData[] = ts.getEncoded(isAttachCert);
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                WrapCard wCard = new WrapCard();
                // Modes 7 and 8 always hash with SM3, whatever the configuration names.
                byte[] hashedData = wCard.sm3(toBeSignedBlob,null,null);
                X509CertificateStructure[] certs = new X509CertificateStructure[1];
                certs[0] = strcSignCert;
                CNTimeStamp cnTs = new CNTimeStamp(certs);
                cnTs.update(hashedData);
                byte p7SignedData[] = cnTs.getEncoded(privatekeyByte, isAttachCert);
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignedData);
            }
        return base64P7Sign;

    }  catch (Exception e) {
        // Failures become a TsException, and the cause is kept only in the log.
        errorlog("Exception in signing data by pkcs7!",e);
        debuglog("Exception in signing data by pkcs7!");
        throw new TsException("Exception in signing data by pkcs7!");
    }
    }

    /**
     * verify the time stamp.
     * @param originalData
     *            base64 encoded original data
     * @param beSignedBlob
     *            time stamp response
     * @param cert
     *            cert
     * @param m_Iinitmodel
     *            the mode of the application
     * @return
     *            true,time stamp is right
     *            false,timestamp is wrong
     */
    public boolean verifyTimeStamp(String originalData, String beSignedBlob,byte[] cert,
            int m_Iinitmodel) throws TsException {
        // Both arguments are Base64. The result is true only when the signature verifies and the
        // imprint in the token equals a fresh digest of the decoded data.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            boolean verified = false;
            byte[] original = base64Util.BJS_DecodeBase64(originalData);
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                TimeStamp ts = new TimeStamp(signData);
                // The digest uses the algorithm configured now, so a token issued under a
                // different setting fails the comparison even when its signature is valid.
                byte[] hashBytes = new HashUtil(applicationName).BJS_HashBytes(HashUtil.getHashAlgLong(applicationName), original);
                verified = ts.verify(cert) && Arrays.equals(hashBytes, ts.getOriginalHashByte());
            } else {
                CNTimeStamp ts = new CNTimeStamp(signData);
                // The && short-circuits, so the SM3 digest is computed only after the signature
                // check passes.
                verified = ts.verify(cert) && Arrays.equals(new WrapCard().sm3(original, null, null), ts.getOriginalHashByte());
            }
            return verified;
        } catch (Exception e) {
            // A Base64 or parse failure throws TsException instead of returning false.
            errorlog("Exception in verify time stamp!",e);
            debuglog("Exception in verify time stamp!");
            throw new TsException("Exception in verify sign data by pkcs7!");
        }
    }


    /**
     * get the data in time stamp.
     * @param beSignedBlob
     *            time stamp response
     * @param m_Iinitmodel
     *            the mode of the application
     * @return
     *            data in timestamp
     */
    public ArrayList getTimeStampInfo(String beSignedBlob,int m_Iinitmodel) throws Pkcs7DecodeException {
        // Uses the same four-entry layout as the byte-array overload, but both modes are read
        // through TimeStampInterface after Base64 decoding, and errors surface as
        // Pkcs7DecodeException.
        try {
            Base64Util base64Util = new Base64Util(applicationName);
            ArrayList infoList = new ArrayList();
            byte[] p7signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            TimeStampInterface ts = null;
            if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                ts = new CNTimeStamp(p7signData);
            }else{
                ts = new TimeStamp(p7signData);
            }
            byte[] timeByte = ts.getTimeByte();
            String time = new String(timeByte);
            // As in the other overload, the first 14 characters of the token time are taken as UTC
            // and converted to GMT+8, and a shorter time string ends in the catch below.
            String formateTime = time.substring(0,14);
            SimpleDateFormat dateformat = new SimpleDateFormat ("yyyyMMddHHmmss");
            dateformat.setTimeZone(TimeZone.getTimeZone("Zulu"));
            Date date = dateformat.parse(formateTime);
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String conversionTime = dateformat.format(date);
            infoList.add(conversionTime);
            byte[] originalHashByte = ts.getOriginalHashByte();
            String base64HashValue = base64Util.BJS_EncodeBase64(originalHashByte);
            infoList.add(base64HashValue);
            byte[] cert = ts.getSignCertByte();
            if(cert != null){
                String base64Cert = base64Util.BJS_EncodeBase64(cert);
                infoList.add(base64Cert);
            }else{
                infoList.add(null);
            }
            String serialNumber = ts.getSerialNumber();
            infoList.add(serialNumber);
            return infoList;
        } catch (Exception e) {
            errorlog("Exception in decoding time stamp data!",e);
            debuglog("Exception in decoding time stamp data!");
            throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
        }
    }



    /**
     * Works like createTimeStampRequest but takes a ready digest. The caller must hash with the
     * algorithm that the configuration names, because the OID below comes from that setting and
     * not from the digest. An IOException here becomes a TsException instead of null.
     */
    public byte[] createTimeStampRequestByHashedData(byte[] hashedData, int m_Iinitmodel, boolean isAttachCert) throws TsException {
        try {
            byte[] tsRequest = null;
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                // create timestamp request
                TimeStampRequestGenerator tsqGenerator = new TimeStampRequestGenerator();
                tsqGenerator.setCertReq(isAttachCert);
                BigInteger nonce = BigInteger.valueOf(System.currentTimeMillis());
                ASN1ObjectIdentifier hashAlg = TSPAlgorithms.SHA1;
                if(HashUtil.getHashAlg(applicationName).equals("SHA256")){
                    hashAlg = TSPAlgorithms.SHA256;
                }
                TimeStampRequest request = tsqGenerator.generate(hashAlg, hashedData, nonce);
                tsRequest = request.getEncoded();
            } else {
                CNTimeStamp ts = new CNTimeStamp();
                // For modes 7 and 8 the digest is expected to be SM3, matching what the overloads
                // that take data compute.
                tsRequest = ts.createRequest(hashedData, isAttachCert);
            }
            return tsRequest;
        } catch (IOException e) {
            errorlog("Exception in create TimeStamp Request sign data By HashedData!",e);
            debuglog("Exception in create TimeStamp Request sign data By HashedData!");
            throw new TsException("Exception in create TimeStamp Request sign data By HashedData!");
        }
    }


    /**
     * Returns the message imprint digest stored in a request, so the digest can be read without
     * the original data.
     */
    public byte[] getOriDateByTsRequest(byte[] tsRequest,int m_Iinitmodel) throws TsException {
        byte[] oriData = null;
        try {
            if (m_Iinitmodel != 7 && m_Iinitmodel != 8) {
                TimeStampRequest request = new TimeStampRequest(tsRequest);
                oriData = request.getMessageImprintDigest();
            } else if (m_Iinitmodel == 7 || m_Iinitmodel == 8) {
                // the hashed data is the second element of the request's second field
                ASN1InputStream requestStream = new ASN1InputStream(tsRequest);
                // The casts below assume a sequence whose second element is a sequence with an
                // octet string in second place; any other shape throws ClassCastException, which
                // ends as TsException.
                DERObject requestObj = requestStream.readObject();
                ASN1Sequence requestSeq = (ASN1Sequence)requestObj;
                ASN1Sequence originalHashDataContent = (ASN1Sequence) requestSeq.getObjectAt(1);
                DEROctetString oriString = (DEROctetString)originalHashDataContent.getObjectAt(1);
                oriData = oriString.getOctets();
            }
            return oriData;
        } catch (Exception e) {
            e.printStackTrace();
            errorlog("Exception in getOriDateByTsRequest!",e);
            debuglog("Exception in getOriDateByTsRequest!");
            throw new TsException("Exception in getOriDateByTsRequest!");
        }
    }

    /**
     * Reads a request file from a fixed local path, extracts its digest on the mode 7 path and
     * discards the result.
     */
    public static void main(String[] args) throws TsException{
        TimeStampUtil tUtil = new TimeStampUtil("");
        FileUtil fileUtil = new FileUtil("");
        byte[] req = fileUtil.readFile("C:\\Users\\user\\Desktop\\tsssm2req");
        tUtil.getOriDateByTsRequest(req, 7);
        System.out.println("");
    }
}
