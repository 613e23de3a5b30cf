/*
 * Rebuilds clickable, coloured UserTagSpans over every "@name" mention after each edit of the
 * text. The color can be changed between edits and takes effect on the next rescan.
 */
package binding.adapter.textview;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.dumbstruck.UserTag;

import span.UserTagSpan;

public class UserTagWatcher implements TextWatcher {
    public static final String PATTERN_STRING = "@([a-zA-Z0-9_-]{3,15})";
    private final Pattern userTagPattern = Pattern.compile(PATTERN_STRING);

    private int userTagColor;

    public UserTagWatcher(int userTagColor) {
        this.userTagColor = userTagColor;
    }

    public int getUserTagColor() {
        return userTagColor;
    }

    public UserTagWatcher setUserTagColor(int userTagColor) {
        this.userTagColor = userTagColor;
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
        // Old UserTagSpans are cleared first, so mentions that no longer match lose their spans
        // and none are stacked.
        UserTagSpan[] old = s.getSpans(0, s.length(), UserTagSpan.class);
        for (int i = old.length - 1; i >= 0; i--)
            s.removeSpan(old[i]);

        Matcher m = userTagPattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // The UserTag receives the matched text with its '@'. Its navigateTo becomes the
            // span's click action, and INCLUSIVE_EXCLUSIVE lets typing at the start of a mention
            // extend the span but not typing at its end.
            final UserTag userTag = new UserTag(s.subSequence(start, end).toString());
            s.setSpan(new UserTagSpan(userTagColor, userTag::navigateTo), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
