/*
 * Plain data holder for one decoded API answer, generic over the payload type, with no logic
 * beyond accessors and a debug string.
 */
package me.welretor.api.impl.base;

/**
 * The envelope every API call answers with: {"Success":..,"ErrorCode":..,"Message":..,"Value":..}.
 * The field names map to those keys through the UPPER_CAMEL_CASE naming policy.
 */
public class Response<T> {

    /**
     * A missing Success key leaves this at the Java default of false, so such an answer reads as a
     * failure.
     */
    private boolean success;
    private int errorCode;
    private String message;
    private T value;

    /**
     * The no-argument constructor lets a reflective deserializer create the object before it fills
     * the fields.
     */
    public Response() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The value is printed through its own toString, so a large payload makes a long string.
        return "Response [success=" + success + ", errorCode=" + errorCode + ", message=" + message
                + ", value=" + value + "]";
    }
}
