/*
 * Wraps a Stitcher so that its finishStitchingIfDone call can be passed as a Runnable and made
 * later by whatever runs it, once per run.
 */
package video;

final class FinishStitchingIfDoneRunnable implements Runnable {
    private final Stitcher stitcher;

    private FinishStitchingIfDoneRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new FinishStitchingIfDoneRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new FinishStitchingIfDoneRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.finishStitchingIfDone();
    }
}
