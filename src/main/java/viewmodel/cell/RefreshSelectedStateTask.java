/*
 * Runnable bound to one FeedViewModel; each run calls that model's onSelectedStateChanged, letting
 * the selected-state handler be scheduled or posted wherever a plain Runnable is accepted.
 */
package viewmodel.cell;

final class RefreshSelectedStateTask implements Runnable {
    private final FeedViewModel viewModel;

    private RefreshSelectedStateTask(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static Runnable create(FeedViewModel feedViewModel) {
        return new RefreshSelectedStateTask(feedViewModel);
    }

    public static Runnable of(FeedViewModel feedViewModel) {
        return new RefreshSelectedStateTask(feedViewModel);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.viewModel.onSelectedStateChanged();
    }
}
