package threading;

/**
 * Unchecked wrapper for the error a task ended with; getCause() is that error.
 */
public class TaskException extends RuntimeException {

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
