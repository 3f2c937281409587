/*
 * Checked exception that keeps both a message and its underlying cause.
 */
package cn.org.bjca.exception;

public class DecryptDataException extends Exception {

	public DecryptDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
