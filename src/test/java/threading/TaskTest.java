/*
 * Exercises Task, TaskCompletionSource, TaskSemaphore and Async.await under Robolectric, where
 * main-thread callbacks run only when the main Looper is idled. Work started with Task.run runs on
 * another thread, so the tests poll with waitUntil, which idles the main Looper on each pass and
 * gives up after ten seconds. Two tests install a default uncaught-exception handler to see which
 * errors reach it. The last test drives TaskSemaphore directly, with a separate waiting thread and
 * a wakeup that carries no signal.
 */
package threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The task every server call of every job runs through: its continuations, its main-thread
 * callback and its error path, with the application (which installs its handler) running.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void continuationsChainTheResultAndTheMainThreadCallbackGetsTheLast() {
        // The task settles only when setResult is called, so the whole chain can be attached
        // first.
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        AtomicReference<String> shown = new AtomicReference<>();
        AtomicReference<Thread> shownOn = new AtomicReference<>();

        // Each continueWith returns a new task: 4 becomes 40, then total 40.
        source.getTask()
                .continueWith(n -> n * 10)
                .continueWith(n -> "total " + n)
                .continueOnMainTread(s -> {
                    shownOn.set(Thread.currentThread());
                    shown.set(s);
                });
        assertNull("nothing runs before the result", shown.get());

        // The result is set from another thread, which starts the chain.
        Task.run(() -> source.setResult(4));

        waitUntil(() -> shown.get() != null);
        assertEquals("total 40", shown.get());
        // The callback runs on the main Looper's thread even though the result was set elsewhere.
        assertSame(Looper.getMainLooper().getThread(), shownOn.get());
    }

    @Test
    public void aSettledTaskRunsContinuationsAttachedLater() {
        Task<String> settled = Task.run(() -> "ready");
        assertEquals("ready", Async.await(settled));

        // Attached after the result is known, yet it still runs: ready has length 5.
        Task<Integer> next = settled.continueWith(String::length);
        AtomicReference<String> shown = new AtomicReference<>();
        // The main-thread callback does not take the continuation slot, so adding it after
        // continueWith does not throw.
        settled.continueOnMainTread(shown::set);

        assertEquals(Integer.valueOf(5), Async.await(next));
        waitUntil(() -> shown.get() != null);
        assertEquals("ready", shown.get());
    }

    /**
     * A task takes one continuation, also when its result is already set.
     */
    @Test
    public void aSecondContinuationOnASettledTaskThrows() {
        Task<String> settled = Task.run(() -> "ready");
        assertEquals("ready", Async.await(settled));
        settled.continueWith(String::length);

        // Thrown as soon as the second continuation is attached, with this fixed message.
        Error error = assertThrows(Error.class, () -> settled.continueWith(String::isEmpty));
        assertEquals("Task continuation is already set", error.getMessage());
    }

    /**
     * Nobody awaits the task, so its error goes to the default handler; the continuation and the
     * main-thread callback never run, and the continuation's task never settles.
     */
    @Test
    public void anErrorGoesToTheDefaultHandlerAndNotToTheContinuations() {
        List<Throwable> handled = Collections.synchronizedList(new ArrayList<>());
        List<Task> handledTasks = Collections.synchronizedList(new ArrayList<>());
        // Records the failing task with its error, so the test can check which task reported.
        Task.setDefaultUncaughtExceptionHandler((task, error) -> {
            handledTasks.add(task);
            handled.add(error);
        });
        IllegalStateException boom = new IllegalStateException("boom");
        TaskCompletionSource<Boolean> go = new TaskCompletionSource<>();
        AtomicBoolean continued = new AtomicBoolean();

        // The task reads go before it throws, and go is set only after both continuations are
        // attached.
        Task<Integer> failing = Task.run((TaskFunction<Integer>) () -> {
            go.getResult();
            throw boom;
        });
        Task<Integer> next = failing.continueWith(n -> {
            continued.set(true);
            return n;
        });
        failing.continueOnMainTread(n -> continued.set(true));
        go.setResult(true);

        waitUntil(() -> !handled.isEmpty());
        // Runs any queued main-thread callback, so one posted by mistake would set continued
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(boom), handled);
        assertSame(failing, handledTasks.get(0));
        assertTrue(failing.hasError());
        assertFalse(continued.get());
        // next is neither resolved nor failed; the error does not travel down the chain.
        assertFalse(next.hasResult() || next.hasError());
    }

    /**
     * A caller that awaits gets the error as TaskException, and the handler is not called.
     */
    @Test
    public void awaitRethrowsTheErrorAsTaskExceptionInsteadOfReportingIt() {
        List<Throwable> handled = Collections.synchronizedList(new ArrayList<>());
        Task.setDefaultUncaughtExceptionHandler((task, error) -> handled.add(error));
        IllegalStateException boom = new IllegalStateException("boom");
        Thread awaiting = Thread.currentThread();

        Task<Integer> failing = Task.run((TaskFunction<Integer>) () -> {
            // fails only once the caller is blocked in await
            while (awaiting.getState() != Thread.State.TIMED_WAITING) {
                Thread.yield();
            }
            throw boom;
        });

        try {
            // Rethrows the task's error wrapped, with the original error as its cause.
            Async.await(failing);
            fail("await returned although the task failed");
        } catch (TaskException e) {
            assertSame(boom, e.getCause());
        }
        // An error that is awaited counts as handled, so the default handler never hears of it.
        assertTrue(handled.isEmpty());
    }

    @Test
    public void awaitWithATimeoutGivesTheTimeoutValueWhenNothingSettles() {
        TaskCompletionSource<Integer> never = new TaskCompletionSource<>();
        // 100 ms pass with no result, so the third argument, -1, comes back instead.
        assertEquals(Integer.valueOf(-1), Async.await(never.getTask(), 100, -1));
    }

    /**
     * An untimed await (Long.MAX_VALUE) keeps waiting through a wakeup that brings no signal.
     */
    @Test
    public void anUntimedWaitOutlastsAWakeupWithoutASignal() throws Exception {
        TaskSemaphore sem = new TaskSemaphore();
        AtomicBoolean released = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            try {
                // release blocks until take signals; Long.MAX_VALUE is the untimed case under
                // test.
                sem.release(Long.MAX_VALUE);
                released.set(true);
            } catch (InterruptedException e) {
                // the flag stays false
            }
        });
        waiter.start();
        // TIMED_WAITING shows the waiter is inside the wait, even with the untimed value.
        waitUntil(() -> waiter.getState() == Thread.State.TIMED_WAITING);

        // notifyAll on the semaphore's own monitor wakes the waiter without a signal, like a
        // spurious wakeup.
        synchronized (sem) {
            sem.notifyAll();
        }
        // Leaves time for a waiter that woke in error to set the flag.
        Thread.sleep(200);
        assertFalse("released without a signal", released.get());

        // take gives the signal the waiter is waiting for, so release now returns.
        sem.take();
        // The ten-second bound on join means a stuck waiter fails the assertion instead of hanging
        // the test.
        waiter.join(10000);
        assertTrue(released.get());
    }

    private static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds from now; past it the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // Runs queued main-thread work on each pass; without it, continueOnMainTread callbacks
            // would not run under Robolectric's paused main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
