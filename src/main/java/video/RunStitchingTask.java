/*
 * Packages one stitching job as a TaskAction. execute calls Stitcher.runStitching with the
 * recorder handler, destination file, callback handler, progress consumer and completion source
 * captured by of, in that order. execute returns nothing, so the task itself yields no value; what
 * the stitcher reports has to come through the objects passed to it.
 */
package video;

import android.os.Handler;

import java.io.File;

import lambda.Consumer;

import recording.RecorderHandler;

import threading.TaskAction;
import threading.TaskCompletionSource;

final class RunStitchingTask implements TaskAction {
    private final Stitcher stitcher;
    private final RecorderHandler recorderHandler;
    private final File destinationFile;
    /**
     * Kept apart from the recorder handler; the two go to the stitcher as separate arguments and
     * are never swapped here.
     */
    private final Handler callbackHandler;
    private final Consumer progressCallback;
    /**
     * Completion source for the stitch, forwarded as the last argument; this class never completes
     * it.
     */
    private final TaskCompletionSource stitchCompletion;

    private RunStitchingTask(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        this.stitcher = stitcher;
        this.recorderHandler = recorderHandler;
        this.destinationFile = file;
        this.callbackHandler = handler;
        this.progressCallback = consumer;
        this.stitchCompletion = taskCompletionSource;
    }

    private static TaskAction create(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        return new RunStitchingTask(stitcher, recorderHandler, file, handler, consumer, taskCompletionSource);
    }

    public static TaskAction of(Stitcher stitcher, RecorderHandler recorderHandler, File file, Handler handler, Consumer consumer, TaskCompletionSource taskCompletionSource) {
        return new RunStitchingTask(stitcher, recorderHandler, file, handler, consumer, taskCompletionSource);
    }

    @Override
    public void execute() {
        this.stitcher.runStitching(this.recorderHandler, this.destinationFile, this.callbackHandler, this.progressCallback, this.stitchCompletion);
    }
}
