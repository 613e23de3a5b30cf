/*
 * Binds one Stitcher.Source so that running this Runnable calls its initInputSurfaceAndDecoders
 * with no arguments, on whichever thread runs it. The source is fixed at construction, and no
 * result is returned.
 */
package video;

final class SourceInitInputSurfaceAndDecodersRunnable implements Runnable {
    private final Stitcher.Source source;

    private SourceInitInputSurfaceAndDecodersRunnable(Stitcher.Source source) {
        this.source = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new SourceInitInputSurfaceAndDecodersRunnable(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new SourceInitInputSurfaceAndDecodersRunnable(source);
    }

    @Override
    public void run() {
        this.source.initInputSurfaceAndDecoders();
    }
}
