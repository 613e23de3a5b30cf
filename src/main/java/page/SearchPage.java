/*
 * Declares a multi-page view driven by SearchViewModel, whose MvvmPage annotation lists three
 * child layouts in this order: user search, contacts search and Facebook search.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import view.page.MultiPageView;

import viewmodel.SearchViewModel;

@MvvmPage(value = SearchViewModel.class,
        childLayoutIds = {R.layout.page_search_user, R.layout.page_search_contacts, R.layout.page_search_facebook})
public class SearchPage extends MultiPageView<SearchViewModel> {

    // For creation from code, with null attributes handed to the parent.
    public SearchPage(Context context) {
        super(context, null);
    }

    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SearchPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
