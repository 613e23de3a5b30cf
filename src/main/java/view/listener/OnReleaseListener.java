package view.listener;

import android.view.View;

/**
 * Generic button release listener.
 */
public interface OnReleaseListener
{
    /**
     * Called when the button is being released.
     * @param button The button view.
     */
    void onRelease(View button);
}
