package view.listener;

import android.view.View;

/**
 * Generic button press listener.
 */
public interface OnPressListener
{
    /**
     * Called when the button is being pressed.
     * @param button The button view.
     */
    void onPress(View button);
}
