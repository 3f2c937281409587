// Stand-in for the maker's exception of this name (see README).
package org.bjca.sm4soft.crypto;

public class ParameterException extends Exception {

	public ParameterException(String msg) {
		super(msg);
	}
}
