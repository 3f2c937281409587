/*
 * Checked exception that carries only a caller-supplied message, no cause.
 */
package cn.org.bjca.exception;

public class AlgorithmNotFoundException extends Exception {

	public AlgorithmNotFoundException(String msg) {
		super(msg);
	}
}
