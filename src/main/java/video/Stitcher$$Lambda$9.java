package video;

import android.os.Handler;

final class Stitcher$$Lambda$9 implements Runnable {
    private final Stitcher arg$1;
    private final Handler arg$2;

    private Stitcher$$Lambda$9(Stitcher stitcher, Handler handler) {
        this.arg$1 = stitcher;
        this.arg$2 = handler;
    }

    private static Runnable create(Stitcher stitcher, Handler handler) {
        return new Stitcher$$Lambda$9(stitcher, handler);
    }

    public static Runnable of(Stitcher stitcher, Handler handler) {
        return new Stitcher$$Lambda$9(stitcher, handler);
    }

    @Override
    public void run() {
        // Passes the handler captured at creation to the shutdown step, so the step uses the
        // handler that was current when this was built.
        this.arg$1._lambda$shutdown$711(this.arg$2);
    }
}
