/*
 * Wraps a Stitcher so that its countSourceAudioReady call can be passed as a Runnable and made
 * later by whatever runs it, once per run.
 */
package video;

final class CountSourceAudioReadyRunnable implements Runnable {
    private final Stitcher stitcher;

    private CountSourceAudioReadyRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new CountSourceAudioReadyRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new CountSourceAudioReadyRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.countSourceAudioReady();
    }
}
