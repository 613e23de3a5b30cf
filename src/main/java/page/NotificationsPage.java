/*
 * Notifications page view linked to NotificationsViewModel by its MvvmPage annotation; without
 * that annotation PageInfo would log an error and leave the page with no view model.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.NotificationsViewModel;

@MvvmPage(NotificationsViewModel.class)
public class NotificationsPage extends RootPageView<NotificationsViewModel> {

    public NotificationsPage(Context context) {
        super(context, null);
    }

    public NotificationsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NotificationsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
