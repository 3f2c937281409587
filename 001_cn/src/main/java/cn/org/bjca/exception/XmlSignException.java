package cn.org.bjca.exception;

public class XmlSignException extends Exception {

	public XmlSignException() {
		super();
	}

	public XmlSignException(String msg) {
		super(msg);
	}

	public XmlSignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
