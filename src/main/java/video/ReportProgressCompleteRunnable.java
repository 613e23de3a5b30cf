/*
 * Holds a progress Consumer and, when run, passes it to the static
 * Stitcher.reportProgressComplete; unlike the other stitcher runnables, it captures no Stitcher
 * instance.
 */
package video;

import lambda.Consumer;

final class ReportProgressCompleteRunnable implements Runnable {
    private final Consumer progressCallback;

    private ReportProgressCompleteRunnable(Consumer consumer) {
        this.progressCallback = consumer;
    }

    private static Runnable create(Consumer consumer) {
        return new ReportProgressCompleteRunnable(consumer);
    }

    public static Runnable of(Consumer consumer) {
        return new ReportProgressCompleteRunnable(consumer);
    }

    @Override
    public void run() {
        Stitcher.reportProgressComplete(this.progressCallback);
    }
}
