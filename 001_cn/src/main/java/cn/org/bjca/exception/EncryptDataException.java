package cn.org.bjca.exception;

public class EncryptDataException extends Exception {

	public EncryptDataException() {
		super();
	}

	public EncryptDataException(String msg) {
		super(msg);
	}

	public EncryptDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
