/*
 * Binds one Stitcher.Source so that running this Runnable calls its markImageSourceReady. The call
 * takes no arguments, so any state it changes lives in the source.
 */
package video;

final class SourceMarkImageReadyRunnable implements Runnable {
    private final Stitcher.Source source;

    private SourceMarkImageReadyRunnable(Stitcher.Source source) {
        this.source = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new SourceMarkImageReadyRunnable(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new SourceMarkImageReadyRunnable(source);
    }

    @Override
    public void run() {
        this.source.markImageSourceReady();
    }
}
