package video;

import threading.TaskAction;

final class Stitcher$Source$$Lambda$4 implements TaskAction {
    private final Stitcher.Source arg$1;

    private Stitcher$Source$$Lambda$4(Stitcher.Source source) {
        this.arg$1 = source;
    }

    private static TaskAction create(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$4(source);
    }

    public static TaskAction of(Stitcher.Source source) {
        return new Stitcher$Source$$Lambda$4(source);
    }

    @Override
    public void execute() {
        // Task action that enters the Source's video re-encode loop. It returns only when that
        // call returns.
        this.arg$1._lambda$startVideoReEncodeLoop$719();
    }
}
