// Stand-in for the maker's exception of this name (see README).
package org.bjca.jce.exception;

public class EncryptDataException extends Exception {

	public EncryptDataException(String msg) {
		super(msg);
	}
}
