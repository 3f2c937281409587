/*
 * Checked exception with only a default constructor and no message.
 */
package cn.org.bjca.exception;

public class CertInvalidException extends Exception {
}
