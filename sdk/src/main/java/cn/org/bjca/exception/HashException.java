/*
 * Checked exception built from a message alone or with a cause.
 */
package cn.org.bjca.exception;

public class HashException extends Exception {

	public HashException(String msg) {
		super(msg);
	}

	public HashException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
