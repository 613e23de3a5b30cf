/*
 * Mirrors touch input through the centre when touchInverted is set. Each event's coordinates are
 * reflected before the RecyclerView logic sees them, then restored so the caller's event is
 * unchanged. Touch and generic motion events are not consumed while disabled.
 */
package view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TableRecyclerView extends RecyclerView {
    protected boolean touchInverted;

    public TableRecyclerView(Context context) {
        this(context, null);
    }

    public TableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // With a width of 400, x = 100 becomes 300. Interception still runs while disabled, just
        // without the reflection.
        if (isTouchInverted() && isEnabled()) e.setLocation(this.getWidth() - x, this.getHeight() - y);

        boolean value = super.onInterceptTouchEvent(e);

        // The event object goes on to other handlers, so its original coordinates are put back.
        e.setLocation(x, y);

        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the event unconsumed.
        if (!isEnabled()) return false;

        float x = e.getX();
        float y = e.getY();

        if (isTouchInverted()) e.setLocation(this.getWidth() - x, this.getHeight() - y);

        boolean value = super.onTouchEvent(e);

        e.setLocation(x, y);

        return value;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        if (!isEnabled()) return false;

        float x = e.getX();
        float y = e.getY();

        if (isTouchInverted()) e.setLocation(this.getWidth() - x, this.getHeight() - y);

        boolean value = super.onGenericMotionEvent(e);

        e.setLocation(x, y);

        return value;
    }

    public boolean isTouchInverted() {
        return touchInverted;
    }

    public void setTouchInverted(boolean touchInverted) {
        this.touchInverted = touchInverted;
    }
}
