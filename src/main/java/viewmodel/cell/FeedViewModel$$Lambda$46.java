package viewmodel.cell;

import lambda.Consumer;

/**
 * Consumer bound to a Runnable and to no view model.
 */
final class FeedViewModel$$Lambda$46 implements Consumer {
    private final Runnable arg$1;

    private FeedViewModel$$Lambda$46(Runnable runnable) {
        this.arg$1 = runnable;
    }

    private static Consumer create(Runnable runnable) {
        return new FeedViewModel$$Lambda$46(runnable);
    }

    public static Consumer of(Runnable runnable) {
        return new FeedViewModel$$Lambda$46(runnable);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        // The value is cast to Boolean, so anything else throws ClassCastException.
        FeedViewModel._lambda$performWithRecordPermission$558(this.arg$1, (Boolean) obj);
    }
}
