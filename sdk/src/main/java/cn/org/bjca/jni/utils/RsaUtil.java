/*
 * Wraps the RSA functions of a native BjcaApiEngine in Java methods that raise typed exceptions:
 * public-key encryption, private-key decryption, signing of bytes, digests or files, and signature
 * verification. Most engine calls use two passes. The first call passes a null output buffer, and
 * the engine reports the needed length through a one-element long array. The method then allocates
 * that many bytes and calls again to fill them. Private-key operations use a PKCS#12 blob with a
 * password when the mode is 3, and a named container for any other mode. Digests and Base64 work
 * go to HashUtil and Base64Util, built with the inherited applicationName.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

/**
 * The class declares no fields of its own. Every method takes the engine and all key material as
 * arguments and shares only the inherited applicationName and the errorlog/debuglog methods.
 */
public class RsaUtil extends SuperUtil {

    /**
     * Hands appName up to SuperUtil, which supplies the applicationName used to build the helper
     * utilities in each method.
     */
    public RsaUtil(String appName) {
        super(appName);
    }

    /**
     * RSA加密
     *
     * @param apiengine        BCASafe引擎对象
     * @param toBeEncryptedBlob 待加密数据
     * @param cert             公钥证书二进制数据
     * @return RSA公钥加密后的密文
     */
    public byte[] BJK_RsaEncrypt(BjcaApiEngine apiengine,
                                 byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException, RsaEncryptException, Base64Exception {
        // Left null for the sizing call. infoLen[0] carries the reported length into the
        // allocation and then into the encryption call as the key-info length.
        byte[] binfo = null;
        long[] infoLen = new long[1];
        int execflagCertInfo = 0;
        try {
            // 第一次调用取长度，第二次调用取数据
            execflagCertInfo = apiengine.BCA_GetCertificateInfo(cert, cert.length, 20L, binfo,
                    infoLen);
            // A nonzero code from the sizing call skips the second call, and the check after the
            // try then throws.
            if (execflagCertInfo == 0) {
                // The long length is narrowed to int for the array size. A negative result throws
                // NegativeArraySizeException inside the try and so surfaces as
                // GetCertInfoException.
                binfo = new byte[(int) infoLen[0]];
                execflagCertInfo = apiengine.BCA_GetCertificateInfo(cert, cert.length, 20L, binfo,
                        infoLen);
            }
        } catch (Exception e) {
            // Any exception raised in the try is logged with its stack and replaced by
            // GetCertInfoException, including a NullPointerException from a null cert. The thrown
            // exception does not carry the original.
            errorlog("底层库出错,取证书信息出错！", e);
            debuglog("底层库出错,取证书信息出错！", e);
            throw new GetCertInfoException("底层库出错,取证书信息出错！");
        }
        // Reached when either pass returns a nonzero code. The thrown message does not include the
        // engine's code.
        if (execflagCertInfo != 0) {
            errorlog("取证书信息出错！");
            debuglog("取证书信息出错！");
            throw new GetCertInfoException("取证书信息出错！");
        }

        byte[] outData = null;
        long[] outDataLen = new long[1];
        int execflag = 0;
        try {
            // The encryption receives the certificate info extracted above, not the raw
            // certificate bytes, together with its reported length.
            execflag = apiengine.BCA_Pkcs1RsaPublicKeyEnc(binfo, infoLen[0],
                    toBeEncryptedBlob, toBeEncryptedBlob.length, outData,
                    outDataLen);

            if (execflag == 0) {
                // Same sizing step: if the first call sets outDataLen[0] to 256, a 256-byte array
                // is allocated and the second call writes the ciphertext into it.
                outData = new byte[(int) outDataLen[0]];
                execflag = apiengine.BCA_Pkcs1RsaPublicKeyEnc(binfo, infoLen[0],
                        toBeEncryptedBlob, toBeEncryptedBlob.length, outData,
                        outDataLen);
            }
        } catch (Exception e) {
            errorlog("底层库出错,RSA公钥加密出错！", e);
            debuglog("底层库出错,RSA公钥加密出错！", e);
            throw new RsaEncryptException("底层库出错,RSA公钥加密出错！");
        }
        if (execflag != 0) {
            errorlog("RSA公钥加密出错！");
            debuglog("RSA公钥加密出错！");
            throw new RsaEncryptException("RSA公钥加密出错！");
        }
        // The buffer is returned whole at the size the first pass reported.
        return outData;
    }

    /**
     * RSA解密
     *
     * @param apiengine          BCASafe引擎对象
     * @param encryptedBlob      RSA加密后密文base64编码后字符串
     * @param m_container        容器名，P11模式使用
     * @param m_encryptPfx       P12数据，P12模式使用
     * @param m_password         证书保护码
     * @param m_Iinitmodel       初始化模式，3为P12，其它为P11
     * @return RSA私钥解密后数据
     */
    public String BJK_RsaDecrypt(BjcaApiEngine apiengine,
                                 String encryptedBlob, int m_Iinitmodel, String m_password,
                                 String m_container, byte[] m_encryptPfx) throws Base64Exception, RsaDecryptException {
        Base64Util base64Util = new Base64Util(applicationName);
        // Decoding happens before the try, so a malformed Base64 string propagates as
        // Base64Exception rather than as RsaDecryptException.
        byte[] encblob = base64Util.BJS_DecodeBase64(encryptedBlob);
        byte[] outData = null;
        long[] outDataLen = new long[1];
        int execflag = 0;
        try {
            // Mode 3 decrypts with the PKCS#12 blob and password. Every other value takes the
            // container branch below.
            if (m_Iinitmodel == 3) {
                debuglog("私钥解密进入P12模式——BJK_RsaDecrypt");
                debuglog("m_container == " + m_container);
                byte[] bpix = m_encryptPfx;
                execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(
                        m_password.getBytes(), m_password.length(), bpix,
                        bpix.length, encblob, encblob.length, outData,
                        outDataLen);
                // The null outData on the first call lets the engine report the plaintext length
                // before the real buffer exists.
                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(
                            m_password.getBytes(), m_password.length(), bpix,
                            bpix.length, encblob, encblob.length, outData,
                            outDataLen);
                }
            } else {
                debuglog("私钥解密进入P11模式——BJK_RsaDecrypt");
                debuglog("需要解密的数据 == " + encryptedBlob);
                debuglog("m_container == " + m_container);
                debuglog("encblob length == " + encblob.length);
                // The P11 branch makes a single call into a buffer as long as the ciphertext, with no
                // size query. outDataLen[0] reports how many of those bytes were filled.
                outData = new byte[encblob.length];
                execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDec(
                        m_container.getBytes(), m_container.length(),
                        1L, m_password.getBytes(),
                        m_password.length(), encblob, encblob.length, outData,
                        outDataLen);
                // These log lines record the reported length and return code before the shared
                // check below decides success.
                debuglog("第一次解密完 outDataLen == " + outDataLen[0]);
                debuglog("第一次解密执行结果execflag == " + execflag);
            }
        } catch (Exception e) {
            errorlog("底层库出错,RSA私钥解密出错！", e);
            debuglog("底层库出错,RSA私钥解密出错！", e);
            throw new RsaDecryptException("底层库出错,RSA私钥解密出错！");
        }
        // Applies to both modes. If a P12 sizing call fails, outData is still null, but the throw
        // here ensures it is never read.
        if (execflag != 0) {
            errorlog("RSA私钥解密出错！");
            debuglog("RSA私钥解密出错！");
            throw new RsaDecryptException("RSA私钥解密出错！");
        }
        // Only the first outDataLen[0] bytes become text, decoded with the platform default
        // charset. For example, a 256-byte P11 buffer with outDataLen[0] = 32 yields a String
        // built from 32 bytes.
        return new String(outData, 0, (int) outDataLen[0]);
    }

