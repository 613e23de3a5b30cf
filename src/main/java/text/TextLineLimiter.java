/*
 * Keeps an EditText within its maximum line count by undoing any edit that would overflow it. The
 * constructor registers the limiter as a text watcher on the field. beforeTextChanged saves the
 * text and cursor before each edit, and afterTextChanged checks the new layout and, on overflow,
 * puts the saved text and cursor back. isEnabled is cleared while restoring, so the change that
 * setText itself fires is ignored.
 */
package text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextLineLimiter implements TextWatcher {

    private final EditText watchedEditText;

    private boolean isEnabled = true;

    private CharSequence beforeChangeText;
    private int beforeChangeCursorPos;
    private boolean beforeCursorAtEnd;

    public TextLineLimiter(EditText watchedEditText) {
        this.watchedEditText = watchedEditText;
        if (watchedEditText != null) {
            watchedEditText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (isEnabled && watchedEditText != null) {
            beforeChangeText = s.toString();
            // The cursor is taken at the end of the replaced range, clamped to the text length.
            // For example, replacing 2 chars at index 3 in a 4-char text gives min(4, 5) = 4,
            // which counts as at the end.
            beforeChangeCursorPos = Math.min(beforeChangeText.length(), start + count);
            beforeCursorAtEnd = (beforeChangeText.length() == beforeChangeCursorPos);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isEnabled && watchedEditText != null) {
            isEnabled = false;

            // editing in the last allowed line and width is exceeded
            final int maxLines = Math.max(watchedEditText.getMaxLines(), 1);
            float lastLineWidth = 0f;
            if (watchedEditText.getLayout() != null && watchedEditText.getLineCount() > 0) {
                lastLineWidth = watchedEditText.getLayout().getLineWidth(watchedEditText.getLineCount() - 1);
            }
            final int widthRemaining = watchedEditText.getWidth() - watchedEditText.getTotalPaddingLeft() - watchedEditText.getTotalPaddingRight();
            // With a limit of 3, a fourth line always rejects the edit. With exactly 3 lines, the
            // edit is rejected only when the last line is wider than the view width minus its
            // total left and right padding.
            if (watchedEditText.getLineCount() > maxLines ||
                    (watchedEditText.getLineCount() == maxLines && lastLineWidth > widthRemaining)) {
                watchedEditText.setText(beforeChangeText);

                // A cursor that was at the end goes back to the end of the restored text;
                // otherwise it returns to its saved position.
                if (beforeCursorAtEnd) {
                    watchedEditText.setSelection(beforeChangeText.length());
                } else {
                    watchedEditText.setSelection(beforeChangeCursorPos);
                }
            }

            isEnabled = true;
        }
    }
}
