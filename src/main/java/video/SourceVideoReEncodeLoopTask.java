/*
 * Wraps Stitcher.Source.runVideoReEncodeLoop as a TaskAction. execute takes no arguments from the
 * task runner, calls that loop on the captured source and returns only when the loop method
 * returns.
 */
package video;

import threading.TaskAction;

final class SourceVideoReEncodeLoopTask implements TaskAction {
    private final Stitcher.Source source;

    private SourceVideoReEncodeLoopTask(Stitcher.Source source) {
        this.source = source;
    }

    private static TaskAction create(Stitcher.Source source) {
        return new SourceVideoReEncodeLoopTask(source);
    }

    public static TaskAction of(Stitcher.Source source) {
        return new SourceVideoReEncodeLoopTask(source);
    }

    @Override
    public void execute() {
        this.source.runVideoReEncodeLoop();
    }
}
