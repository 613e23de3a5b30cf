/*
 * Declares a multi-page view driven by ProfileViewModel, whose MvvmPage annotation lists three
 * child layouts in this order: timeline, reactions and liked reactions.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import view.page.MultiPageView;

import viewmodel.ProfileViewModel;

@MvvmPage(value = ProfileViewModel.class,
        childLayoutIds = {R.layout.page_timeline, R.layout.page_reactions, R.layout.page_liked_reactions})
public class ProfilePage extends MultiPageView<ProfileViewModel> {

    // For creation from code, with null attributes handed to the parent.
    public ProfilePage(Context context) {
        super(context, null);
    }

    public ProfilePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ProfilePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
