/*
 * Binds one Stitcher.Source so that running this Runnable calls its latchInputFrame. Each run
 * forwards exactly one call, returns nothing and keeps no state besides the source.
 */
package video;

final class SourceLatchInputFrameRunnable implements Runnable {
    private final Stitcher.Source source;

    private SourceLatchInputFrameRunnable(Stitcher.Source source) {
        this.source = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new SourceLatchInputFrameRunnable(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new SourceLatchInputFrameRunnable(source);
    }

    @Override
    public void run() {
        this.source.latchInputFrame();
    }
}
