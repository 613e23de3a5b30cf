package video;

/**
 * Runnable tied to one Stitcher. Each run calls its audio-merge step on whichever thread runs it.
 */
final class Stitcher$$Lambda$10 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$10(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$10(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$10(stitcher);
    }

    @Override
    public void run() {
        this.arg$1._lambda$mergeAudio$712();
    }
}
