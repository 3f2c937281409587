/*
 * Checked exception holding no message, built only by the default constructor.
 */
package cn.org.bjca.exception;

public class CertRevokedException extends Exception {
}
