package cn.org.bjca.exception;

public class Pkcs7DecodeEnvelopeException extends Exception {

	public Pkcs7DecodeEnvelopeException() {
		super();
	}

	public Pkcs7DecodeEnvelopeException(String msg) {
		super(msg);
	}

	public Pkcs7DecodeEnvelopeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
