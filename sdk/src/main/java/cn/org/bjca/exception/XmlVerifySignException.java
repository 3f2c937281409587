/*
 * Checked exception with a message, declared by verifySignedDataXML.
 */
package cn.org.bjca.exception;

public class XmlVerifySignException extends Exception {

	public XmlVerifySignException(String msg) {
		super(msg);
	}
}
