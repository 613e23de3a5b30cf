/*
 * Binds SearchContactsViewModel to a PageView subclass through its MvvmPage annotation, with no
 * child layouts; the constructors only delegate, using null attributes or a zero style attribute
 * when omitted.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.SearchContactsViewModel;

@MvvmPage(SearchContactsViewModel.class)
public class SearchContactsPage extends PageView<SearchContactsViewModel> {
    public SearchContactsPage(Context context) {
        super(context, null);
    }

    public SearchContactsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SearchContactsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
