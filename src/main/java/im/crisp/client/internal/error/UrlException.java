package im.crisp.client.internal.error;

/**
 * A URL could not be made from the given parts.
 */
public final class UrlException extends RuntimeException {

    public UrlException(String message, Throwable cause) {
        super(message, cause);
    }
}
