package video;

import threading.TaskCompletionSource;

final class Stitcher$$Lambda$16 implements Runnable {
    private final Stitcher arg$1;
    private final TaskCompletionSource arg$2;

    private Stitcher$$Lambda$16(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        this.arg$1 = stitcher;
        this.arg$2 = taskCompletionSource;
    }

    private static Runnable create(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$16(stitcher, taskCompletionSource);
    }

    public static Runnable of(Stitcher stitcher, TaskCompletionSource taskCompletionSource) {
        return new Stitcher$$Lambda$16(stitcher, taskCompletionSource);
    }

    @Override
    public void run() {
        // Runs a Stitcher step with the captured completion source. Every run of this object
        // passes the same source instance.
        this.arg$1._lambda$null$698(this.arg$2);
    }
}
