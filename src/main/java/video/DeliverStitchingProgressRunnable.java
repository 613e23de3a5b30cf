/*
 * Wraps a Stitcher so that its deliverStitchingProgress call can be passed as a Runnable and made
 * later, on whichever thread runs it, once per run.
 */
package video;

final class DeliverStitchingProgressRunnable implements Runnable {
    private final Stitcher stitcher;

    private DeliverStitchingProgressRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new DeliverStitchingProgressRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new DeliverStitchingProgressRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.deliverStitchingProgress();
    }
}
