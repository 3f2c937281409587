/*
 * Checked exception with a message, declared by private-key decryption.
 */
package cn.org.bjca.exception;

public class RsaDecryptException extends Exception {

	public RsaDecryptException(String msg) {
		super(msg);
	}
}
