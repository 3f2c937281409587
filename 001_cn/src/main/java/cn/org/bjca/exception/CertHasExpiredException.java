package cn.org.bjca.exception;

public class CertHasExpiredException extends Exception {

	public CertHasExpiredException() {
		super();
	}

	public CertHasExpiredException(String msg) {
		super(msg);
	}

	public CertHasExpiredException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
