/*
 * Checked exception built from a message alone or with a cause.
 */
package cn.org.bjca.exception;

public class TsException extends Exception {

	public TsException(String msg) {
		super(msg);
	}

	public TsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
