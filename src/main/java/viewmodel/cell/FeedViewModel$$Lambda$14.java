package viewmodel.cell;

import event.EventTarget;

import model.reaction.RevealOverlay;

import view.DumbstruckPlayer;

final class FeedViewModel$$Lambda$14 implements EventTarget {
    private final FeedViewModel arg$1;

    private FeedViewModel$$Lambda$14(FeedViewModel feedViewModel) {
        this.arg$1 = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$14(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new FeedViewModel$$Lambda$14(feedViewModel);
    }

    /**
     * The untyped source and args are cast before the call. Anything other than DumbstruckPlayer
     * and RevealOverlay.IconClickedArgs throws ClassCastException, while null passes unchanged.
     */
    @Override
    public void accept(Object source, Object args) {
        this.arg$1.onRevealOverlayIconClicked((DumbstruckPlayer) source, (RevealOverlay.IconClickedArgs) args);
    }
}
