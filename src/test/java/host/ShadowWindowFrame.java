package host;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The part of a window its views can see: Robolectric gives the whole display; a device leaves out
 * what the window's insets cover, such as the soft keyboard (Device shows it).
 */
@Implements(className = "com.android.internal.policy.DecorView")
public class ShadowWindowFrame extends ShadowViewGroup {

    @RealObject
    private View view;

    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            if (info != null) {
                Field visibleInsets = info.getClass().getDeclaredField("mVisibleInsets");
                visibleInsets.setAccessible(true);
                Rect insets = (Rect) visibleInsets.get(info);
                outRect.set(outRect.left + insets.left, outRect.top + insets.top, outRect.right - insets.right, outRect.bottom - insets.bottom);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
