// Stand-in for the maker's exception of this name (see README).
package org.bjca.jce.exception;

public class P11ConnectException extends Exception {

	public P11ConnectException(String msg) {
		super(msg);
	}
}
