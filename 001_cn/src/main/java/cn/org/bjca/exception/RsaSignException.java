package cn.org.bjca.exception;

public class RsaSignException extends Exception {

	public RsaSignException() {
		super();
	}

	public RsaSignException(String msg) {
		super(msg);
	}

	public RsaSignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
