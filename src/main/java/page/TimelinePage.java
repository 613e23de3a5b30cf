/*
 * Binds TimelineViewModel to a PageView subclass through its MvvmPage annotation, with no child
 * layouts; the constructors only delegate, using null attributes or a zero style attribute when
 * omitted.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.TimelineViewModel;

/**
 * Page for the timeline
 */
@MvvmPage(TimelineViewModel.class)
public class TimelinePage extends PageView<TimelineViewModel> {

    public TimelinePage(Context context) {
        super(context, null);
    }

    public TimelinePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TimelinePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
