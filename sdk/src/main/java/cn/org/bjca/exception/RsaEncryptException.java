/*
 * Checked exception with a message, declared by public-key encryption.
 */
package cn.org.bjca.exception;

public class RsaEncryptException extends Exception {

	public RsaEncryptException(String msg) {
		super(msg);
	}
}
