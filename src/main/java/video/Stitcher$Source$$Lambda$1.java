package video;

import threading.TaskCompletionSource;
import threading.TaskFunction;

final class Stitcher$Source$$Lambda$1 implements TaskFunction {
    private final Stitcher.Source arg$1;
    private final TaskCompletionSource arg$2;

    private Stitcher$Source$$Lambda$1(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = source;
        this.arg$2 = taskCompletionSource;
    }

    private static TaskFunction create(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$Source$$Lambda$1(source, taskCompletionSource);
    }

    public static TaskFunction of(Stitcher.Source source, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$Source$$Lambda$1(source, taskCompletionSource);
    }

    @Override
    public Object execute() {
        // Task function for a Source's initialize step. It returns whatever that step returns and
        // passes along the completion source captured at creation.
        return this.arg$1._lambda$initializeAsync$714(this.arg$2);
    }
}
