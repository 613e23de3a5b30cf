/*
 * Binds a Stitcher so that running this Runnable calls its mergeAudio method; it schedules nothing
 * itself and only forwards the call.
 */
package video;

final class ScheduleAudioMergeRunnable implements Runnable {
    private final Stitcher stitcher;

    private ScheduleAudioMergeRunnable(Stitcher stitcher) {
        this.stitcher = stitcher;
    }

    private static Runnable create(Stitcher stitcher) {
        return new ScheduleAudioMergeRunnable(stitcher);
    }

    public static Runnable of(Stitcher stitcher) {
        return new ScheduleAudioMergeRunnable(stitcher);
    }

    @Override
    public void run() {
        this.stitcher.mergeAudio();
    }
}
