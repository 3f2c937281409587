/*
 * Pulls fields out of a DER-encoded PKCS#7 SignedData message by walking its ASN.1 tree by fixed
 * positions: the ContentInfo, then the tagged SignedData body, then its embedded content,
 * certificates and first SignerInfo. getAttributeSignValueAndCert does the full walk and returns a
 * six-slot byte array. getAttrsFromP7 builds on it, re-parsing slot 2 to turn the contentType,
 * signingTime and messageDigest attributes into strings. checkIsAttr repeats the same walk only as
 * far as the signed attributes, to report whether they exist along with the embedded content. No
 * state is shared between calls, and a node of an unexpected type raises ClassCastException rather
 * than giving a null result.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.bjca.asn1.ASN1EncodableVector;
import org.bjca.asn1.DERConstructedSequence;
import org.bjca.asn1.DERConstructedSet;
import org.bjca.asn1.DERInputStream;
import org.bjca.asn1.DERObjectIdentifier;
import org.bjca.asn1.DEROctetString;
import org.bjca.asn1.DERSet;
import org.bjca.asn1.DERTaggedObject;
import org.bjca.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.CMSAttributes;

/**
 * PKCS7字段解析工具类
 * 提供签名原文，签名值，签名证书，签名属性，摘要属性，签名时间戳的获取
 * 以及base64编码的签名属性摘要的获取
 */
public class GetP7InfoUtil {
    /**
     * 验证签名是否带有签名属性
     * returnObjs[0]：是否带有签名属性标志 returnObjs[1]：签名中的原文
     *
     * @param p7sign 签名结果
     * @return 是否带有签名属性标志及签名原文
     */
    public static Object[] checkIsAttr(byte[] p7sign) throws Exception {
        // Only slot 2 is ever filled, holding the re-encoded signed attributes; whether it ends up
        // non-null decides the returned flag.
        byte[][] rets = new byte[6][];
        Object[] returnObjs = new Object[2];

        DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(p7sign));
        if (derInputStream == null) {
            throw new Exception("get DERInputStream is null");
        }
        // The message must start with a ContentInfo SEQUENCE whose second element is the
        // [0]-tagged SignedData; any other shape makes the casts below throw ClassCastException.
        DERConstructedSequence whole = (DERConstructedSequence) derInputStream.readObject();
        if (whole == null) {
            throw new Exception("get DERConstructedSequence is null");
        }
        DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
        if (tagObj == null) {
            throw new Exception("get DERTaggedObject is null");
        }
        DERConstructedSequence body = (DERConstructedSequence) tagObj.getObject();
        if (body == null) {
            throw new Exception("get DERConstructedSequence is null");
        }
        // The third element of SignedData is the encapsulated content; it has a second, tagged
        // element only when the content is attached, so for a detached signature returnObjs[1]
        // stays null.
        DERConstructedSequence contextObj = (DERConstructedSequence) body.getObjectAt(2);
        if (contextObj != null && contextObj.size() >= 2) {
            DERTaggedObject cxtDerTaggedObject = (DERTaggedObject) contextObj.getObjectAt(1);
            DEROctetString derOctetString = (DEROctetString) cxtDerTaggedObject.getObject();
            returnObjs[1] = derOctetString.getOctets();
        }

        // Signer infos are taken from the fifth element of the body, and only the first signer is
        // examined.
        DERConstructedSet signerinfos = (DERConstructedSet) body.getObjectAt(4);
        if (signerinfos == null) {
            throw new Exception("get signerinfos is null");
        }
        DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos.getObjectAt(0);
        if (signerinfo == null) {
            throw new Exception("get signerinfo is null");
        }

        // Index 3 of a SignerInfo holds the signed attributes when present; otherwise it is the
        // signature algorithm SEQUENCE, which matches neither branch and leaves the flag false.
        Object object = signerinfo.getObjectAt(3);
        if (object instanceof DERTaggedObject) {
            DERTaggedObject taggedAttrs = (DERTaggedObject) object;
            DERConstructedSequence derSequence2 = (DERConstructedSequence) taggedAttrs.getObject();
            if (derSequence2 != null) {
                ASN1EncodableVector attributeVector = new ASN1EncodableVector();
                for (int i = 0; i < derSequence2.size(); i++) {
                    attributeVector.add(derSequence2.getObjectAt(i));
                }
                // The implicitly tagged attributes are rebuilt as a universal SET in DER form,
                // which is the byte string a CMS signature over signed attributes covers.
                DERSet derRSet = new DERSet(attributeVector);
                rets[2] = derRSet.getDEREncoded();
            }
        } else if (object instanceof DERConstructedSet) {
            DERConstructedSet attrSet = (DERConstructedSet) object;
            rets[2] = attrSet.getEncoded();
        }

