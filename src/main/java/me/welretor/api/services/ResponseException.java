package me.welretor.api.services;

/**
 * A failed API call. The error code is the server's ErrorCode, 1000 when the server could not be
 * reached, or 0 when none was given.
 */
public class ResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ResponseException(String message) {
        this(message, 0);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
