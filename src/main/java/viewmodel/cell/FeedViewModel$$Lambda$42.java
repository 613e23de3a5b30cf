package viewmodel.cell;

import android.graphics.Bitmap;

import java.io.File;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to a FeedViewModel and two Files. The Files are passed on in the order they
 * were given to of.
 */
final class FeedViewModel$$Lambda$42 implements TaskFunctionContinuation {
    private final FeedViewModel arg$1;
    private final File arg$2;
    private final File arg$3;

    private FeedViewModel$$Lambda$42(FeedViewModel feedViewModel, File file, File file2) {
        this.arg$1 = feedViewModel;
        this.arg$2 = file;
        this.arg$3 = file2;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel, File file, File file2) {
        return new FeedViewModel$$Lambda$42(feedViewModel, file, file2);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel, File file, File file2) {
        return new FeedViewModel$$Lambda$42(feedViewModel, file, file2);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The incoming result is cast to Bitmap, so the preceding task must yield a Bitmap or
        // null, or a ClassCastException is thrown.
        return this.arg$1._lambda$onSendReactionClicked$553(this.arg$2, this.arg$3, (Bitmap) obj);
    }
}
