/*
 * Checked exception carrying a message, declared by secretSegment.
 */
package cn.org.bjca.exception;

public class SecretSegmentException extends Exception {

	public SecretSegmentException(String msg) {
		super(msg);
	}
}
