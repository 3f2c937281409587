// Stand-in for the maker's exception of this name (see README).
package org.bjca.jce.exception;

public class EncryptAlgException extends Exception {

	public EncryptAlgException(String msg) {
		super(msg);
	}
}
