/*
 * Callback for task errors; Task.setError calls the default one only when no caller is awaiting.
 */
package threading;

public interface TaskExceptionHandler {
    void handleException(Task task, Throwable error);
}
