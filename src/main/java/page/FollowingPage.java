/*
 * Following page view bound by its MvvmPage annotation to FollowingViewModel, which PageInfo
 * instantiates and initializes with the hosting PageActivity, or with null when the context is not
 * one.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.FollowingViewModel;

@MvvmPage(FollowingViewModel.class)
public class FollowingPage extends PageView<FollowingViewModel> {

    public FollowingPage(Context context) {
        super(context, null);
    }

    public FollowingPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FollowingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
