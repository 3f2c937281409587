/*
 * Checked exception with a single constructor that stores the message text.
 */
package cn.org.bjca.exception;

public class AppNotfoundException extends Exception {

	public AppNotfoundException(String msg) {
		super(msg);
	}
}
