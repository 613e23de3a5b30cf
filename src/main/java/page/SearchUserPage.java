/*
 * Binds SearchUserViewModel to a PageView subclass through its MvvmPage annotation, which lists no
 * child layouts; the three constructors only pass their arguments to the parent.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.SearchUserViewModel;

@MvvmPage(SearchUserViewModel.class)
public class SearchUserPage extends PageView<SearchUserViewModel> {

    public SearchUserPage(Context context) {
        super(context, null);
    }

    public SearchUserPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SearchUserPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
