package cn.org.bjca.exception;

public class RsaEncryptException extends Exception {

	public RsaEncryptException() {
		super();
	}

	public RsaEncryptException(String msg) {
		super(msg);
	}

	public RsaEncryptException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
