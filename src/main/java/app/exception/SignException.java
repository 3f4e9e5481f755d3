/*
 * Unchecked exception type that declares no fields or constructors of its own.
 */
package app.exception;

public class SignException extends RuntimeException {
}
