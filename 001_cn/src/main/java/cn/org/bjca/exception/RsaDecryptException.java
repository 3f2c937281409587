package cn.org.bjca.exception;

public class RsaDecryptException extends Exception {

	public RsaDecryptException() {
		super();
	}

	public RsaDecryptException(String msg) {
		super(msg);
	}

	public RsaDecryptException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
