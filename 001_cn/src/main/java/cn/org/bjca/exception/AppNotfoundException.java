package cn.org.bjca.exception;

public class AppNotfoundException extends Exception {

	public AppNotfoundException() {
		super();
	}

	public AppNotfoundException(String msg) {
		super(msg);
	}

	public AppNotfoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
