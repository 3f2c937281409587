package cn.org.bjca.exception;

public class Base64Exception extends Exception {

	public Base64Exception() {
		super();
	}

	public Base64Exception(String msg) {
		super(msg);
	}

	public Base64Exception(String msg, Throwable cause) {
		super(msg, cause);
	}
}
