package cn.org.bjca.exception;

public class DecryptDataException extends Exception {

	public DecryptDataException() {
		super();
	}

	public DecryptDataException(String msg) {
		super(msg);
	}

	public DecryptDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
