package content.edit.tool;

/**
 * Container for error args of an editing tool.
 */

public class ErrorArgs {

    /**
     * One of EditingError.NONE, WARNING or FATAL.
     */
    private int errorType;
    private String errorMessage;

    /**
     * Initializes a new {@link ErrorArgs} instance.
     * @param errorType EditingError type
     * @param errorMessage error description
     */
    public ErrorArgs(int errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    /**
     * Gets the error type.
     * @return EditingError type
     */
    public int getErrorType() {
        return errorType;
    }

    /**
     * Gets the error description.
     * @return error description
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
