package cn.org.bjca.exception;

public class RandomNumberException extends Exception {

	public RandomNumberException() {
		super();
	}

	public RandomNumberException(String msg) {
		super(msg);
	}

	public RandomNumberException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
