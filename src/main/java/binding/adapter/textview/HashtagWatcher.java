/*
 * Rebuilds clickable, coloured HashtagSpans over every hashtag after each edit of the text. The
 * color can be changed between edits and applies from the next pass.
 */
package binding.adapter.textview;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.dumbstruck.Hashtag;

import span.HashtagSpan;

public class HashtagWatcher implements TextWatcher {
    /**
     * Matches a '#' followed by one or more characters from the class; the whole match, '#'
     * included, becomes the span text.
     */
    public static final String PATTERN_STRING = "#([ء-يA-Za-z0-9_-]+)";
    private final Pattern hashTagPattern = Pattern.compile(PATTERN_STRING);

    private int hashTagColor;

    public HashtagWatcher(int hashTagColor) {
        this.hashTagColor = hashTagColor;
    }

    public int getHashTagColor() {
        return hashTagColor;
    }

    /**
     * Returns this so calls can be chained; existing spans keep their old color until
     * afterTextChanged runs again.
     */
    public HashtagWatcher setHashTagColor(int hashTagColor) {
        this.hashTagColor = hashTagColor;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All earlier HashtagSpans are removed first, so edited or deleted tags lose their spans
        // and no position gets two spans.
        HashtagSpan[] old = s.getSpans(0, s.length(), HashtagSpan.class);
        for (int i = old.length - 1; i >= 0; i--)
            s.removeSpan(old[i]);
        Matcher m = hashTagPattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // For "hi #cat_1 x" the match is start 3, end 9, so the Hashtag gets "#cat_1" and its
            // navigateTo becomes the click action.
            final Hashtag hashtag = new Hashtag(s.subSequence(start, end).toString());
            // INCLUSIVE_EXCLUSIVE means text typed at the start of a tag joins the span but text
            // typed at its end does not, until the next rescan.
            s.setSpan(new HashtagSpan(hashTagColor, hashtag::navigateTo), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
