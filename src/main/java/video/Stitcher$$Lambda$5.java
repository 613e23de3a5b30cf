package video;

import recording.RecorderHandler;

final class Stitcher$$Lambda$5 implements Runnable {
    private final Stitcher arg$1;
    private final RecorderHandler arg$2;

    private Stitcher$$Lambda$5(Stitcher stitcher, RecorderHandler recorderHandler) {
        this.arg$1 = stitcher;
        this.arg$2 = recorderHandler;
    }

    private static Runnable create(Stitcher stitcher, RecorderHandler recorderHandler) {
        return new Stitcher$$Lambda$5(stitcher, recorderHandler);
    }

    public static Runnable of(Stitcher stitcher, RecorderHandler recorderHandler) {
        return new Stitcher$$Lambda$5(stitcher, recorderHandler);
    }

    @Override
    public void run() {
        // The recorder handler is fixed at creation and passed on every run. The draw check never
        // gets a newer handler from here.
        this.arg$1._lambda$checkCanDraw$707(this.arg$2);
    }
}
