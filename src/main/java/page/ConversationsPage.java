/*
 * Conversations screen view bound to ConversationsViewModel through the @MvvmPage annotation, with
 * all work delegated to RootPageView.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.ConversationsViewModel;

@MvvmPage(ConversationsViewModel.class)
public class ConversationsPage extends RootPageView<ConversationsViewModel> {

    /**
     * Code-only construction passes null attributes; the two-argument form uses default style 0.
     */
    public ConversationsPage(Context context) {
        super(context, null);
    }

    public ConversationsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ConversationsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
