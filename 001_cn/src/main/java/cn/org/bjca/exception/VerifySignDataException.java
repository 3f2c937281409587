package cn.org.bjca.exception;

public class VerifySignDataException extends Exception {

	public VerifySignDataException() {
		super();
	}

	public VerifySignDataException(String msg) {
		super(msg);
	}

	public VerifySignDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
