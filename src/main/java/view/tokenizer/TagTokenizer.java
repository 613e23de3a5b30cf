/*
 * Splits text for a MultiAutoCompleteTextView into tag tokens that begin after one of the
 * configured tag characters and end at whitespace, a control character or the next tag character.
 * findTokenStart and findTokenEnd bound the word being completed around the cursor, and
 * terminateToken appends a space to the chosen completion and, when it carries spans, colours the
 * whole result blue.
 */
package view.tokenizer;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

public class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    public static final char HASHTAG_CHAR = '#';
    public static final char USER_TAG_CHAR = '@';

    /**
     * When true, the returned token start includes the tag character itself rather than the index
     * just after it.
     */
    private boolean tagInclusive;
    private final char[] tagChars;

    public TagTokenizer(char... tagChars) {
        this(false, tagChars);
    }

    public TagTokenizer(boolean tagInclusive, char... tagChars) {
        this.tagInclusive = tagInclusive;
        this.tagChars = tagChars;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // Walks left while the previous char is part of a word; meeting whitespace first means the
        // cursor is not inside a tag, so the cursor itself is returned.
        while (i > 0 && !isTagChar(text.charAt(i - 1))) {
            if (text.charAt(i - 1) > ' ' && !Character.isSpaceChar(text.charAt(i - 1))) {
                i--;
            } else {
                return cursor;
            }
        }
        // Reaching the start of the text without a tag char also means no token. For "x #ab" with
        // cursor 5, the walk stops at 3, giving 3, or 2 when inclusive.
        if (i > 0) {
            if (tagInclusive)
                i--;
        } else {
            i = cursor;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        while (i < len) {
            char currChar = text.charAt(i);
            if (isTagChar(currChar) || currChar <= ' ' || Character.isSpaceChar(currChar)) {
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
        // Existing trailing whitespace counts as a terminator, so the spanned branch adds no
        // second space.
        while (i > 0 && (text.charAt(i - 1) <= ' ' || Character.isSpaceChar(text.charAt(i - 1)))) {
            i--;
            hasTermination = true;
        }
        // A completion ending in a tag char is returned as is, with no space or colour.
        if (i > 0 && isTagChar(text.charAt(i - 1))) {
            return text;
        }
        if (text instanceof Spanned) {
            // The original spans are copied first, then one blue span covers the whole result, the
            // added space included.
            SpannableString sp = new SpannableString(text + (hasTermination ? "" : " "));
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return sp;
        }
        // Plain text always gets a space appended, even if it already ends in whitespace.
        return text + " ";
    }

    /**
     * A linear scan; with an empty tagChars array nothing matches, so findTokenStart always
     * returns the cursor.
     */
    public boolean isTagChar(char c) {
        boolean found = false;
        for (char tagChar : tagChars) {
            if (tagChar == c) {
                found = true;
                break;
            }
        }
        return found;
    }
}
