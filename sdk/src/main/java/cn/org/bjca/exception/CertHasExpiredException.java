/*
 * Checked exception without constructors of its own; it carries no message.
 */
package cn.org.bjca.exception;

public class CertHasExpiredException extends Exception {
}
