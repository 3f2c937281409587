/*
 * Checked exception that can wrap a cause along with its message; secretRecovery declares it.
 */
package cn.org.bjca.exception;

public class SecretRecoveryException extends Exception {

	public SecretRecoveryException(String msg) {
		super(msg);
	}

	public SecretRecoveryException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
