/*
 * Work that yields a value; Async.exec runs it and stores its return value or exception in a Task.
 */
package threading;

public interface TaskFunction<T> {
    T execute();
}
