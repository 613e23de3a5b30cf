package soltenia;

import lambda.Function;

import threading.Async;
import threading.Task;

/**
 * A Wheelie using a {@link Function} that accepts a string and returns a result of type T.
 */
public class WheelieTask<T> extends Wheelie<T>
{
    private final Function<String, WordWheelerResult<T>> task;

    public WheelieTask(Function<String, WordWheelerResult<T>> task)
    {
        this.task = task;
    }

    /**
     * Executes the {@link Function} of the Wheelie asynchronously.
     * @param text the text to process.
     * @return a task producing the function's result, or a failed result if no function is set.
     */
    @Override
    public Task<WordWheelerResult<T>> execute(String text)
    {
        // The null check sits inside the lambda, so a missing function gives a failed result
        // rather than a NullPointerException from apply.
        return Async.wrap(() -> task == null ? WordWheelerResult.createFailed("Task is null in WheelieTask!") : task.apply(text));
    }
}
