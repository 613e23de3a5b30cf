/*
 * Holds a cancellation flag that can be set now with cancel or later with cancelAfter, and hands
 * out CancellationToken views of it. Delayed cancellations for every source run on one shared
 * single-thread executor. A new schedule or a direct cancel first cancels any pending one. All
 * state is guarded by a private lock, and once the flag is set nothing clears it.
 */
package threading;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CancellationTokenSource {

    /**
     * Static and shared by every source, so delayed cancellations run one at a time on a single
     * thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private final Object lock = new Object();
    private boolean cancellationRequested;
    private ScheduledFuture<?> scheduledCancellation;

    public boolean isCancellationRequested() {
        synchronized (lock) {
            return cancellationRequested;
        }
    }

    public CancellationToken getToken() {
        synchronized (lock) {
            return new CancellationToken(this);
        }
    }

    public void cancel() {
        synchronized (lock) {
            if (cancellationRequested)
                return;

            cancelScheduledCancellation();
            cancellationRequested = true;
        }
    }

    public void cancelAfter(long delayMs) {
        cancelAfter(delayMs, TimeUnit.MILLISECONDS);
    }

    private void cancelAfter(long delay, TimeUnit timeUnit) {
        // A delay of 0 cancels at once, -1 only clears any pending schedule, and any value below
        // -1 is rejected.
        if (delay < -1)
            throw new IllegalArgumentException("Delay must be >= -1");

        if (delay == 0) {
            cancel();
            return;
        }

        synchronized (lock) {
            if (cancellationRequested)
                return;

            cancelScheduledCancellation();

            // -1 means no scheduled cancellation
            if (delay != -1) {
                // The scheduled task clears its own handle before calling cancel, so cancel does
                // not try to cancel the very future it is running in.
                scheduledCancellation = executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            scheduledCancellation = null;
                        }
                        cancel();
                    }
                }, delay, timeUnit);
            }
        }
    }

    void throwIfCancellationRequested() throws CancellationException {
        synchronized (lock) {
            if (cancellationRequested) {
                throw new CancellationException();
            }
        }
    }

    private void cancelScheduledCancellation() {
        if (scheduledCancellation != null) {
            // Passing true allows the timer thread to be interrupted if the scheduled task is
            // already running.
            scheduledCancellation.cancel(true);
            scheduledCancellation = null;
        }
    }

}
