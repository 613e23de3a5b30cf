package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$18 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$18(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$18(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$18(feedViewModel);
    }

    /**
     * The source must be an Observable and args an Integer, else ClassCastException. A null args
     * passes through to onReactionPlayerStatusPropertyChanged unchanged.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onReactionPlayerStatusPropertyChanged((Observable) source, (Integer) args);
    }
}
