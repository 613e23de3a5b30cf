/*
 * Consumer holding a Runnable; on accept it passes that Runnable and the incoming Boolean to the
 * static FeedViewModel.runIfPermitted, so no view model instance is captured.
 */
package viewmodel.cell;

import lambda.Consumer;

final class RecordPermissionResultConsumer implements Consumer {
    private final Runnable action;

    private RecordPermissionResultConsumer(Runnable runnable) {
        this.action = runnable;
    }

    private static Consumer create(Runnable runnable) {
        return new RecordPermissionResultConsumer(runnable);
    }

    public static Consumer of(Runnable runnable) {
        return new RecordPermissionResultConsumer(runnable);
    }

    @Override // lambda.Consumer
    public void accept(Object obj) {
        FeedViewModel.runIfPermitted(this.action, (Boolean) obj);
    }
}
