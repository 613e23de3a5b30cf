package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class FeedViewModel$$Lambda$23 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$23(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$23(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$23(feedViewModel);
    }

    /**
     * Casts to ObservableList and ListChangedEvent.Args, then calls onReactionsChanged. A
     * mismatched event payload fails here with ClassCastException.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
