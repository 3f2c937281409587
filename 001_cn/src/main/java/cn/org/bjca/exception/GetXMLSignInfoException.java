package cn.org.bjca.exception;

public class GetXMLSignInfoException extends Exception {

	public GetXMLSignInfoException() {
		super();
	}

	public GetXMLSignInfoException(String msg) {
		super(msg);
	}

	public GetXMLSignInfoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
