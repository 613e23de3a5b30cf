/*
 * Explore page view; its MvvmPage annotation names ExploreViewModel, the class a PageInfo built
 * for this page reads and creates with newInstance.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.ExploreViewModel;

@MvvmPage(ExploreViewModel.class)
public class ExplorePage extends RootPageView<ExploreViewModel> {

    /**
     * Chains with null attributes, so a page built in code gets no XML attributes.
     */
    public ExplorePage(Context context) {
        super(context, null);
    }

    public ExplorePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ExplorePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
