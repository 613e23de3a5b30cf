package video;

final class Stitcher$$Lambda$6 implements Runnable {
    private final Stitcher arg$1;

    private Stitcher$$Lambda$6(Stitcher stitcher) {
        this.arg$1 = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new Stitcher$$Lambda$6(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new Stitcher$$Lambda$6(stitcher);
    }

    @Override
    public void run() {
        // Forwards the audio-ready event to the captured Stitcher. No event data is carried with
        // it.
        this.arg$1._lambda$onNewSourceAudioReady$708();
    }
}
