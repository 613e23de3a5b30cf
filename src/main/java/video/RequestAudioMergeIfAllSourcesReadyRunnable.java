/*
 * Binds a Stitcher so that running this Runnable calls its requestAudioMergeIfAllSourcesReady; any
 * readiness test is made by the stitcher, and this class always forwards the call.
 */
package video;

final class RequestAudioMergeIfAllSourcesReadyRunnable implements Runnable {
    private final Stitcher stitcher;

    private RequestAudioMergeIfAllSourcesReadyRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new RequestAudioMergeIfAllSourcesReadyRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new RequestAudioMergeIfAllSourcesReadyRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.requestAudioMergeIfAllSourcesReady();
    }
}
