/*
 * Checked exception from a message or a message with cause; getP7SignDataInfo wraps failures in
 * it.
 */
package cn.org.bjca.exception;

public class Pkcs7DecodeException extends Exception {

	public Pkcs7DecodeException(String msg) {
		super(msg);
	}

	public Pkcs7DecodeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
