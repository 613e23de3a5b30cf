package viewmodel.cell;

import android.graphics.Bitmap;

import java.io.File;

import threading.TaskFunctionContinuation;

/**
 * Continuation bound to a FeedViewModel and two Files. The Files are passed on in the order they
 * were given to of.
 */
final class SaveReactionThumbnailContinuation implements TaskFunctionContinuation {
    private final FeedViewModel viewModel;
    private final File tmpThumbFile;
    private final File pendingThumbFile;

    private SaveReactionThumbnailContinuation(FeedViewModel feedViewModel, File file, File file2) {
        this.viewModel = feedViewModel;
        this.tmpThumbFile = file;
        this.pendingThumbFile = file2;
    }

    private static TaskFunctionContinuation create(FeedViewModel feedViewModel, File file, File file2) {
        return new SaveReactionThumbnailContinuation(feedViewModel, file, file2);
    }

    public static TaskFunctionContinuation of(FeedViewModel feedViewModel, File file, File file2) {
        return new SaveReactionThumbnailContinuation(feedViewModel, file, file2);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object obj) {
        // The incoming result is cast to Bitmap, so the preceding task must yield a Bitmap or
        // null, or a ClassCastException is thrown.
        return this.viewModel.saveReactionThumbnail(this.tmpThumbFile, this.pendingThumbFile, (Bitmap) obj);
    }
}
