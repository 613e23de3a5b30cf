/*
 * Forwards property-change events to FeedViewModel.onReactionPagePropertyChanged. Whoever holds
 * this EventTarget calls accept with an untyped source and args, which are cast and handed to the
 * view model captured by of.
 */
package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class ReactionPageChangedTarget implements EventTarget {
    /**
     * Strong reference, so the view model stays reachable while this target is.
     */
    private final FeedViewModel viewModel;

    private ReactionPageChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new ReactionPageChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new ReactionPageChangedTarget(feedViewModel);
    }

    /**
     * Expects an Observable source and Integer args. Other types throw ClassCastException here,
     * before onReactionPagePropertyChanged is reached.
     */
    @Override
    public void accept(Object source, Object args) {
        this.viewModel.onReactionPagePropertyChanged((Observable) source, (Integer) args);
    }
}
