/*
 * Checked exception with one message constructor; getXMLSignatureInfo declares it.
 */
package cn.org.bjca.exception;

public class GetXMLSignInfoException extends Exception {

	public GetXMLSignInfoException(String msg) {
		super(msg);
	}
}
