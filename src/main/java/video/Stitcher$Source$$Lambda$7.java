package video;

final class Stitcher$Source$$Lambda$7 implements Runnable {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$7(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$7(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$7(source);
    }

    @Override
    public void run() {
        // Handles an input-frame-available signal for the captured Source. It carries no frame
        // data or timestamp itself.
        this.arg$1._lambda$inputFrameAvailable$722();
    }
}
