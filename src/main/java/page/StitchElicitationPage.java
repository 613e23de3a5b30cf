/*
 * Binds StitchElicitationViewModel to a RootPageView subclass through its MvvmPage annotation,
 * with no child layouts; the constructors add nothing and pass null attributes or a zero style
 * attribute when omitted.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.StitchElicitationViewModel;

/**
 * Page for the stitch elicitation process
 */

@MvvmPage(StitchElicitationViewModel.class)
public class StitchElicitationPage extends RootPageView<StitchElicitationViewModel> {

    public StitchElicitationPage(Context context) {
        super(context, null);
    }

    public StitchElicitationPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public StitchElicitationPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
