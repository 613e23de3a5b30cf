/*
 * Performs the same tokenizing as a tag tokenizer fixed to '@': a token runs from just after an
 * '@' to the next whitespace, control char or '@'. terminateToken adds a space and, for spanned
 * completions, a blue colour span over the whole result.
 */
package view.tokenizer;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

public class UserTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {


    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // Whitespace met before any '@' means the cursor is outside a mention, so the cursor
        // itself is returned as an empty token.
        while (i > 0 && text.charAt(i - 1) != '@') {
            if (text.charAt(i - 1) > ' ' && !Character.isSpaceChar(text.charAt(i - 1))) {
                i--;
            } else {
                return cursor;
            }
        }
        // The index 0 is reached only when no '@' was found, which again yields the cursor. For
        // "hi @bo" with cursor 6 the result is 4, just after the '@'.
        if (i <= 0) {
            i = cursor;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == '@') {
                return i;
            } else if (text.charAt(i) <= ' ' || Character.isSpaceChar(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        boolean hasTermination = false;
        while (i > 0 && (text.charAt(i - 1) <= ' ' || Character.isSpaceChar(text.charAt(i - 1)))) {
            i--;
            hasTermination = true;
        }
        // A completion ending in '@' is returned untouched.
        if (i > 0 && text.charAt(i - 1) == '@') {
            return text;
        }
        if (text instanceof Spanned) {
            // A space is added only when the text had no trailing whitespace; the copied spans
            // keep their positions because text is a prefix of the new string.
            SpannableString sp = new SpannableString(text + (hasTermination ? "" : " "));
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return sp;
        }
        // Non-spanned text always gets a space, even if it already ends in whitespace.
        return text + " ";
    }
}
