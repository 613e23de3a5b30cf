/*
 * Binds TestDriveViewModel to a RootPageView subclass through its MvvmPage annotation, which lists
 * no child layouts; the three constructors only pass their arguments to the parent.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.TestDriveViewModel;

@MvvmPage(TestDriveViewModel.class)
public class TestDrivePage extends RootPageView<TestDriveViewModel> {

    public TestDrivePage(Context context) {
        super(context, null);
    }

    public TestDrivePage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TestDrivePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
