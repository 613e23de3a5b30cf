/*
 * Adapts the untyped EventTarget callback to the view model's onMyLikedReactionsChanged, casting
 * the source to ObservableList and args to ListChangedEvent.Args.
 */
package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class MyLikedReactionsChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private MyLikedReactionsChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new MyLikedReactionsChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new MyLikedReactionsChangedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // Events raised with any other source or argument types fail with ClassCastException here.
        this.viewModel.onMyLikedReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