        if (rets[2] != null) {
            returnObjs[0] = true;
        } else {
            returnObjs[0] = false;
        }

        return returnObjs;
    }

    /**
     * PKCS#7消息的签名属性信息解析 其中
     * attrsStrings[0] attrsStrings[1] attrsStrings[2]
     * attrsStrings[0]：内容类型信息
     * attrsStrings[1]：签名时间信息
     * attrsStrings[2]：签名原文摘要信息
     *
     * @param p7sign 签名值
     * @return String[] 签名属性信息
     */
    public static String[] getAttrsFromP7(byte[] p7sign) throws Exception {
        String[] attrsStrings = new String[3];
        // The full field walk is reused, and only slot 2, the DER SET of signed attributes, is
        // read here.
        byte[][] infos = getAttributeSignValueAndCert(p7sign);

        // A structure rejected by the parser, or a signer without signed attributes, yields an
        // array of three nulls instead of an exception.
        if (infos == null || infos.length < 3 || infos[2] == null) {
            return attrsStrings;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(infos[2]);
        if (byteArrayInputStream == null) {
            throw new Pkcs7DecodeException("construct ByteArrayInputStream is null");
        }
        DERInputStream derInputStream = new DERInputStream(byteArrayInputStream);
        if (derInputStream == null) {
            throw new Pkcs7DecodeException("construct DERInputStream is null");
        }
        // Each element of the set is an attribute SEQUENCE of an OID and a SET of values; only the
        // first value of each attribute is used.
        DERConstructedSet derSet = (DERConstructedSet) derInputStream.readObject();
        if (derSet == null) {
            throw new Pkcs7DecodeException("get DERConstructedSet is null");
        }

        for (int i = 0; i < derSet.getSize(); i++) {
            DERConstructedSequence attrSequence = (DERConstructedSequence) derSet.getObjectAt(i);
            DERObjectIdentifier derObjectIdentifier = (DERObjectIdentifier) attrSequence.getObjectAt(0);
            if (attrSequence != null) {
                DERConstructedSet attrSet = (DERConstructedSet) attrSequence.getObjectAt(1);
                // Attributes are matched by OID: any other attribute is skipped, a missing one
                // leaves its slot null, and a repeated one overwrites the earlier value.
                if (CMSAttributes.contentType.getId().equals(derObjectIdentifier.getId())) {
                    DERObjectIdentifier contentTypeIdentifier = (DERObjectIdentifier) attrSet.getObjectAt(0);
                    attrsStrings[0] = contentTypeIdentifier.toString();
                } else if (CMSAttributes.signingTime.getId().equals(derObjectIdentifier.getId())) {
                    DERUTCTime utcTime = (DERUTCTime) attrSet.getObjectAt(0);
                    // The time becomes a 14-digit year, month, day, hour, minute, second string;
                    // SimpleDateFormat renders it in the JVM default time zone, so the digits
                    // match the encoded UTC value only when that zone is UTC.
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    attrsStrings[1] = dateFormat.format(utcTime.getDate());
                } else if (CMSAttributes.messageDigest.getId().equals(derObjectIdentifier.getId())) {
                    DEROctetString derOctetString = (DEROctetString) attrSet.getObjectAt(0);
                    Base64Util base64Util = new Base64Util("");
                    attrsStrings[2] = base64Util.BJS_EncodeBase64(derOctetString.getOctets());
                }
            }
        }
        return attrsStrings;
    }

    /**
     * PKCS#7消息各个字段的信息解析 其中 rets[0] rets[1] rets[2]
     * rets[0]：签名证书 rets[1]：签名值 rets[2]：签名属性
     * rets[3]：签名属性中的摘要 rets[4]：签名中的原文 rets[5]：签名中的时间戳
     *
     * @param p7sign 签名值
     * @return byte[][] 签名属性，签名值，证书
     */
    public static byte[][] getAttributeSignValueAndCert(byte[] p7sign) throws Exception {
        // A slot whose element is absent stays null, while a null node on the main path makes the
        // method return null instead of a partial array.
        byte[][] rets = new byte[6][];

        DERInputStream derInputStream = new DERInputStream(new ByteArrayInputStream(p7sign));
        if (derInputStream == null) {
            return null;
        }
        DERConstructedSequence whole = (DERConstructedSequence) derInputStream.readObject();
        if (whole == null) {
            return null;
        }

        DERTaggedObject tagObj = (DERTaggedObject) whole.getObjectAt(1);
        if (tagObj == null) {
            return null;
        }
        DERConstructedSequence body = (DERConstructedSequence) tagObj.getObject();
        if (body == null) {
            return null;
        }
        // As in checkIsAttr, the embedded content is taken only when the encapsulated content
        // carries its second, tagged element.
        DERConstructedSequence contextObj = (DERConstructedSequence) body.getObjectAt(2);
        if (contextObj != null && contextObj.size() >= 2) {
            DERTaggedObject cxtDerTaggedObject = (DERTaggedObject) contextObj.getObjectAt(1);
            DEROctetString derOctetString = (DEROctetString) cxtDerTaggedObject.getObject();
            rets[4] = derOctetString.getOctets();
        }
        /*
         * 证书解析
         */
        DERTaggedObject certObj = (DERTaggedObject) body.getObjectAt(3);
        DERConstructedSequence dercertificates = (DERConstructedSequence) certObj
            .getObject();
        rets[0] = dercertificates.getEncoded();

        /*
         * 签名者信息解析
         */
        DERConstructedSet signerinfos = (DERConstructedSet) body.getObjectAt(4);
        if (signerinfos == null) {
            return null;
        }
        DERConstructedSequence signerinfo = (DERConstructedSequence) signerinfos.getObjectAt(0);
        if (signerinfo == null) {
            return null;
        }

        // The signature value is at index 4, or at 5 when authenticated attributes occupy index 3
        // instead of the signature algorithm; the unauthenticated attributes follow it. Without
        // it, rets[1] is left null.
        int attrShift = signerinfo.getObjectAt(3) instanceof DERConstructedSequence ? 0 : 1;
        if(signerinfo.size() >= 5 + attrShift) {
            DEROctetString signValue = (DEROctetString) signerinfo.getObjectAt(4 + attrShift);
            if (signValue == null) {
                return null;
            } else {
                rets[1] = signValue.getOctets();
            }
        }else{
            rets[1] = null;
        }

        Object object = signerinfo.getObjectAt(3);
        if (object instanceof DERTaggedObject) {
            DERTaggedObject taggedAttrs = (DERTaggedObject) object;
            DERConstructedSequence derSequence2 = (DERConstructedSequence) taggedAttrs.getObject();
            if (derSequence2 != null) {
                ASN1EncodableVector attributeVector = new ASN1EncodableVector();
                for (int i = 0; i < derSequence2.size(); i++) {
                    attributeVector.add(derSequence2.getObjectAt(i));
                }
                DERSet derRSet = new DERSet(attributeVector);
                // rets[2] gets the same DER SET re-encoding as in checkIsAttr, the bytes the
                // signature was computed over.
                rets[2] = derRSet.getDEREncoded();
                // The digest is the value of the messageDigest attribute, found by its OID.
                for (int i = 0; i < derSequence2.size(); i++) {
                    DERConstructedSequence attribute = (DERConstructedSequence) derSequence2.getObjectAt(i);
                    if (!CMSAttributes.messageDigest.getId().equals(((DERObjectIdentifier) attribute.getObjectAt(0)).getId())) continue;
                    DERConstructedSet derSet = (DERConstructedSet) attribute.getObjectAt(1);
                    DEROctetString derOctetString = (DEROctetString) derSet.getObjectAt(0);
                    rets[3] = derOctetString.getOctets();
                }
            }
        } else if (object instanceof DERConstructedSet) {
            // When the parser returns the attributes as a SET, its encoding is used as is, and the
            // digest is taken from the third attribute's first value without checking that
            // attribute's OID.
            DERConstructedSet attrSet = (DERConstructedSet) object;
            rets[2] = attrSet.getEncoded();
            DERConstructedSequence derSequence2 = (DERConstructedSequence) attrSet.getObjectAt(2);
            if (derSequence2 != null) {
                DERConstructedSet derSet = (DERConstructedSet) derSequence2.getObjectAt(1);
                DEROctetString derOctetString = (DEROctetString) derSet.getObjectAt(0);
                rets[3] = derOctetString.getOctets();
            }
        }

        //签名时间戳
        if(signerinfo.size()>=6 + attrShift) {
            // The element after the signature is read as the [1]-tagged unsigned attributes; its
            // content is treated as a single attribute, and the first element of that attribute's
            // value set, taken to be the timestamp token, is stored DER-encoded without checking
            // the OID.
            DERTaggedObject dt = (DERTaggedObject)signerinfo.getObjectAt(5 + attrShift);
            if(dt == null) {
                return null;
            }
            DERConstructedSequence unauthenticatedAttributeSequence = (DERConstructedSequence)dt.getObject();
            DERConstructedSet timeStampSet = (DERConstructedSet)unauthenticatedAttributeSequence.getObjectAt(1);
            DERConstructedSequence timeStampConstructedSequence = (DERConstructedSequence)timeStampSet.getObjectAt(0);
            rets[5] = timeStampConstructedSequence.getEncoded();
        }

        return rets;
    }
}
