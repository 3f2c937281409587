package cn.org.bjca.exception;

public class RsaVerifySignException extends Exception {

	public RsaVerifySignException() {
		super();
	}

	public RsaVerifySignException(String msg) {
		super(msg);
	}

	public RsaVerifySignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
