/*
 * Checked exception with a message, declared by certificate validation.
 */
package cn.org.bjca.exception;

public class ValidateCertException extends Exception {

	public ValidateCertException(String msg) {
		super(msg);
	}
}
