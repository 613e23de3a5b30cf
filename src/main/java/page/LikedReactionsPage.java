/*
 * Liked reactions page view tied to LikedReactionsViewModel by MvvmPage; PageInfo reads the
 * annotation from this class and creates the view model, logging and leaving it null if creation
 * fails.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.LikedReactionsViewModel;

@MvvmPage(LikedReactionsViewModel.class)
public class LikedReactionsPage extends PageView<LikedReactionsViewModel> {

    public LikedReactionsPage(Context context) {
        super(context, null);
    }

    public LikedReactionsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LikedReactionsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
