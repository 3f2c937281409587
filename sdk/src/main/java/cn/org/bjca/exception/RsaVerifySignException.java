/*
 * Checked exception without its own constructors, so it has no message.
 */
package cn.org.bjca.exception;

public class RsaVerifySignException extends Exception {
}
