package video;

final class Stitcher$Source$$Lambda$2 implements Runnable {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$2(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$2(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$2(source);
    }

    @Override
    public void run() {
        // Tells the captured Source that stitching started. It holds no other state and takes no
        // arguments.
        this.arg$1._lambda$stitchingStarted$715();
    }
}
