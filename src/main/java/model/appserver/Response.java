package model.appserver;

/**
 * The envelope of every app server answer. A negative code is an error and zero or above is
 * success. errorType is set by the client for errors it makes up itself.
 */
public class Response {

    private int code;
    private String message;
    private ErrorType errorType;

    public Response() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public enum ErrorType {
        NO_ERROR,
        PARAMETER_ERROR,
        CONNECTION_ERROR
    }
}
