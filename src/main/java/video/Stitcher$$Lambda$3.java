package video;

final class Stitcher$$Lambda$3 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$3(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$3(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$3(stitcher);
    }

    @Override
    public void run() {
        // Progress reporting step. It holds only the Stitcher, so repeated runs all report against
        // the same instance.
        this.arg$1._lambda$reportStitchingProgress$705();
    }
}
