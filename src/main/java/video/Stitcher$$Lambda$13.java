package video;

/**
 * Holds only the Stitcher. Each run calls the same instance method with no arguments.
 */
final class Stitcher$$Lambda$13 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$13(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$13(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$13(stitcher);
    }

    @Override
    public void run() {
        this.arg$1._lambda$null$701();
    }
}
