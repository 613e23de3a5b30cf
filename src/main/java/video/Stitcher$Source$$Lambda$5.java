package video;

import threading.TaskAction;

final class Stitcher$Source$$Lambda$5 implements TaskAction {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$5(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static TaskAction create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$5(source);
    }

    public static TaskAction of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$5(source);
    }

    @Override
    public void execute() {
        // Audio counterpart of the video loop action. It runs the Source's audio re-encode loop
        // until that call returns.
        this.arg$1._lambda$startAudioReEncodeLoop$720();
    }
}
