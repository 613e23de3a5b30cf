package viewmodel.cell;

final class ShowReportReactionAlertTask implements Runnable {
    /**
     * Captures nothing, so every of call returns this one shared instance.
     */
    private static final ShowReportReactionAlertTask instance = new ShowReportReactionAlertTask();

    private ShowReportReactionAlertTask() {
    }

    public static Runnable of() {
        return instance;
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel.showReportReactionAlert();
    }
}
