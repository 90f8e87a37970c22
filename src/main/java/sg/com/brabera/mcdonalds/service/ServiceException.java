package sg.com.brabera.mcdonalds.service;

/**
 * An error answered by the customer server, or met on the way to it, with the server's error code.
 */
public class ServiceException extends Exception {

    /** The code of an error met before the server answered (no connection, unreadable answer). */
    public static final int ERROR_CONNECTION = -1;

    private final int errorCode;

    /**
     * errorCode is the server's code, or ERROR_CONNECTION (-1) when no usable answer came.
     */
    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
