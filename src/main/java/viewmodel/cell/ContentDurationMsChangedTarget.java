/*
 * Adapts the generic EventTarget callback to the view model's onContentDurationMsChanged, casting
 * the untyped source and args to the types that handler takes.
 */
package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class ContentDurationMsChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private ContentDurationMsChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new ContentDurationMsChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new ContentDurationMsChangedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // A source that is not an Observable or args that are not an Integer throw
        // ClassCastException before the view model is reached.
        this.viewModel.onContentDurationMsChanged((Observable) source, (Integer) args);
    }
}
