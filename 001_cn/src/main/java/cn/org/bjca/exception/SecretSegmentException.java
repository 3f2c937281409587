package cn.org.bjca.exception;

public class SecretSegmentException extends Exception {

	public SecretSegmentException() {
		super();
	}

	public SecretSegmentException(String msg) {
		super(msg);
	}

	public SecretSegmentException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
