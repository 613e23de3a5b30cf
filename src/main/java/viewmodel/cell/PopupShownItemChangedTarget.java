package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class PopupShownItemChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private PopupShownItemChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new PopupShownItemChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new PopupShownItemChangedTarget(feedViewModel);
    }

    /**
     * Source must be an Observable and args an Integer, or the cast throws ClassCastException
     * before onPopupShownItemChanged runs.
     */
    @Override
    public void accept(Object source, Object args) {
        this.viewModel.onPopupShownItemChanged((Observable) source, (Integer) args);
    }
}
