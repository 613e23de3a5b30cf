package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$20 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$20(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$20(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$20(feedViewModel);
    }

    /**
     * Observable source and Integer args are required. Otherwise ClassCastException is thrown
     * before onContentDurationMsChanged runs on the captured view model.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onContentDurationMsChanged((Observable) source, (Integer) args);
    }
}
