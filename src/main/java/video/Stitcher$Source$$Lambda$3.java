package video;

import recording.RecorderHandler;

final class Stitcher$Source$$Lambda$3 implements Runnable {
    private final Stitcher.Source arg$1;
    private final RecorderHandler arg$2;

    private Stitcher$Source$$Lambda$3(Stitcher.Source source, RecorderHandler recorderHandler) {
        this.arg$1 = source;
        this.arg$2 = recorderHandler;
    }

    private static Runnable create(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new Stitcher$Source$$Lambda$3(source, recorderHandler);
    }

    public static Runnable of(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new Stitcher$Source$$Lambda$3(source, recorderHandler);
    }

    @Override
    public void run() {
        // Starts decoding on the captured Source with the recorder handler fixed at creation. The
        // Source gets no handler from anywhere else here.
        this.arg$1._lambda$startDecoding$718(this.arg$2);
    }
}
