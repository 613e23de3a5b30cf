/*
 * Adapts an EventTarget callback to onReactionPlayerStatusPropertyChanged on the captured view
 * model, casting the untyped source to Observable and args to Integer.
 */
package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class ReactionPlayerStatusChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private ReactionPlayerStatusChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new ReactionPlayerStatusChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new ReactionPlayerStatusChangedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // Mismatched source or argument types throw ClassCastException before the view model
        // handler runs.
        this.viewModel.onReactionPlayerStatusPropertyChanged((Observable) source, (Integer) args);
    }
}
