/*
 * Adapts an EventTarget callback to the view model's onRecordedTimeMsChanged, casting the untyped
 * source to Observable and args to Integer.
 */
package viewmodel.cell;

import android.databinding.Observable;

import event.EventTarget;

final class RecordedTimeMsChangedTarget implements EventTarget {
    private final FeedViewModel viewModel;

    private RecordedTimeMsChangedTarget(FeedViewModel feedViewModel) {
        this.viewModel = feedViewModel;
    }

    private static EventTarget create(FeedViewModel feedViewModel) {
        return new RecordedTimeMsChangedTarget(feedViewModel);
    }

    public static EventTarget of(FeedViewModel feedViewModel) {
        return new RecordedTimeMsChangedTarget(feedViewModel);
    }

    @Override
    public void accept(Object source, Object args) {
        // Other source or argument types throw ClassCastException here, before the view model is
        // reached.
        this.viewModel.onRecordedTimeMsChanged((Observable) source, (Integer) args);
    }
}
