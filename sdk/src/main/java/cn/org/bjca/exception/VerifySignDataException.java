/*
 * Checked exception with a message; verifySignedData throws it after a logged SM2 or RSA error.
 */
package cn.org.bjca.exception;

public class VerifySignDataException extends Exception {

	public VerifySignDataException(String msg) {
		super(msg);
	}
}
