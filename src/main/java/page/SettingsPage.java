/*
 * Binds SettingsViewModel to a RootPageView subclass through its MvvmPage annotation; the
 * constructors add nothing and pass null attributes or a zero style attribute when those are
 * omitted.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.RootPageView;

import viewmodel.SettingsViewModel;

/**
 * A page for settings
 */

@MvvmPage(SettingsViewModel.class)
public class SettingsPage extends RootPageView<SettingsViewModel> {

    public SettingsPage(Context context) {
        super(context, null);
    }

    public SettingsPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SettingsPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
