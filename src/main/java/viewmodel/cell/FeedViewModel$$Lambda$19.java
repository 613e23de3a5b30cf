package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$19 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$19(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$19(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$19(feedViewModel);
    }

    /**
     * onRecordedTimeMsChanged receives the source as Observable and args as Integer. Any other
     * runtime type fails with ClassCastException first.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onRecordedTimeMsChanged((Observable) source, (Integer) args);
    }
}
