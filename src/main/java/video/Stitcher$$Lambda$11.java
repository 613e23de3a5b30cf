package video;

final class Stitcher$$Lambda$11 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$11(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$11(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$11(stitcher);
    }

    @Override
    public void run() {
        // Calls mergeAudio directly, so the merge runs on whatever thread or handler executes this
        // Runnable.
        this.arg$1.mergeAudio();
    }
}
