/*
 * Produces and checks enveloping XML signatures as plain strings. To sign, it strips any XML
 * declaration, may normalize the input through JDOM, wraps it in an Object element, hashes that
 * into a SignedInfo block, signs the block with RsaUtil and concatenates SignedInfo,
 * SignatureValue, the engine's certificate and the Object into one Signature document. To verify,
 * it parses that document, recomputes the Object digest, compares it with DigestValue and checks
 * SignatureValue against the reserialized SignedInfo using the embedded certificate. Both paths
 * depend on byte-exact text, so the serializers and zryTrans must rebuild markup in exactly the
 * form the signer wrote.
 */
package cn.org.bjca.java.utils;

import bjca.org.jdom.Document;
import bjca.org.jdom.Element;
import bjca.org.jdom.JDOMException;
import bjca.org.jdom.input.SAXBuilder;
import bjca.org.jdom.output.Format;
import bjca.org.jdom.output.XMLOutputter;

import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.java.security.SecurityEngine;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.jce.interfaces.P11Interface;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSignUtil extends SuperUtil {

	/**
	 * DOM parser used only by the _old methods; it stays null when the constructor cannot build
	 * it, and those methods then fail on parse.
	 */
	DocumentBuilder db = null;

	public XMLSignUtil(String appName) {
		super(appName);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs, as getDocumentFromString
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A parser configuration error does not abort construction; it is only logged, and db
			// remains null.
			errorlog("Exception in creating the DOM parser, xml signature", e);
		}
	}

	/**
	 * Builds the SignedInfo block for one digest, with fixed algorithm URIs and a Reference to the
	 * Object id. Every element gets an explicit end tag and no whitespace. Verification rebuilds
	 * this text from the parsed element through getXMLTextByElement and zryTrans, which expand
	 * self-closing tags into end-tag pairs, and the signature covers these exact characters. Any
	 * change to spacing or quoting here changes the signed bytes.
	 */
	private String CreateSignStr(String digVal) {
		String outstr = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
		outstr += "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\">"
				+ "</CanonicalizationMethod>";
		outstr += "<SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\">"
				+ "</SignatureMethod>";
		outstr += "<Reference URI=\"#TheFirstObjcet\">";
		outstr += "<Transforms>"
				+ "<Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\">"
				+ "</Transform>" + "</Transforms>";
		outstr += "<DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod>";
		outstr += "<DigestValue>";
		outstr += digVal;
		outstr += "</DigestValue>";
		outstr += "</Reference>";
		outstr += "</SignedInfo>";
		return outstr;
	}

	/**
	 * xml signature
	 */
	public String BJX_SignedDataXML_Sign(SecurityEngine safeEng,String xmlsrc,long signMethod,
			int m_Iinitmodel,byte[] m_signPfx,String m_keyType,String m_container,RSAPrivateCrtKeyParameters privateCrtKey,PrivateKey privateKey,
			P11Interface p11Impl,byte[] privateKeyByte,byte[] purePrivateKey)
			throws XmlSignException {
		// Returns the whole Signature document as text. Any failure, including a missing
		// certificate or a null Base64 result, is logged and rethrown as XmlSignException carrying
		// only a message.
		String retResult = null;
		String start=null;
		String end=null;
		HashUtil hashUtil = new HashUtil(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		try {

			/***************** hash signature text *******************/
		
		    start="<?xml version=\"1.0\" encoding=\"GB18030\"?>\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">";
		    // The Object start tag written into the output has no xmlns and inherits the namespace
		    // from Signature, while the digest below covers a tag that carries xmlns; the verifier
		    // adds that attribute back before hashing.
		    end="<Object id=\"TheFirstObjcet\">";
			
			// Drops a leading declaration. For "<?xml version=\"1.0\"?>\n<a/>" the first cut keeps
			// ">\n<a/>" and the next line cuts to the first '<', leaving "<a/>".
			String org_xml=xmlsrc.trim().startsWith("<?")?xmlsrc.substring(xmlsrc.indexOf(">")):xmlsrc;
			org_xml=org_xml.substring(org_xml.indexOf("<"));
			String xmlStr=org_xml;
			
			// Input that does not mention the signature namespace is parsed and reserialized with
			// JDOM's default format plus zryTrans, so the normalized form is what gets signed and
			// embedded. Input that does mention it is kept verbatim. A parse error here ends in
			// XmlSignException.
			if(org_xml.indexOf("http://www.w3.org/2000/09/xmldsig#")==-1){
				 Document node_tmp = getDocumentFromString(org_xml.getBytes("UTF-8"));
				 xmlStr = getXMLTextByElement_noFormat(node_tmp.getRootElement());
				 debuglog("Formate the xml content before signature ,formate result == ");
				 debuglog(xmlStr);
			}
			
		    
			String digxml = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ xmlStr + "</Object>";
			// The digest covers these bytes in the platform default charset, and the verifier
			// encodes its rebuilt Object the same way, so for non-ASCII content both sides need
			// the same default charset.
			byte[] tmpbyte = digxml.getBytes();
			
		
			byte[] hashedData = hashUtil.BJS_HashBytes(HashUtil
					.getHashAlgLong(applicationName), tmpbyte);
			String digval = base64Util.BJS_EncodeBase64(hashedData);
		 
			
			/***************** caculate signature *******************/
			String sInfo = CreateSignStr(digval);
			
		
			
			// The SignedInfo text is hashed with the same configured algorithm, and only that hash
			// goes to signHashedData; the key parameters are passed through unchanged.
			byte[] hashedContent = hashUtil.BJS_HashBytes(HashUtil
					.getHashAlgLong(applicationName), sInfo.getBytes());
			
			byte[] sValByte = rsaUtil.signHashedData(hashedContent,m_Iinitmodel,m_keyType,m_container,privateCrtKey,p11Impl,privateKeyByte);
			 
			String sVal = base64Util.BJS_EncodeBase64(sValByte);

			// Throwing here keeps the text "null" from being written into SignatureValue.
			if (sVal == null) {
				throw new Exception("Exception in signature by rsa,xml signature!");
			}
			
			/***************** package result *******************/

			String out = start;
			out += sInfo;
			out += "<SignatureValue>";
			out += sVal;
			out += "</SignatureValue>";

			// The certificate comes from the engine, not from the key parameters. It must already
			// be Base64 text, because verification Base64-decodes it from X509Certificate.
			String cert = safeEng.getSignCertString();
			if(cert== null){
				throw new Exception("Signature certificate is inexistence!");
			}
			
			out += "<KeyInfo>"
					+ "<X509Data>" + "<X509Certificate>";

			out += cert;

			out += "</X509Certificate>" + "</X509Data>" + "</KeyInfo>";
			
			// The Object is written last and ends with the final "</Object>". This lets the
			// verifier find the end of the content with lastIndexOf even when the content itself
			// holds Object elements.
			out += end;
			out += xmlStr;
			out += "</Object></Signature>";
			retResult = out;
		} catch (Exception e) {
			errorlog("Exception in signing the xml,xml signature!", e);
			debuglog("Exception in signing the xml,xml signature!");
			throw new XmlSignException("Exception in signature,xml signature!");
		}
		return retResult;
	}

	/**
	 * verify xmlsign
	 * 
	 * @param xmlSign
	 */
	public boolean BJX_SignedDataXML_Verify(String xmlSign,long signMethod)throws XmlVerifySignException {
		// Returns false when the digest or the RSA check does not match. Parse errors and other
		// exceptions become XmlVerifySignException.
		boolean exeResult = false;
		HashUtil hashUtil = new HashUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		try {
			// Encodes as GB18030, the encoding named in the declaration the signer writes.
			Document doc = getDocumentFromString(xmlSign.getBytes("GB18030"));
	
			Element rootElement = doc.getRootElement();
			// hash data
			Element nodeElement = SelectNode(rootElement,"Object");
	
			// Default JDOM serialization of the Object content, kept only when the raw input does
			// not mention the signature namespace.
			String objStr = getNodeText_noFormatContent(nodeElement);
			
			// Output of the signing method always carries the namespace on Signature, so for it
			// this branch takes the content verbatim. The 28 skipped characters are the length of
			// <Object id="TheFirstObjcet">.
			if(xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#")!=-1){
				int start=xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
				int end=xmlSign.lastIndexOf("</Object>");
				objStr =xmlSign.substring(start + 28, end);
				debuglog("Deal with original xml before verfying xmlSignValue,result == ");
				debuglog(objStr);
		    }
			
			// Rebuilds the same wrapper, with xmlns, that the signer hashed.
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ objStr + "</Object>";
			byte[] tmpbyte = objStr.getBytes();
			byte[] hashedData = hashUtil.BJS_HashBytes(HashUtil
					.getHashAlgLong(applicationName), tmpbyte);
			String digval = base64Util.BJS_EncodeBase64(hashedData);
			Element node_tmp = SelectNode(rootElement,
					"SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText(node_tmp);
			
		
			// The Base64 digests are compared ignoring case; a mismatch returns false rather than
			// throwing.
			if (digval.compareToIgnoreCase(srcDigVal) != 0) {	
				debuglog("hash error.new hash is " + digval);
				debuglog("old hash is " + srcDigVal);
				return exeResult;
			}
			//verify signature value
			node_tmp = SelectNode(rootElement, "SignedInfo");
			// Compact serialization plus zryTrans has to reproduce the text that CreateSignStr
			// built, because the RSA check runs over these characters.
			String signStr = getXMLTextByElement(node_tmp);
			node_tmp = SelectNode(rootElement,
					"KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText(node_tmp);
			node_tmp = SelectNode(rootElement, "SignatureValue");
			String signCode = getNodeText(node_tmp);
			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);
		
			
			exeResult = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(), signatureByte, certbuf, signMethod);
			return exeResult;
		} catch (Exception e) {
			errorlog("Exception in verfying the signature of xml,xml signature!",
					e);
			debuglog("Exception in verfying the signature of xml,xml signature!");
			throw new XmlVerifySignException("Exception in verfying the signature of xml,xml signature!");
		}
	}

	/**
	 * Older verification over a W3C DOM. It uses the fixed hash algorithm 1L for both the digest
	 * and the signature and decodes the input as GBK. Any failure, including a null db, yields
	 * false instead of an exception.
	 */
	public boolean signedDataXML_Verify_old(String XmlSign) {
		boolean exeResult = false;
		try {
			HashUtil hashutil = new HashUtil(applicationName);
			RsaUtil rsaUtil = new RsaUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);

			ByteArrayInputStream bips = new ByteArrayInputStream(XmlSign
					.getBytes("GBK"));
			org.w3c.dom.Document doc = db.parse(bips);

			// hash data
			Node node_tmp = selectNode_old(doc, "Signature/Object");
			// The digest input is cut from the raw string between the Object start tag and the
			// last end tag, not taken from the parsed node.
			String objStr = getOriginalData_old(XmlSign);
			objStr = "<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
					+ objStr + "</Object>";
			byte[] hashedData = hashutil.BJS_HashBytes(1L, objStr.getBytes());
			String digval = base64Util.BJS_EncodeBase64(hashedData);
			if (digval == null) {
				errorlog("Exception in verifying xml signature of hash operation, old interface");
				debuglog("Exception in verifying xml signature of hash operation, old interface");
				return false;
			}

			node_tmp = selectNode_old(doc,
					"Signature/SignedInfo/Reference/DigestValue");
			String srcDigVal = getNodeText_old(node_tmp);
			if (digval.compareToIgnoreCase(srcDigVal) != 0) {
				debuglog("hash error.new hash is " + digval);
				debuglog("old hash is " + srcDigVal);
				debuglog("xml is " + objStr);
				System.out.println("hash error.new hash is " + digval);
				System.out.println("old hash is " + srcDigVal);
				System.out.println("xml is " + objStr);
				return false;
			}

			// verify signature value
			node_tmp = selectNode_old(doc, "Signature/SignedInfo");
			String signStr = getXMLText_old(node_tmp);
			node_tmp = selectNode_old(doc,
					"Signature/KeyInfo/X509Data/X509Certificate");
			String certStr = getNodeText_old(node_tmp);
			node_tmp = selectNode_old(doc, "Signature/SignatureValue");
			String signCode = getNodeText_old(node_tmp);
			byte[] certbuf = base64Util.BJS_DecodeBase64(certStr);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signCode);

			exeResult = rsaUtil.BJK_RsaVerifyNoHash(signStr.getBytes(),
					signatureByte, certbuf, 1L);

			return exeResult;
		} catch (Exception e) {
			errorlog("Exception in verifying xml signature, old interface", e);
			debuglog("Exception in verifying xml signature, old interface");
			return false;
		}
	}

	/**
	 * Returns an element's inner text via a Transformer. The first '>' ends the declaration the
	 * Transformer writes, the second ends the element's start tag, and the last '<' begins its end
	 * tag; for "<?xml ...?><DigestValue>abc</DigestValue>" this yields "abc".
	 */
	private String getNodeText_old(Node objnode) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();

			t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING,
					"GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));
		} catch (Exception e) {
			errorlog(
					"Exception in return character string without endpoint node , xml signature",
					e);
			debuglog("Exception in return character string without endpoint node , xml signature");
		}
		String ret = baops.toString();

		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		ind = ret.indexOf('>');

		int end = ret.lastIndexOf('<');
		ret = ret.substring(ind + 1, end);

		return zryTrans(ret);
	}

	/**
	 * Returns the element's full markup without the declaration: substring(ind) keeps the
	 * declaration's closing '>', and the second cut moves to the element's first '<'.
	 */
	private String getXMLText_old(Node objnode) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream(10240);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();

			t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING,
					"GB2312");
			t.transform(new DOMSource(objnode), new StreamResult(baops));
		} catch (Exception e) {
			errorlog("Exception in getXMLText_old XMLSignUtil", e);
			debuglog("Exception in getXMLText_old XMLSignUtil");
		}
		String ret = baops.toString();
		int ind = (ret).indexOf('>');

		ret = ret.substring(ind);
		ind = ret.indexOf('<');

		ret = ret.substring(ind);

		return zryTrans(ret);
	}

	/**
	 * Skips the 28 characters of <Object id="TheFirstObjcet"> and stops at the last "</Object>".
	 * If the start tag is absent, indexOf gives -1 and the cut starts at index 27.
	 */
	private String getOriginalData_old(String ori) {
		int beginIndex = ori.indexOf("<Object id=\"TheFirstObjcet\">");
		int endIndex = ori.lastIndexOf("</Object>");

		return ori.substring(beginIndex + 28, endIndex);
	}

	/**
	 * Walks a slash-separated path of child names, taking at each step the first child whose node
	 * name matches ignoring case. Returns null as soon as a step finds no match.
	 */
	private Node selectNode_old(Node parentNode, String xpath) {
		String[] nodepath = xpath.split("/");
		Node tmpNode = parentNode;
		for (int i = 0; i < nodepath.length; i++) {
			NodeList nlist = tmpNode.getChildNodes();
			int j;
			for (j = 0; j < nlist.getLength(); j++) {
				if ((nlist.item(j)).getNodeName().compareToIgnoreCase(
						nodepath[i]) == 0) {
					tmpNode = nlist.item(j);
					break;
				}
			}
			if (j == nlist.getLength())
				return null;
		}
		return tmpNode;
	}

	/**
	 * JDOM form of selectNode_old, over element children only. The path is relative to the given
	 * element, so callers pass paths below the Signature root, such as
	 * "SignedInfo/Reference/DigestValue".
	 */
	private Element SelectNode(Element parentNode, String xpath) {
		String[] nodepath = xpath.split("/");
		Element tmpNode = parentNode;
		for (int i = 0; i < nodepath.length; i++) {
			List nlist = tmpNode.getChildren();
			int j;
			for (j = 0; j < nlist.size(); j++) {
				if (((Element) nlist.get(j)).getName().compareToIgnoreCase(
						nodepath[i]) == 0) {
					tmpNode = (Element) nlist.get(j);
					break;
				}
			}
			if (j == nlist.size())
				return null;
		}
		return tmpNode;
	}

	/**
	 * Inner text in compact format, which trims whitespace, cut after the first '>' and before the
	 * last '<'. For example, "<SignatureValue>QUJD</SignatureValue>" gives "QUJD".
	 */
	private String getNodeText(Element objnode) {
		String ret = "";
		try {
			Format format = Format.getCompactFormat();
			XMLOutputter xmlOutputter = new XMLOutputter(format);
			ret = xmlOutputter.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getNodeText ", e);
			debuglog("Exception in getNodeText");
		}
		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		ret = ret.substring(0, end);

		return zryTrans(ret);
	}
	
	/**
	 * Same cut as getNodeText, but the default format keeps whitespace inside the content as
	 * parsed.
	 */
	private String getNodeText_noFormatContent(Element objnode) {
		String ret = "";
		try {
			XMLOutputter xmlOutputter = new XMLOutputter();
			ret = xmlOutputter.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getNodeText_noFormatContent XMLSignUtil", e);
			debuglog("Exception in getNodeText_noFormatContent XMLSignUtil");
		}
		int ind = ret.indexOf('>');
		ret = ret.substring(ind + 1);
		int end = ret.lastIndexOf('<');
		ret = ret.substring(0, end);

		return zryTrans(ret);
	}
	

	/**
	 * Whole element markup in compact format after zryTrans; used for SignedInfo, whose signed
	 * text must come back character for character.
	 */
	private String getXMLTextByElement(Element objnode) {
		String ret = "";
		try {
			Format format = Format.getCompactFormat();
			XMLOutputter xmlOutputter = new XMLOutputter(format);
			ret = xmlOutputter.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getXMLTextByElement XMLSignUtil", e);
			debuglog("Exception in getXMLTextByElement XMLSignUtil");
		}
		return zryTrans(ret);
	}
	
	/**
	 * Whole element markup in the default format; signing uses it to normalize input.
	 */
	private String getXMLTextByElement_noFormat(Element objnode) {
		String ret = "";
		try {
			XMLOutputter xmlOutputter = new XMLOutputter();
			ret = xmlOutputter.outputString(objnode);
		} catch (Exception e) {
			errorlog("Exception in getXMLTextByElement_noFormat XMLSignUtil", e);
			debuglog("Exception in getXMLTextByElement_noFormat XMLSignUtil");
		}
		return zryTrans(ret);
	}
	

	/**
	 * A null element makes this throw NullPointerException, which the callers do not catch.
	 */
	private String getAttributeText(Element objnode, String attName) {
		return objnode.getAttributeValue(attName);
	}

	// expands self-closing tags into start/end pairs and removes spaces before '>'
	private String zryTrans(String srcstr) {
		// Example: "<a b=\"1\"/>" has a space before "/>", so nodestr is "a" and the tag becomes
		// "<a b=\"1\"></a>"; for "<c/>" the name runs up to "/>". Each replaceFirst removes the
		// first remaining "/>". Searching resumes at the same offset because every earlier
		// occurrence has already been replaced. The loop ends when indexOf returns -1 or 0.
		String tmpstr = srcstr;
		String nodestr = "";
		int startlen = 0;
		int endlen = 0;
		int spacelen = 0;
		endlen = 0;
		while (true) {
			endlen = tmpstr.indexOf("/>", endlen);
			if (endlen < 1)
				break;
			startlen = tmpstr.lastIndexOf('<', endlen);
			spacelen = tmpstr.indexOf(' ', startlen);
			if ((spacelen < endlen) && (spacelen > 0))
				nodestr = tmpstr.substring(startlen + 1, spacelen);
			else
				nodestr = tmpstr.substring(startlen + 1, endlen);

			tmpstr = tmpstr.replaceFirst("/>", "></" + nodestr + ">");
		}
		// Each pass removes one space before every '>', so three passes clear up to three spaces;
		// "<a ></a>" from "<a />" becomes "<a></a>".
		tmpstr = tmpstr.replaceAll(" >", ">");
		tmpstr = tmpstr.replaceAll(" >", ">");
		tmpstr = tmpstr.replaceAll(" >", ">");

		return tmpstr;
	}

	/**
	 * Extracts one part of a signature document by type, 1 through 6; any other value returns
	 * null. Only IOException is wrapped in GetXMLSignInfoException, and JDOMException passes
	 * through.
	 */
	public String BJX_getXMLSignatureInfo(String xmlSign, int type)
			throws GetXMLSignInfoException, JDOMException {
		try {
			String ret = "";

			Document doc = getDocumentFromString(xmlSign.getBytes("GB18030"));

			Element rootElement = doc.getRootElement();

			switch (type) {
            //xml原文
			case 1: {
				// Uses the same raw cut as the verifier, so type 1 returns the content exactly as
				// it was signed.
				if(xmlSign.indexOf("http://www.w3.org/2000/09/xmldsig#")!=-1){
					int start=xmlSign.indexOf("<Object id=\"TheFirstObjcet\">");
					int end=xmlSign.lastIndexOf("</Object>");
					ret =xmlSign.substring(start + 28, end);
				}else{
					 Element node_obj = SelectNode(rootElement, "Object");
					 ret = getNodeText(node_obj);
					 debuglog("Get XMLSignature infomation, original text == ");
					 debuglog(ret);
				}
				break;
			}
			//xml原文摘要值
			case 2: {
				Element node_obj = SelectNode(rootElement,
						"SignedInfo/Reference/DigestValue");
				ret = getNodeText(node_obj);
				break;
			}
			//xml签名结果
			case 3: {
				Element node_obj = SelectNode(rootElement, "SignatureValue");
				ret = getNodeText(node_obj);
				break;
			}
			//xml签名证书
			case 4: {
				Element node_obj = SelectNode(rootElement,
						"KeyInfo/X509Data/X509Certificate");
				ret = getNodeText(node_obj);
				break;
			}
			//xml原文摘要算法
			case 5: {
				Element node_obj = SelectNode(rootElement,
						"SignedInfo/Reference/DigestMethod");
				ret = getAttributeText(node_obj, "Algorithm");
				break;

			}
			//签名算法
			case 6: {
				Element node_obj = SelectNode(rootElement,
						"SignedInfo/SignatureMethod");
				ret = getAttributeText(node_obj, "Algorithm");
				break;
			}
			//默认
			default: {
				ret = null;
				break;
			}
			}
			return ret;
		} catch (IOException e) {
			errorlog("IOException in get xml signature infomation!", e);
			debuglog("IOException in get xml signature infomation!");
			throw new GetXMLSignInfoException("IOException in get xml signature infomation!");
		}
	}

	// 根据内存XML字符串生成Document对象
	public Document getDocumentFromString(byte[] xml) throws JDOMException,
			IOException {

		// Names the Xerces SAX parser by class, so that parser must be on the classpath.
		ByteArrayInputStream bips = new ByteArrayInputStream(xml);
		SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(bips);
	}

	// 根据内存XML字符串生成Document对象
	public org.w3c.dom.Document getDocumentFromString_old(byte[] xml)
			throws SAXException, IOException {

		// Uses the shared db parser; throws NullPointerException if the constructor could not
		// build it.
		ByteArrayInputStream bips = new ByteArrayInputStream(xml);

		org.w3c.dom.Document doc = db.parse(bips);
		return doc;
	}
	
	
	/**
	 * Serializes the whole document, declaration included; any failure is rethrown as a plain
	 * Exception carrying the original message.
	 */
	public static String jDomToXmlStr(Document icDoc)throws Exception{
		
		StringWriter lcOut=new StringWriter();
		try{
			 XMLOutputter lcOutputter=new XMLOutputter();
			
			lcOutputter.output(icDoc,lcOut);
			return(lcOut.toString());
		}catch(Exception e){
			throw new Exception("JDom convert to XML string fail"+e.getMessage());
		}
	}
	
	public static String jDomToXmlStr_noHead(Document icDoc)throws Exception{
        
		StringWriter lcOut=new StringWriter();
		try{
			XMLOutputter lcOutputter=new XMLOutputter();
			lcOutputter.output(icDoc,lcOut);
			String originalData=lcOut.toString();
			// Drops the declaration with the same two cuts as signing: from the first '>', then to
			// the next '<'.
			originalData=originalData.substring(originalData.indexOf(">"));
			originalData=originalData.substring(originalData.indexOf("<"));
			return originalData;
		}catch(Exception e){
			throw new Exception("JDom convert to XML string fail"+e.getMessage());
		}
	}

	/**
	 * Round trip through the "purejava" engine: signs a sample document, verifies it and prints
	 * each of the six info types.
	 */
	public static void main(String[] arg) {
		try {
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance("purejava");
			String signData2 = sed.signDataXML("<sss><a>\u65fb\u73fa\u73a5\u5f22\u52bc\u749f\u7424\u8d5f\u5586\u5803\u7fc0\u74a0\u7526\u8653\u794e\u97e1\u8283\u6fdb\u6607</a>");
			System.out.println(signData2);
			boolean isSuccess = sed.verifySignedDataXML(signData2);
			
			System.out.println(isSuccess);
				for(int i=1;i<7;i++){
					System.out.println(sed.getXMLSignatureInfo(signData2, i));
				}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
