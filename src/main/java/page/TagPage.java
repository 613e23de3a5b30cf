/*
 * Binds TagViewModel to a RootPageView subclass through its MvvmPage annotation; the three
 * constructors only pass their arguments to the parent.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.TagViewModel;

/**
 * The page for tags
 */

@MvvmPage(TagViewModel.class)
public class TagPage extends RootPageView<TagViewModel> {
    public TagPage(Context context) {
        super(context, null);
    }

    public TagPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TagPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
