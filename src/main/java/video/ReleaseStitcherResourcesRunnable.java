/*
 * Captures a Stitcher and an Android Handler so that running it calls releaseStitcherResources
 * with that handler.
 */
package video;

import android.os.Handler;

final class ReleaseStitcherResourcesRunnable implements Runnable {
    private final Stitcher stitcher;
    /**
     * A plain android.os.Handler, not the RecorderHandler that the other stitcher tasks capture;
     * it is passed to the stitcher as given.
     */
    private final Handler recorderHandler;

    private ReleaseStitcherResourcesRunnable(Stitcher stitcher, Handler handler) {
        this.stitcher = stitcher;
        this.recorderHandler = handler;
    }

    private static Runnable create(Stitcher stitcher, Handler handler) {
        return new ReleaseStitcherResourcesRunnable(stitcher, handler);
    }

    public static Runnable of(Stitcher stitcher, Handler handler) {
        return new ReleaseStitcherResourcesRunnable(stitcher, handler);
    }

    @Override
    public void run() {
        this.stitcher.releaseStitcherResources(this.recorderHandler);
    }
}
