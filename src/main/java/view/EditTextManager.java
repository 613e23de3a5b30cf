/*
 * Contract for objects that handle a key code and its KeyEvent and return a boolean result.
 */
package view;

import android.view.KeyEvent;

public interface EditTextManager {
	boolean handleKey(
			int keyCode,
			KeyEvent event);
}
