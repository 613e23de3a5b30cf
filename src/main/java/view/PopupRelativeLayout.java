/*
 * A RelativeLayout that takes every touch that reaches it, and offers key presses to its
 * descendants before its own key listener and default handling.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import util.ViewUtil;

public class PopupRelativeLayout extends RelativeLayout {
    protected OnKeyListener onKeyListener;

    public PopupRelativeLayout(Context context) {
        this(context, null);
    }

    public PopupRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Letting the layout take focus in touch mode lets key events reach onKeyDown.
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When clickable or disabled, it takes every touch for itself and its children get none.
        return isClickable() || !isEnabled() ? true : super.onInterceptTouchEvent(ev);
    }

    /**
     * Always returns true, so touches never fall through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }

    /**
     * Each descendant except this layout gets the key first, and the first one to return true ends
     * the search. After that come the stored listener, then RelativeLayout's own handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        for(View view : ViewUtil.getAllChildren(this)){
            if(view != this && view.onKeyDown(keyCode,event)){
                return true;
            }
        }
        return (onKeyListener != null && onKeyListener.onKey(this, keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
        onKeyListener = listener;
    }


}
