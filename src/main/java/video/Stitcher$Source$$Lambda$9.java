package video;

final class Stitcher$Source$$Lambda$9 implements Runnable {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$9(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$9(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$9(source);
    }

    @Override
    public void run() {
        // Invokes a no-argument Source step. The Source reference is final and cannot be swapped
        // after creation.
        this.arg$1._lambda$null$716();
    }
}
