package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class FeedViewModel$$Lambda$22 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$22(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$22(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$22(feedViewModel);
    }

    /**
     * The raw ObservableList cast drops element types, so onMyLikedReactionsChanged gets an
     * unchecked list. A wrong args type throws ClassCastException.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onMyLikedReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