    /**
     * RSA签名之前不对要签名的数据使用摘要算法
     *
     * @param apiengine          BCASafe引擎对象
     * @param toBeSignedBlob     待签名数据
     * @param hashAlgorithmType  摘要算法类型
     * @param m_container        容器名，P11模式使用
     * @param m_signPfx          P12数据，P12模式使用
     * @param m_password         证书保护码
     * @param m_keyType          密钥类型
     * @param m_Iinitmodel       初始化模式，3为P12，其它为P11
     * @return 签名值
     */
    public byte[] BJK_RsaSignNoHash(BjcaApiEngine apiengine,
                                    byte[] toBeSignedBlob, long hashAlgorithmType, int m_Iinitmodel,
                                    String m_password, byte[] m_signPfx, String m_keyType,
                                    String m_container) throws RsaSignException {
        byte[] outData = null;

        long[] outDataLen = new long[1];

        int execflag = 0;
        // Mode 3 signs with the PKCS#12 blob. Otherwise the container name and key type choose the
        // key.
        if (m_Iinitmodel == 3) {
            byte[] bpix = m_signPfx;
            // An empty blob is rejected before the engine is touched. A null m_signPfx reaches
            // bpix.length outside any try and so propagates as NullPointerException rather than
            // RsaSignException.
            if (bpix.length == 0) {
                errorlog("签名证书有误！");
                debuglog("签名证书有误！");
                throw new RsaSignException("签名证书有误！");
            }

            try {
                // toBeSignedBlob is passed as given. hashAlgorithmType goes to the engine, but no
                // digest is computed in Java, unlike BJK_RsaSign.
                execflag = apiengine.BCA_RsaSignByPkcs12(m_password.getBytes(),
                        m_password.length(), bpix, bpix.length, hashAlgorithmType,
                        toBeSignedBlob, toBeSignedBlob.length, outData,
                        outDataLen);
                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSignByPkcs12(m_password.getBytes(),
                            m_password.length(), bpix, bpix.length,
                            hashAlgorithmType, toBeSignedBlob,
                            toBeSignedBlob.length, outData, outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        } else {
            try {
                // m_keyType must parse as an int: "1" maps to 1L and any other number to 2L. A
                // null or non-numeric value throws NumberFormatException, which the catch below
                // reports as RsaSignException.
                long keyUsage = (Integer.parseInt(m_keyType) == 1) ? 1L : 2L;
                execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                        m_container.length(), keyUsage,
                        m_password.getBytes(), m_password.length(),
                        hashAlgorithmType, toBeSignedBlob, toBeSignedBlob.length,
                        outData, outDataLen);
                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                            m_container.length(), keyUsage,
                            m_password.getBytes(), m_password.length(),
                            hashAlgorithmType, toBeSignedBlob,
                            toBeSignedBlob.length, outData, outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        }
        // One check covers both branches. The P12 and container paths return their codes through
        // the same execflag.
        if (execflag != 0) {
            errorlog("RSA签名出错！");
            debuglog("RSA签名出错！");
            throw new RsaSignException("RSA签名出错！");
        }
        // Copies exactly outDataLen[0] bytes out of the signature buffer. For example, if the
        // second call reports 128 bytes into a 256-byte buffer, a 128-byte array is returned.
        byte[] sdata = new byte[(int) outDataLen[0]];
        System.arraycopy(outData, 0, sdata, 0, (int) outDataLen[0]);
        return sdata;
    }

    /**
     * RSA签名之前对要签名的数据使用摘要算法
     *
     * @param apiengine          BCASafe引擎对象
     * @param toBeSignedBlob     待签名数据
     * @param hashAlgorithmType  摘要算法类型
     * @param m_Iinitmodel       初始化模式，3为P12，其它为P11
     * @param m_password         证书保护码
     * @param m_signPfx          P12数据，P12模式使用
     * @param m_keyType          密钥类型
     * @param m_container        容器名，P11模式使用
     * @return base64编码后的签名值
     */
    public String BJK_RsaSign(BjcaApiEngine apiengine,
                              byte[] toBeSignedBlob, long hashAlgorithmType, int m_Iinitmodel,
                              String m_password, byte[] m_signPfx, String m_keyType,
                              String m_container) throws Base64Exception,
            HashException, RsaSignException {
        Base64Util base64Util = new Base64Util(applicationName);
        HashUtil hashUtil = new HashUtil(applicationName);
        byte[] outData = null;

        long[] outDataLen = new long[1];

        // The data is digested first with the same hashAlgorithmType that is later passed to the
        // engine, so the engine signs the digest instead of the raw bytes. A HashException from
        // this step propagates unchanged.
        byte[] hashData = hashUtil.BJS_HashBytes(apiengine, hashAlgorithmType,
                toBeSignedBlob, toBeSignedBlob.length);

        int execflag = 0;
        if (m_Iinitmodel == 3) {
            byte[] bpix = m_signPfx;
            // Same empty-blob guard as BJK_RsaSignNoHash. Only the log line differs; the thrown
            // message is the same.
            if (bpix.length == 0) {
                errorlog("error:length of cert is 0," + "签名证书有误！");
                debuglog("error:length of cert is 0," + "签名证书有误！");
                throw new RsaSignException("签名证书有误！");
            }

            try {
                // The P12 pass pair has the same shape as in BJK_RsaSignNoHash, with hashData and
                // its length in place of the caller's bytes.
                execflag = apiengine.BCA_RsaSignByPkcs12(m_password.getBytes(),
                        m_password.length(), bpix, bpix.length, hashAlgorithmType,
                        hashData, hashData.length, outData, outDataLen);
                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSignByPkcs12(m_password.getBytes(),
                            m_password.length(), bpix, bpix.length,
                            hashAlgorithmType, hashData, hashData.length,
                            outData, outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        } else {
            try {
                // Same key-type mapping as the other signing methods, so m_keyType must be numeric
                // here too.
                long keyUsage = (Integer.parseInt(m_keyType) == 1) ? 1L : 2L;
                execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                        m_container.length(), keyUsage, m_password.getBytes(),
                        m_password.length(), hashAlgorithmType, hashData,
                        hashData.length, outData, outDataLen);

                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                            m_container.length(), keyUsage,
                            m_password.getBytes(), m_password.length(),
                            hashAlgorithmType, hashData, hashData.length,
                            outData, outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        }
        if (execflag != 0) {
            errorlog("RSA签名出错！");
            debuglog("RSA签名出错！");
            throw new RsaSignException("RSA签名出错！");
        }
        // The second-pass buffer is Base64-encoded whole, so callers get text rather than the raw
        // bytes that BJK_RsaSignNoHash returns.
        return base64Util.BJS_EncodeBase64(outData);
    }

    /**
     * 对文件进行签名，文件路径
     *
     * @param apiengine             BCASafe引擎对象
     * @param toBeSignedFileName    待签名文件路径
     * @param signMethod            签名算法类型
     * @param m_Iinitmodel          初始化模式，3为P12，其它为P11
     * @param m_password            证书保护码
     * @param m_signPfx             P12数据，P12模式使用
     * @param m_keyType             密钥类型
     * @param m_container           容器名，P11模式使用
     * @return base64编码后的签名值
     */
    public String BJK_RsaSign_File(BjcaApiEngine apiengine,
                                   String toBeSignedFileName, long signMethod, int m_Iinitmodel,
                                   String m_password, byte[] m_signPfx, String m_keyType,
                                   String m_container) throws HashException,
            RsaSignException, Base64Exception {

        Base64Util base64Util = new Base64Util(applicationName);
        byte[] outData = null;
        long[] outDataLen = new long[1];
        HashUtil hashUtil = new HashUtil(applicationName);

        // signMethod is cast to int for file hashing but passed as a long to the signing calls, so
        // the one value serves as both the digest and the signing argument. Whatever BJS_HashFile
        // throws propagates before any key material is checked.
        byte[] hashData = hashUtil.BJS_HashFile(apiengine, (int) signMethod,
                toBeSignedFileName);
        int execflag = 0;
        if (m_Iinitmodel == 3) {
            byte[] bpix = m_signPfx;
            // The empty-blob check runs only after the file has been hashed, so a bad file is
            // reported before a bad signing blob.
            if (bpix.length == 0) {
                errorlog("签名证书有误！");
                debuglog("签名证书有误！");
                throw new RsaSignException("签名证书有误！");
            }
            try {
                // From here the flow mirrors BJK_RsaSign, with the file digest in place of the
                // in-memory digest.
                execflag = apiengine.BCA_RsaSignByPkcs12(m_password.getBytes(),
                        m_password.length(), bpix, bpix.length, signMethod,
                        hashData, hashData.length, outData, outDataLen);

                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSignByPkcs12(
                            m_password.getBytes(), m_password.length(), bpix,
                            bpix.length, signMethod, hashData, hashData.length,
                            outData, outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        } else {
            try {
                // Same key-type mapping as the other signing methods. It is evaluated inside the
                // try, so a bad value becomes RsaSignException.
                long keyUsage = (Integer.parseInt(m_keyType) == 1) ? 1L : 2L;
                execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                        m_container.length(), keyUsage, m_password.getBytes(),
                        m_password.length(), signMethod, hashData,
                        hashData.length, outData, outDataLen);
                if (execflag == 0) {
                    outData = new byte[(int) outDataLen[0]];
                    execflag = apiengine.BCA_RsaSign(m_container.getBytes(),
                            m_container.length(), keyUsage,
                            m_password.getBytes(), m_password.length(),
                            signMethod, hashData, hashData.length, outData,
                            outDataLen);
                }
            } catch (Exception e) {
                errorlog("底层库出错,RSA签名出错！", e);
                debuglog("底层库出错,RSA签名出错！", e);
                throw new RsaSignException("底层库出错,RSA签名出错！");
            }
        }
        if (execflag != 0) {
            errorlog("RSA签名出错！");
            debuglog("RSA签名出错！");
            throw new RsaSignException("RSA签名出错！");
        }
        // Returned as Base64 text, in the form BJK_RsaVerify_File expects for its beSignedBlob
        // argument.
        return base64Util.BJS_EncodeBase64(outData);
    }

    /**
     * RSA验签文件路径
     *
     * @param apiengine        BCASafe引擎对象
     * @param toBeSignedFile   待验签数据文件路径
     * @param beSignedBlob     签名后签名值
     * @param cert             签名证书数据
     * @param signMethod       签名算法类型
     * @return true 验签成功; false 验签失败
     */
    public boolean BJK_RsaVerify_File(BjcaApiEngine apiengine,
                                      String toBeSignedFile, String beSignedBlob, String cert,
                                      long signMethod) throws Base64Exception,
            HashException, GetCertInfoException, VerifySignDataException {

        // The signature and the certificate both arrive here as Base64 text, unlike
        // BJK_RsaVerifyNoHash, which takes raw bytes.
        Base64Util base64Util = new Base64Util(applicationName);
        // succ is never reassigned. A passing verification returns true, and a failing one returns
        // false through the early exit.
        boolean succ = true;
        HashUtil hashUtil = new HashUtil(applicationName);
        byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
        // The file is digested with signMethod cast to int before verification, the same way
        // BJK_RsaSign_File digests before signing.
        byte[] hashData = hashUtil.BJS_HashFile(apiengine, (int) signMethod,
                toBeSignedFile);
        byte[] bcert = base64Util.BJS_DecodeBase64(cert);
        byte[] binfo = null;
        long[] infoLen = new long[1];
        int execflag = 0;
        try {
            // Certificate info is fetched with the usual two passes and then serves as the
            // verification key.
            execflag = apiengine.BCA_GetCertificateInfo(bcert, bcert.length,
                    20L, binfo, infoLen);
            if (execflag == 0) {
                binfo = new byte[(int) infoLen[0]];
                execflag = apiengine.BCA_GetCertificateInfo(bcert,
                        bcert.length, 20L, binfo,
                        infoLen);
            }
        } catch (Exception e) {
            errorlog("底层库出错,取证书信息出错！", e);
            debuglog("底层库出错,取证书信息出错！", e);
            throw new GetCertInfoException("底层库出错,取证书信息出错！");
        }
        // Certificate problems throw, whereas a rejected signature below only returns false, so
        // callers have to handle both outcomes.
        if (execflag != 0) {
            errorlog("取证书信息出错！");
            debuglog("取证书信息出错！");
            throw new GetCertInfoException("取证书信息出错！");
        }

        try {
            // Unlike the other engine calls, this runs in a single pass: it fills no output buffer
            // and only returns a code.
            execflag = apiengine.BCA_RsaVerifySign(signMethod, hashData,
                    hashData.length, binfo, infoLen[0], bdecodeBlob,
                    bdecodeBlob.length);
        } catch (Exception e) {
            errorlog("底层库出错,RSA验签名出错！", e);
            debuglog("底层库出错,RSA验签名出错！", e);
            throw new VerifySignDataException("底层库出错,RSA验签名出错！");
        }
        // Any nonzero verification code, whatever its cause, is logged and reported as false.
        if (execflag != 0) {
            errorlog("RSA验签名出错！");
            debuglog("RSA验签名出错！");
            return false;
        }

        return succ;
    }

    /**
     * RSA验签
     *
     * @param apiengine         BCASafe引擎对象
     * @param toBeSignedBlob    待验签数据
     * @param beSignedBlob      签名后签名值
     * @param cert              签名证书数据
     * @param signMethod        签名算法类型
     * @return true 验签成功; false 验签失败
     */
    public boolean BJK_RsaVerifyNoHash(BjcaApiEngine apiengine,
                                       byte[] toBeSignedBlob, byte[] beSignedBlob, byte[] cert,
                                       long signMethod) throws GetCertInfoException, VerifySignDataException {
        boolean succ = true;
        byte[] binfo = null;
        long[] infoLen = new long[1];
        int execflag = 0;
        try {
            // A null cert throws NullPointerException inside the try and so surfaces as
            // GetCertInfoException.
            execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length,
                    20L, binfo, infoLen);
            if (execflag == 0) {
                binfo = new byte[(int) infoLen[0]];
                execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length,
                        20L, binfo, infoLen);
            }
        } catch (Exception e) {
            errorlog("底层库出错,取证书信息出错！", e);
            debuglog("底层库出错,取证书信息出错！", e);
            throw new GetCertInfoException("底层库出错,取证书信息出错！");
        }

        // A certificate that cannot be read throws here, before the signature is ever examined.
        if (execflag != 0) {
            errorlog("取证书信息出错！");
            debuglog("取证书信息出错！");
            throw new GetCertInfoException("取证书信息出错！");
        }

        try {
            // No digest is computed here. toBeSignedBlob goes to the engine unchanged, matching
            // BJK_RsaSignNoHash, which also signs bytes as given.
            execflag = apiengine.BCA_RsaVerifySign(signMethod, toBeSignedBlob,
                    toBeSignedBlob.length, binfo, infoLen[0], beSignedBlob,
                    beSignedBlob.length);
        } catch (Exception e) {
            errorlog("底层库出错,RSA验签名出错！", e);
            debuglog("底层库出错,RSA验签名出错！", e);
            throw new VerifySignDataException("底层库出错,RSA验签名出错！");
        }
        // Returns false for any nonzero code, and this method does not log the engine's code.
        if (execflag != 0) {
            errorlog("RSA验签名出错！");
            debuglog("RSA验签名出错！");
            return false;
        }

        return succ;
    }

    /**
     * RSA验签
     * @param apiengine         BCASafe引擎对象
     * @param toBeSignedBlob    待验签数据
     * @param beSignedBlob      签名后签名值
     * @param cert              签名证书数据
     * @param hashAlgorithmType 摘要算法类型
     * @return true 验签成功; false 验签失败
     */
    public boolean BJK_RsaVerify(BjcaApiEngine apiengine,
                                 byte[] toBeSignedBlob, String beSignedBlob, byte[] cert,
                                 long hashAlgorithmType) throws HashException,
            GetCertInfoException, Base64Exception, VerifySignDataException {

        Base64Util base64Util = new Base64Util(applicationName);
        HashUtil hashUtil = new HashUtil(applicationName);
        boolean succ = true;
        // The data is hashed before anything else, so a HashException is raised even when the
        // certificate would later fail.
        byte[] hashData = hashUtil.BJS_HashBytes(apiengine, hashAlgorithmType, toBeSignedBlob, toBeSignedBlob.length);
        byte[] binfo = null;
        long[] infoLen = new long[1];
        int execflag = 0;
        try {
            execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length, 20L,
                    binfo, infoLen);
            if (execflag == 0) {
                binfo = new byte[(int) infoLen[0]];
                execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length, 20L,
                        binfo, infoLen);
            }
        } catch (Exception e) {
            errorlog("底层库出错,取证书信息出错！", e);
            debuglog("底层库出错,取证书信息出错！", e);
            throw new GetCertInfoException("底层库出错,取证书信息出错！");
        }
        if (execflag != 0) {
            errorlog("取证书信息出错！");
            debuglog("取证书信息出错！");
            throw new GetCertInfoException("取证书信息出错！");
        }

        // The signature is decoded only after the certificate lookup succeeds, so a bad
        // certificate is reported before a malformed Base64 signature.
        byte[] beSignBuf = base64Util.BJS_DecodeBase64(beSignedBlob);

        try {
            // hashAlgorithmType serves both as the digest type above and as the algorithm argument
            // here, the same pairing BJK_RsaSign uses when signing.
            execflag = apiengine.BCA_RsaVerifySign(hashAlgorithmType, hashData,
                    hashData.length, binfo, infoLen[0], beSignBuf,
                    beSignBuf.length);
        } catch (Exception e) {
            errorlog("底层库出错,RSA验签名出错！", e);
            debuglog("底层库出错,RSA验签名出错！", e);
            throw new VerifySignDataException("底层库出错,RSA验签名出错！");
        }
        if (execflag != 0) {
            // This is the only verify path that writes the engine's return code to the error log.
            // The debug log and the boolean result omit it.
            errorlog("RSA验签名出错！" + ",错误码 == " + execflag);
            debuglog("RSA验签名出错！");
            return false;
        }
        return succ;
    }

}
