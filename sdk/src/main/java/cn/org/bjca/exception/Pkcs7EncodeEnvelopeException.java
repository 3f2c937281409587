/*
 * Checked exception holding a message, declared by encodeP7EnvelopedData.
 */
package cn.org.bjca.exception;

public class Pkcs7EncodeEnvelopeException extends Exception {

	public Pkcs7EncodeEnvelopeException(String msg) {
		super(msg);
	}
}
