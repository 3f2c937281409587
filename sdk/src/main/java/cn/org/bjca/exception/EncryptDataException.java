/*
 * Checked exception built from a message plus the cause it wraps.
 */
package cn.org.bjca.exception;

public class EncryptDataException extends Exception {

	public EncryptDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
