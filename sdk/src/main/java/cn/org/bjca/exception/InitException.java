/*
 * Checked exception with a message; initSvrCert throws it after logging failures.
 */
package cn.org.bjca.exception;

public class InitException extends Exception {

	public InitException(String msg) {
		super(msg);
	}
}
