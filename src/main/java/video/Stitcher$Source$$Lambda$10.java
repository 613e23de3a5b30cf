package video;

import threading.TaskCompletionSource;

final class Stitcher$Source$$Lambda$10 implements Runnable {
    private final Stitcher.Source arg$1;
    private final TaskCompletionSource arg$2;

    private Stitcher$Source$$Lambda$10(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = source;
        this.arg$2 = taskCompletionSource;
    }

    private static Runnable create(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$Source$$Lambda$10(source, taskCompletionSource);
    }

    public static Runnable of(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$Source$$Lambda$10(source, taskCompletionSource);
    }

    @Override
    public void run() {
        // Passes the captured completion source to the Source step. The same source object reaches
        // every run, so the step and the creator share one source.
        this.arg$1._lambda$null$713(this.arg$2);
    }
}
