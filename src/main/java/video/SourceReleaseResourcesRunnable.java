/*
 * Binds one Stitcher.Source so that running this Runnable calls its releaseSourceResources; the
 * final field keeps the source reachable for as long as this runnable is.
 */
package video;

final class SourceReleaseResourcesRunnable implements Runnable {
    private final Stitcher.Source source;

    private SourceReleaseResourcesRunnable(Stitcher.Source source) {
        this.source = source;
    }

    private static Runnable create(Stitcher.Source source) {
        return new SourceReleaseResourcesRunnable(source);
    }

    public static Runnable of(Stitcher.Source source) {
        return new SourceReleaseResourcesRunnable(source);
    }

    @Override
    public void run() {
        this.source.releaseSourceResources();
    }
}
