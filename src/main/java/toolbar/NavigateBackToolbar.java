/*
 * Back-button contract: a click event, an enabled flag, an icon set by resource or drawable with
 * optional animation, and visibility.
 */
package toolbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import event.Event;

public interface NavigateBackToolbar {
    Event<NavigateBackToolbar, View> getBackClickEventHandler();

    void setBackEnabled(boolean enable);

    boolean isBackEnabled();

    void setBackIcon(int iconId, boolean animate);

    void setBackIconDrawable(Drawable icon, boolean animate);

    void setBackVisibility(int visibility);
}
