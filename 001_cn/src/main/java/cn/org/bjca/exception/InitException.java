package cn.org.bjca.exception;

public class InitException extends Exception {

	public InitException() {
		super();
	}

	public InitException(String msg) {
		super(msg);
	}

	public InitException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
