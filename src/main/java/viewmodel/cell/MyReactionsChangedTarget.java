/*
 * Adapts an untyped EventTarget callback to FeedViewModel.onMyReactionsChanged. The holder of this
 * target calls accept with a plain source and args, which are cast and passed to the single view
 * model captured by of.
 */
package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class MyReactionsChangedTarget implements EventTarget {
    /**
     * Held strongly, so the view model stays reachable for as long as this target is.
     */
    private final FeedViewModel viewModel;

    private MyReactionsChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new MyReactionsChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new MyReactionsChangedTarget(feedViewModel);
    }

    /**
     * Source must be an ObservableList and args a ListChangedEvent.Args. Other types throw
     * ClassCastException before onMyReactionsChanged is called.
     */
    @Override
    public void accept(Object source, Object args) {
        this.viewModel.onMyReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
