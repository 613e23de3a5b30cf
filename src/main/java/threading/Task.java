/*
 * A one-shot result holder that a background thread fills and other threads read. Async.exec
 * creates a Task and runs work that ends in setResult or setError; both signal a TaskSemaphore
 * that await blocks on. One continueWith step and one main-thread consumer can be attached. Each
 * runs at once if a result already exists, or is started later by setResult, and neither runs on
 * error. Errors go to the static default handler unless a caller is awaiting, in which case await
 * rethrows them inside a TaskException.
 */
package threading;

import application.Dumbstruck;

import java.util.concurrent.ThreadPoolExecutor;

import lambda.Consumer;

public class Task<T> {

    private static TaskExceptionHandler defaultUncaughtExceptionHandler = null;

    /**
     * isAwaiting is set while a caller is inside await, and it decides whether setError reports to
     * the default handler.
     */
    private boolean hasResult = false, hasError = false, isAwaiting;

    private Consumer<T> mainThreadContinuation;
    private Continuation<?, T> continuation;
    private T result;
    private Throwable error;

    private TaskSemaphore sem = new TaskSemaphore();

    public static void setDefaultUncaughtExceptionHandler(TaskExceptionHandler eh) {
        defaultUncaughtExceptionHandler = eh;
    }

    public static TaskExceptionHandler getDefaultUncaughtExceptionHandler() {
        return defaultUncaughtExceptionHandler;
    }

    Task() {
        // empty
    }

    /**
     * A second continueWith call on the same task throws Error, so chains are strictly linear.
     */
    public synchronized <U> Task<U> continueWith(TaskFunctionContinuation<U, T> func) {
        if (continuation != null) {
            throw new Error("Task continuation is already set");
        }

        final Task<U> continueTask = new Task<>();

        Continuation<U, T> cont = new Continuation<>(func, this, continueTask);

        continuation = cont;
        // If the result is already there, the continuation starts now on a new thread; otherwise
        // setResult starts it.
        if (hasResult) {
            cont.doContinue();
        }

        return continueTask;
    }

    public synchronized void continueOnMainTread(final Consumer<T> func) {
        if (mainThreadContinuation != null) {
            throw new Error("Task main thread continuation is already set");
        }

        mainThreadContinuation = func;
        if (hasResult) {
            Dumbstruck.runOnHandler(new Runnable() {
                @Override
                public void run() {
                    func.accept(result);
                }
            });
        }
    }

    T await() {
        return await(Long.MAX_VALUE, null);
    }

    /**
     * The timeout only bounds the wait. For example, await(500, -1) on a task that is still
     * running returns -1 once the wait ends. An interrupt while waiting becomes the task's error,
     * unless a result or error was already set.
     */
    T await(long timeoutMs, T timeoutVal) {
        isAwaiting = true;

        if (!hasResult && !hasError) {
            try {
                // Blocks until setResult or setError calls take; a timeout of Long.MAX_VALUE waits
                // without limit.
                sem.release(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                setError(e);
            }
        }

        if (hasError) {
            throw new TaskException("Task errored while executing.", error);
        } else {
            isAwaiting = false;
            return hasResult ? result : timeoutVal;
        }
    }

    public static <T> Task<T> run(TaskFunction<T> func) {
        return run(null, func);
    }

    public static <T> Task<T> run(ThreadPoolExecutor backgroundThread, TaskFunction<T> func) {
        return Async.wrap(backgroundThread, func);
    }

    public static Task<Void> run(TaskAction action) {
        return run(null, action);
    }

    /**
     * Wraps the action in a function that returns null, so the task completes with a null Void
     * result.
     */
    public static Task<Void> run(ThreadPoolExecutor backgroundThread, final TaskAction action) {
        return Async.wrap(backgroundThread, new TaskFunction<Void>() {
            @Override
            public Void execute() {
                action.execute();
                return null;
            }
        });
    }

    public T getResult() {
        return result;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public Throwable getError() {
        return error;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * The result is stored before the semaphore is signalled, so a woken awaiter reads it. The
     * continuation and the main-thread consumer are then started while this task's lock is held.
     */
    synchronized void setResult(final T result) {
        this.result = result;
        hasResult = true;
        sem.take();

        if (continuation != null) {
            continuation.doContinue();
        }
        if (mainThreadContinuation != null) {
            Dumbstruck.runOnHandler(new Runnable() {
                @Override
                public void run() {
                    mainThreadContinuation.accept(result);
                }
            });
        }
    }

    synchronized void setError(Throwable error) {
        // The first outcome wins: an error arriving after a result, or after an earlier error, is
        // dropped.
        if (hasResult || hasError)
            return;

        this.error = error;

        TaskExceptionHandler eh = defaultUncaughtExceptionHandler;
        // The handler is skipped while someone awaits, because await will rethrow the error to
        // them.
        if (eh != null && !isAwaiting) {
            eh.handleException(this, error);
        }

        hasError = true;
        sem.take();
    }

    private static class Continuation<U, T> {

        private final TaskFunctionContinuation<U, T> continuationFunc;
        private final Task<U> continuationTask;
        private final Task<T> resultTask;

        public Continuation(TaskFunctionContinuation<U, T> continuationFunc, Task<T> resultTask, Task<U> continuationTask) {
            this.continuationFunc = continuationFunc;
            this.continuationTask = continuationTask;
            this.resultTask = resultTask;
        }

        /**
         * Runs the continuation on a new thread, passing in the source task's result; its return
         * value or exception fills the continuation task.
         */
        public void doContinue() {
            Async.exec(continuationFunc, resultTask.getResult(), continuationTask);
        }
    }

}
