package viewmodel.cell;

final class ShowReportPostAlertTask implements Runnable {
    /**
     * Captures nothing, so every of call returns this one shared instance.
     */
    private static final ShowReportPostAlertTask instance = new ShowReportPostAlertTask();

    private ShowReportPostAlertTask() {
    }

    public static Runnable of() {
        return instance;
    }

    @Override // java.lang.Runnable
    public void run() {
        FeedViewModel.showReportPostAlert();
    }
}
