/*
 * Checked exception carrying a message only; it is declared by certificate-info calls.
 */
package cn.org.bjca.exception;

public class GetCertInfoException extends Exception {

	public GetCertInfoException(String msg) {
		super(msg);
	}
}
