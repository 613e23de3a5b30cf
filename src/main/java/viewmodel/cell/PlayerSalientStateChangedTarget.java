/*
 * Adapts an EventTarget notification to onPlayerSalientStateChanged on the captured view model,
 * casting source to Observable and args to Integer.
 */
package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class PlayerSalientStateChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private PlayerSalientStateChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new PlayerSalientStateChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new PlayerSalientStateChangedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // Wrong source or argument types throw ClassCastException here before the view model is
        // called.
        this.viewModel.onPlayerSalientStateChanged((Observable) source, (Integer) args);
    }
}
