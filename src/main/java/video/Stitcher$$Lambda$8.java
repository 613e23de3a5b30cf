package video;

final class Stitcher$$Lambda$8 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$8(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$8(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$8(stitcher);
    }

    @Override
    public void run() {
        // Runs the stitching-finished check. Each instance is tied to exactly one Stitcher and
        // takes no arguments.
        this.arg$1._lambda$checkStitchingFinished$710();
    }
}
