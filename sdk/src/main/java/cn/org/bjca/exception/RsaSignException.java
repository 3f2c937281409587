/*
 * Checked exception with a message, declared by the signing calls.
 */
package cn.org.bjca.exception;

public class RsaSignException extends Exception {

	public RsaSignException(String msg) {
		super(msg);
	}
}
