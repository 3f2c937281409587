package cn.org.bjca.exception;

public class CertInvalidException extends Exception {

	public CertInvalidException() {
		super();
	}

	public CertInvalidException(String msg) {
		super(msg);
	}

	public CertInvalidException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
