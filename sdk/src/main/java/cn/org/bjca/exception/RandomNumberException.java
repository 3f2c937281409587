/*
 * Checked exception with only the default constructor, carrying no message.
 */
package cn.org.bjca.exception;

public class RandomNumberException extends Exception {
}
