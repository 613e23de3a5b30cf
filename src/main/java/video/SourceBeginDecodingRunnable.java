/*
 * Binds one Stitcher.Source and a RecorderHandler so that running this Runnable calls
 * beginDecoding on that source with the handler.
 */
package video;

import recording.RecorderHandler;

final class SourceBeginDecodingRunnable implements Runnable {
    /**
     * Source whose beginDecoding is called; each instance targets only this one source, not the
     * stitcher as a whole.
     */
    private final Stitcher.Source source;
    private final RecorderHandler recorderHandler;

    private SourceBeginDecodingRunnable(Stitcher.Source source, RecorderHandler recorderHandler) {
        this.source = source;
        this.recorderHandler = recorderHandler;
    }

    private static Runnable create(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new SourceBeginDecodingRunnable(source, recorderHandler);
    }

    public static Runnable of(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new SourceBeginDecodingRunnable(source, recorderHandler);
    }

    @Override
    public void run() {
        this.source.beginDecoding(this.recorderHandler);
    }
}
