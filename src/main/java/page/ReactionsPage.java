/*
 * Binds ReactionsViewModel to a PageView subclass through its MvvmPage annotation, which lists no
 * child layouts; the three constructors only pass their arguments to the parent.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.ReactionsViewModel;

@MvvmPage(ReactionsViewModel.class)
public class ReactionsPage extends PageView<ReactionsViewModel> {
    public ReactionsPage(Context context) {
        super(context, null);
    }

    public ReactionsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ReactionsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
