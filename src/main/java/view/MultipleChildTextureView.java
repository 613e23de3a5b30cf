/*
 * A TextureView whose invalidate also asks a chosen ancestor to redraw. It redraws just a set
 * rectangle if one is given; otherwise it redraws the whole ancestor when that ancestor is a View.
 */
package view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

/**
 *
 * This TextureView allows you to specify an ancestor view to
 * invalidate when this one does.
 */

public class MultipleChildTextureView extends TextureView{

    /**
     * Null turns the extra invalidation off.
     */
    private ViewParent invalidateParent;
    private Rect invalidateRect;
    private int[] invalidateLocation = {0,0};
    public MultipleChildTextureView(Context context) {
        super(context);
    }

    public MultipleChildTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleChildTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies of the location and rectangle are passed, so whatever the parent does with them
     * leaves the stored values unchanged. The view's own invalidate runs in every case, with or
     * without an ancestor.
     */
    @Override
    public void invalidate() {
        if (invalidateParent != null) {
            if (invalidateRect != null) {
                invalidateParent.invalidateChildInParent(invalidateLocation.clone(), new Rect(invalidateRect));
            } else if (invalidateParent instanceof View) {
                ((View)invalidateParent).invalidate();
            }
        }
        super.invalidate();
    }

    public ViewParent getInvalidateParent() {
        return invalidateParent;
    }

    public void setInvalidateParent(ViewParent parent) {
        this.invalidateParent = parent;
    }

    public Rect getInvalidateRect() {
        return invalidateRect;
    }

    public void setInvalidateRect(Rect invalidateRect) {
        this.invalidateRect = invalidateRect;
    }
}
