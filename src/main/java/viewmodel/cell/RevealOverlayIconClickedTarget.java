/*
 * Adapts an EventTarget callback to the view model's onRevealOverlayIconClicked, casting the
 * source to DumbstruckPlayer and args to RevealOverlay.IconClickedArgs.
 */
package viewmodel.cell;

import event.EventTarget;

import model.reaction.RevealOverlay;

import view.DumbstruckPlayer;

final class RevealOverlayIconClickedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private RevealOverlayIconClickedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new RevealOverlayIconClickedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new RevealOverlayIconClickedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // Events from another source type or with other argument types throw ClassCastException
        // before the view model runs its handler.
        this.viewModel.onRevealOverlayIconClicked((DumbstruckPlayer) source, (RevealOverlay.IconClickedArgs) args);
    }
}
