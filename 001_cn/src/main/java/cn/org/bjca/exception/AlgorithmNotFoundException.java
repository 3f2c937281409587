package cn.org.bjca.exception;

public class AlgorithmNotFoundException extends Exception {

	public AlgorithmNotFoundException() {
		super();
	}

	public AlgorithmNotFoundException(String msg) {
		super(msg);
	}

	public AlgorithmNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
