/*
 * Forward-button contract, matching the back one: a click event, an enabled flag, an icon by
 * resource or drawable with optional animation, and visibility.
 */
package toolbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import event.Event;

public interface NavigateForwardToolbar {
    Event<NavigateForwardToolbar, View> getForwardClickEventHandler();

    void setForwardEnabled(boolean enable);

    boolean isForwardEnabled();

    void setForwardIcon(int iconId, boolean animate);

    void setForwardIconDrawable(Drawable icon, boolean animate);

    void setForwardVisibility(int visibility);
}
