package view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

// Hosts borrowed views at a given screen location
public class MessagePopupLayout extends PopupRelativeLayout implements ViewBorrower<View> {

    /**
     * Holds the layout completion of the loan in progress. A later loan waits on it before
     * starting.
     */
    private TaskCompletionSource<Boolean> globalLayoutCompletion;

    // Guards reading, waiting on and replacing globalLayoutCompletion across loan threads.
    private final Object loanLock = new Object();

    // When attached to the Window from loan, this indicates the OnGlobalLayout event has occurred.
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Global layout fires on every layout pass, but the result may be set only once.
            if (globalLayoutCompletion != null && !globalLayoutCompletion.getTask().hasResult()) {
                globalLayoutCompletion.setResult(true);
            }
        }
    };

    public MessagePopupLayout(Context context) {
        super(context);
    }
    public MessagePopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MessagePopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Task<Void> loan(View view, Rect screenLoc) {
        // the returned task is completed once the view has been laid out at its screen location
        return Async.wrap(() -> {
            if (view == null) {
                return null;
            }

            // wait for any previous loan to finish its layout
            TaskCompletionSource<Boolean> newGlobalLayoutCompletion = new TaskCompletionSource<Boolean>();
            synchronized (loanLock) {
                TaskCompletionSource<Boolean> previousGlobalLayoutCompletion = globalLayoutCompletion;
                if (previousGlobalLayoutCompletion != null) {
                    previousGlobalLayoutCompletion.getResult();
                }
                globalLayoutCompletion = newGlobalLayoutCompletion;
            }

            // the view is added to this view, and thus is
            // offset by this view's location on the screen
            int[] layoutOffset = new int[2];
            getLocationOnScreen(layoutOffset);
            getHandler().post(() -> {
                // The listener is registered before the view is added, so the first layout after
                // adding is observed.
                view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                // A view can have only one parent. addView throws if the view is still attached
                // elsewhere.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, screenLoc.width(), screenLoc.height());
                // Example: a screen left of 300 with this layout at screen x 100 gives an x of
                // 200.
                view.setX(screenLoc.left - layoutOffset[0]);
                view.setY(screenLoc.top - layoutOffset[1]);
            });

            // block until the OnGlobalLayout event has occurred
            newGlobalLayoutCompletion.getResult();
            view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            // The field is cleared only if no newer loan has replaced it.
            synchronized (loanLock) {
                if (globalLayoutCompletion == newGlobalLayoutCompletion) {
                    // allow this object to be used for other views
                    globalLayoutCompletion = null;
                }
            }
            return null;
        });
    }
}
