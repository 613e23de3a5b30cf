/*
 * Wraps Stitcher.Source.runDecodeLoop as a TaskAction so that a task runner can run one source's
 * decode loop with the captured RecorderHandler. execute returns nothing and runs on whatever
 * thread invokes it, holding that thread until runDecodeLoop returns.
 */
package video;

import recording.RecorderHandler;

import threading.TaskAction;

final class SourceDecodeLoopTask implements TaskAction {
    private final Stitcher.Source source;
    private final RecorderHandler recorderHandler;

    private SourceDecodeLoopTask(Stitcher.Source source, RecorderHandler recorderHandler) {
        this.source = source;
        this.recorderHandler = recorderHandler;
    }

    private static TaskAction create(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new SourceDecodeLoopTask(source, recorderHandler);
    }

    public static TaskAction of(Stitcher.Source source, RecorderHandler recorderHandler) {
        return new SourceDecodeLoopTask(source, recorderHandler);
    }

    @Override
    public void execute() {
        this.source.runDecodeLoop(this.recorderHandler);
    }
}
