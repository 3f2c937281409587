/*
 * Checked exception with a single message constructor, declared by PKCS7 signing.
 */
package cn.org.bjca.exception;

public class Pkcs7SignException extends Exception {

	public Pkcs7SignException(String msg) {
		super(msg);
	}

	public Pkcs7SignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
