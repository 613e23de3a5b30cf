/*
 * Binds a Stitcher so that each run calls its mergeAndEncodeAudioFrame with no arguments, one call
 * per run, keeping no state besides the stitcher.
 */
package video;

final class MergeAndEncodeAudioFrameRunnable implements Runnable {
    private final Stitcher stitcher;

    private MergeAndEncodeAudioFrameRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new MergeAndEncodeAudioFrameRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new MergeAndEncodeAudioFrameRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.mergeAndEncodeAudioFrame();
    }
}
