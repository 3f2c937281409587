// Stand-in for the maker's exception of this name (see README).
package org.bjca.jce.exception;

public class WriteEnvDataException extends Exception {

	public WriteEnvDataException(String msg) {
		super(msg);
	}
}
