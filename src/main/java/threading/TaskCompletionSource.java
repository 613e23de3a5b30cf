/*
 * Lets code complete a Task by hand. getTask hands out the task, setResult fills it and wakes
 * anyone waiting on it, and getResult blocks through Async.await, optionally giving up after a
 * timeout and returning a fallback value.
 */
package threading;

public class TaskCompletionSource<T> {

    private Object timeoutLock = null;
    private final Task<T> task = new Task<>();

    public boolean hasResult() {
        return task.hasResult();
    }

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.setResult(result);

        if (timeoutLock != null) {
            synchronized (timeoutLock) {
                timeoutLock.notify();
            }
        }
    }

    public T getResult() {
        return Async.await(task);
    }

    public T getResult(long timeoutMs, T timeoutVal) {
        return Async.await(task, timeoutMs, timeoutVal);
    }
}
