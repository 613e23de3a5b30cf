/*
 * Messages page view; MvvmPage names MessagesViewModel, the class a PageInfo for this page
 * instantiates and, when a binding variable id is set, assigns to the page's bindings.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.MessagesViewModel;

@MvvmPage(MessagesViewModel.class)
public class MessagesPage extends RootPageView<MessagesViewModel> {

    public MessagesPage(Context context) {
        super(context, null);
    }

    public MessagesPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MessagesPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
