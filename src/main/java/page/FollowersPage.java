/*
 * Followers page view whose MvvmPage annotation ties it to FollowersViewModel; PageInfo creates
 * that class for it unless the page properties ask to reuse the parent page's view model.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.FollowersViewModel;

@MvvmPage(FollowersViewModel.class)
public class FollowersPage extends PageView<FollowersViewModel> {

    public FollowersPage(Context context) {
        super(context, null);
    }

    public FollowersPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FollowersPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
