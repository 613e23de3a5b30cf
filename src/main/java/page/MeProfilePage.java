/*
 * Profile page built on MultiPageView and bound to ProfileViewModel; its MvvmPage annotation also
 * lists three child layouts, the timeline, reactions and liked reactions pages, in that order,
 * while PageInfo itself reads only the view model class and binding variable from the annotation.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import view.page.MultiPageView;

import viewmodel.ProfileViewModel;

@MvvmPage(  value = ProfileViewModel.class, childLayoutIds = {
            R.layout.page_timeline,
            R.layout.page_reactions,
            R.layout.page_liked_reactions
            })
public class MeProfilePage extends MultiPageView<ProfileViewModel> {

    public MeProfilePage(Context context) {
        super(context, null);
    }

    public MeProfilePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MeProfilePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
