package threading;

/**
 * One-shot signal: take sets it and wakes all waiters, release waits for it, and it never resets.
 */
public class TaskSemaphore {
    private boolean signal = false;

    public synchronized void take() {
        this.signal = true;
        this.notifyAll();
    }

    public synchronized void release() throws InterruptedException {
        release(Long.MAX_VALUE);
    }

    /**
     * A positive timeout waits at most once; zero or Long.MAX_VALUE waits until signalled.
     */
    public synchronized void release(long timeoutMs) throws InterruptedException {
        boolean timedOut = false;
        while (!signal && !timedOut) {
            this.wait(timeoutMs);
            if (timeoutMs > 0 && timeoutMs != Long.MAX_VALUE) timedOut = true;
        }
    }
}
