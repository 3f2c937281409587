package cn.org.bjca.exception;

public class ValidateCertException extends Exception {

	public ValidateCertException() {
		super();
	}

	public ValidateCertException(String msg) {
		super(msg);
	}

	public ValidateCertException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
