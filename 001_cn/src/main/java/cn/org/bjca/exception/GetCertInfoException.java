package cn.org.bjca.exception;

public class GetCertInfoException extends Exception {

	public GetCertInfoException() {
		super();
	}

	public GetCertInfoException(String msg) {
		super(msg);
	}

	public GetCertInfoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
