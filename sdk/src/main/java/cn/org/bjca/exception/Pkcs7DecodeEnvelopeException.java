/*
 * Checked exception that carries only a message and no cause.
 */
package cn.org.bjca.exception;

public class Pkcs7DecodeEnvelopeException extends Exception {

	public Pkcs7DecodeEnvelopeException(String msg) {
		super(msg);
	}
}
