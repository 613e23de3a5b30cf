/*
 * Declares a multi-page view driven by PeopleViewModel, whose MvvmPage annotation lists two child
 * layouts, followers then following, in that order.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import view.page.MultiPageView;

import viewmodel.PeopleViewModel;

@MvvmPage(value = PeopleViewModel.class,
        childLayoutIds = {R.layout.page_followers, R.layout.page_following})
public class PeoplePage extends MultiPageView<PeopleViewModel> {

    // For creation from code, with null attributes handed to the parent.
    public PeoplePage(Context context) {
        super(context, null);
    }

    public PeoplePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PeoplePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
