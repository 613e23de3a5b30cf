package video;

import recording.RecorderHandler;

import threading.TaskAction;

final class Stitcher$Source$$Lambda$8 implements TaskAction {
    private final Stitcher.Source arg$1;
    private final RecorderHandler arg$2;

    private Stitcher$Source$$Lambda$8(Stitcher.Source source, RecorderHandler recorderHandler) {
        this.arg$1 = source;
        this.arg$2 = recorderHandler;
    }

    private static TaskAction create(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new Stitcher$Source$$Lambda$8(source, recorderHandler);
    }

    public static TaskAction of(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new Stitcher$Source$$Lambda$8(source, recorderHandler);
    }

    @Override
    public void execute() {
        // Each execute passes the same recorder handler, fixed at creation, to the Source step,
        // along with that Source.
        this.arg$1._lambda$null$717(this.arg$2);
    }
}
