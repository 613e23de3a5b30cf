/*
 * Binds a Stitcher and a RecorderHandler so that running this Runnable calls
 * requestDrawIfAllSourcesReady with that handler. Both references are fixed at construction, so
 * every run passes the same handler. Any readiness test is made by the stitcher, not here.
 */
package video;

import recording.RecorderHandler;

final class RequestDrawIfAllSourcesReadyRunnable implements Runnable {
    private final Stitcher stitcher;
    private final RecorderHandler recorderHandler;

    private RequestDrawIfAllSourcesReadyRunnable(Stitcher stitcher, RecorderHandler recorderHandler) {
        this.stitcher = stitcher;
        this.recorderHandler = recorderHandler;
    }

    private static Runnable create(Stitcher stitcher, RecorderHandler recorderHandler) {
        return new RequestDrawIfAllSourcesReadyRunnable(stitcher, recorderHandler);
    }

    public static Runnable of(Stitcher stitcher, RecorderHandler recorderHandler) {
        return new RequestDrawIfAllSourcesReadyRunnable(stitcher, recorderHandler);
    }

    @Override
    public void run() {
        this.stitcher.requestDrawIfAllSourcesReady(this.recorderHandler);
    }
}
