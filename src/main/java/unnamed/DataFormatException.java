package unnamed;

/**
 * Stored bytes that hold no object of a current class.
 */
public class DataFormatException extends Exception {

    public DataFormatException(Throwable cause) {
        super(cause);
    }
}
