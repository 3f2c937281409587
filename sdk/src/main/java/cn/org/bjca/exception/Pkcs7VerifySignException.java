/*
 * Checked exception that can be built from a message or from a message and cause.
 */
package cn.org.bjca.exception;

public class Pkcs7VerifySignException extends Exception {

	public Pkcs7VerifySignException(String msg) {
		super(msg);
	}

	public Pkcs7VerifySignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
