/*
 * An EditText that offers its key events to an EditTextManager found among its parents when
 * attached, and consumes any event for which handleKey returns true. The manager reference is
 * cleared on detach, so without one the keys get plain EditText handling.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import util.ViewUtil;

public class ManagedEditText extends EditText {

    private EditTextManager parentManager;
    /**
     * True only while the super pre-IME dispatch runs after the manager declined the event, so
     * onKeyPreIme does not offer the same event a second time.
     */
    private boolean preImeOffered;

    public ManagedEditText(Context context) {
        super(context);
    }
    public ManagedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ManagedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        parentManager = ViewUtil.findParentOfType(this, EditTextManager.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        parentManager = null;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.d(getClass().getSimpleName(), "dispatchKeyEventPreIme" );
        if (parentManager != null) {
            if (parentManager.handleKey(event.getKeyCode(), event)) {
                return true;
            }
            preImeOffered = true;
        }
        try {
            return super.dispatchKeyEventPreIme(event);
        } finally {
            // Reset in finally, so an exception during dispatch cannot leave later events
            // unoffered.
            preImeOffered = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(getClass().getSimpleName(), "onKeyDown" + "   parentManager=" + parentManager);
        // An event the IME passes on is offered again here, so handleKey can see the same key both
        // before and after the IME.
        if (parentManager != null) {
            if (parentManager.handleKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d(getClass().getSimpleName(), "onKeyPreIme" + "   parentManager=" + parentManager);
        if (parentManager != null && !preImeOffered) {
            if (parentManager.handleKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
