package video;

final class Stitcher$Source$$Lambda$6 implements Runnable {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$6(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$6(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$6(source);
    }

    @Override
    public void run() {
        // Runs the captured Source's shutdown step. This Runnable keeps no state besides that
        // Source.
        this.arg$1._lambda$shutdownSource$721();
    }
}
