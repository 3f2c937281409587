package cn.org.bjca.exception;

public class XmlVerifySignException extends Exception {

	public XmlVerifySignException() {
		super();
	}

	public XmlVerifySignException(String msg) {
		super(msg);
	}

	public XmlVerifySignException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
