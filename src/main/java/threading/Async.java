/*
 * Static helpers that start work and return a Task for its outcome. exec runs a TaskFunction
 * either on a given ThreadPoolExecutor or on a fresh Thread, stores its return value with
 * setResult or any exception with setError, and returns the same Task at once. The continuation
 * form of exec always uses a new Thread and passes the prior task's result in. whenAll builds a
 * task that waits on each given task in turn, and await forwards to the task's own blocking wait.
 */
package threading;

import java.util.concurrent.ThreadPoolExecutor;

public class Async {

    public static <T> T await(Task<T> task) {
        return task.await();
    }

    public static <T> T await(Task<T> task, long timeoutMs, T timeoutVal) {
        return task.await(timeoutMs, timeoutVal);
    }

    public static Task<Void> whenAll(final Iterable<Task<?>> tasks) {
        return Task.run(new TaskAction() {
            @Override
            public void execute() {
                // A null collection gives a task that finishes straight away with a null result.
                if (tasks != null) {
                    // Tasks are awaited in order. If one has failed, await throws, which ends the
                    // loop and leaves the remaining tasks unwaited.
                    for (Task task : tasks) {
                        await(task);
                    }
                }
            }
        });
    }

    public static Task<Void> whenAll(final Task<?>... tasks) {
        return Task.run(new TaskAction() {
            @Override
            public void execute() {
                if (tasks != null) {
                    for (Task task : tasks) {
                        await(task);
                    }
                }
            }
        });
    }

    public static <T> Task<T> wrap(TaskFunction<T> func) {
        return wrap(null, func);
    }

    public static <T> Task<T> wrap(ThreadPoolExecutor backgroundThread, TaskFunction<T> func) {
        return exec(func, new Task<T>(), backgroundThread);
    }

    static <T> Task<T> exec(final TaskFunction<T> func, final Task<T> task, ThreadPoolExecutor backgroundThread) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(func.execute());
                } catch (Exception e) {
                    task.setError(e);
                }
            }
        };

        // Without an executor, each call starts its own thread.
        if (backgroundThread != null) {
            backgroundThread.execute(r);
        } else {
            Thread t = new Thread(r);
            t.start();
        }

        return task;
    }

    static <T, U> Task<T> exec(final TaskFunctionContinuation<T, U> func, final U taskResult, final Task<T> task) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(func.execute(taskResult));
                } catch (Exception e) {
                    task.setError(e);
                }
            }
        });
        t.start();

        return task;
    }

}
