package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class FeedViewModel$$Lambda$21 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$21(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$21(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$21(feedViewModel);
    }

    /**
     * Source must be an ObservableList and args a ListChangedEvent.Args. Other types throw
     * ClassCastException before onMyReactionsChanged is called.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onMyReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
