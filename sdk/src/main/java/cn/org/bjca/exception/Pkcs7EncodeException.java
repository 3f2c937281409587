/*
 * Checked exception carrying a message, declared by the sign-and-envelope call.
 */
package cn.org.bjca.exception;

public class Pkcs7EncodeException extends Exception {

	public Pkcs7EncodeException(String msg) {
		super(msg);
	}
}
