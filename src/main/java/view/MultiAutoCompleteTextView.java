/*
 * Wraps the platform multi-token auto-complete field so that its suggestion drop-down stays hidden
 * while the view is being framed and while a token filter is running. It also reports each filter
 * constraint to an optional listener. performFiltering for a token raises isFiltering,
 * onFilterComplete lowers it, and showDropDown checks it together with isSettingFrame. Touch
 * handling separately keeps the parent from taking gestures when the text overflows the view.
 */
package view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListPopupWindow;

public class MultiAutoCompleteTextView extends android.widget.MultiAutoCompleteTextView {
    private OnNewConstraintListener onNewConstraint;
    private boolean isSettingFrame, isFiltering;
    private ListPopupWindow mPopup;

    public MultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor calls applyHacks only while mPopup is still null; the one- and
        // two-argument constructors do not call it at all.
        if (mPopup == null) {
            applyHacks();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyHacks();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void applyHacks() {
    }

    /**
     * Keeps the parent from intercepting touches while the text itself can scroll.
     *
     * @param event the touch event.
     * @return true if consumed, else false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On touch down with scrollable content, claim the gesture; release it on up or cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (getMaxLines() > 0 && getLineCount() > getMaxLines()
                || getLayout() != null && getLayout().getHeight() > getHeight())) {
            // Precedence groups the test as (maxLines set and exceeded) or (layout taller than the
            // view); e.g. maxLines 3 with 5 laid-out lines claims the gesture, so an enclosing
            // scroll container cannot take it.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // isSettingFrame is raised only for the duration of the super call, so any showDropDown
        // triggered while the frame changes is ignored.
        isSettingFrame = true;
        boolean ret = super.setFrame(l, t, r, b);
        isSettingFrame = false;
        return ret;
    }

    @Override
    public void showDropDown() {
        if (!isSettingFrame && !isFiltering) {
            super.showDropDown();
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // When the text is too short to filter, the listener gets null to signal that there is no
        // constraint. isFiltering is cleared here because no filter will run to clear it in
        // onFilterComplete.
        if (!enoughToFilter()) {
            if (onNewConstraint != null) {
                onNewConstraint.onNewConstraint(null);
            }
            isFiltering = false;
        }

        super.performFiltering(text, keyCode);
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // Raised before the filter starts; showDropDown stays suppressed until onFilterComplete
        // resets it.
        isFiltering = true;

        if (onNewConstraint != null) {
            onNewConstraint.onNewConstraint(text.subSequence(start, end));
        }

        super.performFiltering(text, start, end, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        // Cleared before the super call because the superclass may show the drop-down from within
        // it, and that would otherwise be blocked.
        isFiltering = false;
        super.onFilterComplete(count);
    }

    public OnNewConstraintListener getOnNewConstraint() {
        return onNewConstraint;
    }

    public void setOnNewConstraint(OnNewConstraintListener onNewConstraint) {
        this.onNewConstraint = onNewConstraint;
    }

    public interface OnNewConstraintListener {
        void onNewConstraint(CharSequence constraint);
    }
}
