package cn.org.bjca.exception;

public class CertRevokedException extends Exception {

	public CertRevokedException() {
		super();
	}

	public CertRevokedException(String msg) {
		super(msg);
	}

	public CertRevokedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
