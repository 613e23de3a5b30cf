/*
 * Wraps a Stitcher so that its initEncoderAndSurfaces call can be passed as a Runnable and made
 * later by whatever runs it, once per run.
 */
package video;

final class InitEncoderAndSurfacesRunnable implements Runnable {
    private final Stitcher stitcher;

    private InitEncoderAndSurfacesRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new InitEncoderAndSurfacesRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new InitEncoderAndSurfacesRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.initEncoderAndSurfaces();
    }
}
