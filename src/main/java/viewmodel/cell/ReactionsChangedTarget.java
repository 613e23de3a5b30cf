/*
 * Routes list-change events to FeedViewModel.onReactionsChanged. The event source calls accept
 * with untyped arguments, which are cast and forwarded to the single view model captured when of
 * builds the target.
 */
package viewmodel.cell;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class ReactionsChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private ReactionsChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new ReactionsChangedTarget(feedViewModel);
    }

    /**
     * Each call returns a new instance, so two targets for the same view model are distinct
     * objects and, with equals not overridden, never equal.
     */
    public static EventTarget of(FeedViewModel feedViewModel) {
        return new ReactionsChangedTarget(feedViewModel);
    }

    /**
     * Casts to ObservableList and ListChangedEvent.Args, then calls onReactionsChanged. A
     * mismatched event payload fails here with ClassCastException.
     */
    @Override
    public void accept(Object source, Object args) {
        this.viewModel.onReactionsChanged((ObservableList) source, (ListChangedEvent.Args) args);
    }
}
