package video;

final class Stitcher$$Lambda$4 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$4(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$4(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$4(stitcher);
    }

    @Override
    public void run() {
        // Forwards the ready-to-draw event to the captured Stitcher. It carries no event data of
        // its own.
        this.arg$1._lambda$onNewSourceReadyToDraw$706();
    }
}
