/*
 * Chooses which child layout the people page shows. It starts at the followers layout and switches
 * only when the activity's link data has action PEOPLE and a nonzero initial page.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.ObservableInt;

import com.evdevo.dumbstruck.R;

import page.Action;
import page.PageLinkData;

public class PeopleViewModel extends PageViewModel {
    public final ObservableInt currentChild = new ObservableInt(R.layout.page_followers);

    @Override
    public void onInitialize(PageActivity<?> activity) {
        PageLinkData pageLinkData = activity.getPageLinkData();
        if (pageLinkData == null || pageLinkData.getAction() != Action.PEOPLE)
            return;

        // Zero means no page was given, so the followers default is kept.
        if (pageLinkData.getInitialPageRes() != 0)
            currentChild.set(pageLinkData.getInitialPageRes());
    }
}
