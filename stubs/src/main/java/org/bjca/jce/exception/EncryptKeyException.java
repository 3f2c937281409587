// Stand-in for the maker's exception of this name (see README).
package org.bjca.jce.exception;

public class EncryptKeyException extends Exception {

	public EncryptKeyException(String msg) {
		super(msg);
	}
}
