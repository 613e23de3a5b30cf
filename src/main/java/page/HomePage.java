/*
 * Home page view; the MvvmPage annotation supplies HomeViewModel as the view model class that
 * PageInfo reads from this page's runtime class and instantiates.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.HomeViewModel;

@MvvmPage(HomeViewModel.class)
public class HomePage extends RootPageView<HomeViewModel> {

    public HomePage(Context context) {
        super(context, null);
    }

    public HomePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HomePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
