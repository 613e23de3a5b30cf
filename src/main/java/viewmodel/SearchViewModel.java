/*
 * Page view model for search with no setup of its own. When it finishes outside CORE presentation,
 * the activity's exit transition becomes a fade.
 */
package viewmodel;

import activity.PageActivity;

import navigation.NavigationRequest;

public class SearchViewModel extends PageViewModel {

    public SearchViewModel() {
        super();
    }

    @Override
    public void onInitialize(final PageActivity<?> pageActivity) {

    }

    @Override
    public void onFinish() {
        super.onFinish();

        PageActivity activity = getActivity();
        if (activity != null && activity.getPresentationType() != NavigationRequest.PresentationType.CORE) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
