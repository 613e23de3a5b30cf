/*
 * Wraps a Stitcher so that its countSourceReadyToDraw call can be passed as a Runnable and made
 * later by whatever runs it, once per run.
 */
package video;

final class CountSourceReadyToDrawRunnable implements Runnable {
    private final Stitcher stitcher;

    private CountSourceReadyToDrawRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new CountSourceReadyToDrawRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new CountSourceReadyToDrawRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.countSourceReadyToDraw();
    }
}
