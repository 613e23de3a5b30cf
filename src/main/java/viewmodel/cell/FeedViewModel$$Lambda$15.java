package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$15 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$15(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$15(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$15(feedViewModel);
    }

    /**
     * Source must be an Observable and args an Integer, or the cast throws ClassCastException
     * before _lambda$new$528 runs.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1._lambda$new$528((Observable) source, (Integer) args);
    }
}
