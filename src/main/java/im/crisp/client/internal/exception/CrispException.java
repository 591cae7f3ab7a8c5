/*
 * A checked exception that carries a message and the cause it wraps.
 */
package im.crisp.client.internal.exception;

public final class CrispException extends Exception {

    public CrispException(String message, Throwable cause) {
        super(message, cause);
    }
}
