/*
 * Wraps a Stitcher.Source as a TaskAction, so executing the task runs that source's audio
 * re-encode loop.
 */
package video;

import threading.TaskAction;

final class SourceAudioReEncodeLoopTask implements TaskAction {
    private final Stitcher.Source source;

    private SourceAudioReEncodeLoopTask(Stitcher.Source source) {
        this.source = source;
    }

    private static TaskAction create(Stitcher.Source source) {
        return new SourceAudioReEncodeLoopTask(source);
    }

    /**
     * Each call returns a new task; a null source is not rejected here and fails only when execute
     * runs.
     */
    public static TaskAction of(Stitcher.Source source) {
        return new SourceAudioReEncodeLoopTask(source);
    }

    @Override
    public void execute() {
        this.source.runAudioReEncodeLoop();
    }
}
