package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$17 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$17(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$17(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$17(feedViewModel);
    }

    /**
     * Expects an Observable source and Integer args. Other types throw ClassCastException here,
     * before onReactionPagePropertyChanged is reached.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onReactionPagePropertyChanged((Observable) source, (Integer) args);
    }
}
