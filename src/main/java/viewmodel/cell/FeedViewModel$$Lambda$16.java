package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class FeedViewModel$$Lambda$16 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$16(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$16(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$16(feedViewModel);
    }

    /**
     * Casts source to Observable and args to Integer, then hands both to
     * onPlayerSalientStateChanged. A mismatched type throws ClassCastException.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onPlayerSalientStateChanged((Observable) source, (Integer) args);
    }
}
