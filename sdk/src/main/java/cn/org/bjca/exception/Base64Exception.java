/*
 * Checked exception with only the implicit constructor, so no message.
 */
package cn.org.bjca.exception;

public class Base64Exception extends Exception {
}
