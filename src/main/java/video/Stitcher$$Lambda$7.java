package video;

final class Stitcher$$Lambda$7 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$7(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$7(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$7(stitcher);
    }

    @Override
    public void run() {
        // Runs the audio-merge readiness check on the executing thread. It holds only the Stitcher
        // reference.
        this.arg$1._lambda$checkCanMergeAudio$709();
    }
}
