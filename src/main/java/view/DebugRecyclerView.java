/*
 * Wraps the layout pass of TableRecyclerView so that any Throwable it throws is logged to Logcat
 * and reported to Crashlytics as a non-fatal exception, then rethrown unchanged.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class DebugRecyclerView extends TableRecyclerView {
    /**
     * Used only to name a class in the failure report; when null, the report names this view's own
     * class.
     */
    private SuperRecyclerView superRecyclerView;

    public DebugRecyclerView(Context context) {
        super(context);
    }

    public DebugRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuperRecyclerView getSuperRecyclerView() {
        return this.superRecyclerView;
    }

    public void setSuperRecyclerView(SuperRecyclerView superRecyclerView) {
        this.superRecyclerView = superRecyclerView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable exception) {
            if (superRecyclerView != null) {
                Log.e(getClass().getSimpleName(),
                        "Caught RecyclerView onLayout exception in " + superRecyclerView.getClass().getSimpleName());
                Crashlytics.logException(
                        new Exception("Caught RecyclerView onLayout exception in " 
                            + superRecyclerView.getClass()
                            .getSimpleName()));
            } else {
                Log.e(getClass().getSimpleName(),
                        "Caught RecyclerView onLayout exception in " + getClass().getSimpleName());
                Crashlytics.logException(
                        new Exception("Caught RecyclerView onLayout exception in " 
                            + getClass()
                            .getSimpleName()));
            }
            // Rethrowing keeps the original failure behaviour, so the only thing added is the
            // logging.
            throw exception;
        }
    }
}
