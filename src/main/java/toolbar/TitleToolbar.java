package toolbar;

import android.graphics.Typeface;

public interface TitleToolbar {
    /**
     * @param color Sets text color in sRGB color space.
     */
    void setTitleColor(int color);

    /**
     * @param unit   The desired dimension unit as one of the
     *               TypedValue.COMPLEX_UNIT_* constants.
     * @param size   The desired size in the given units.
     */
    void setTitleSize(int unit, float size);

    void setTitleTypeface(Typeface typeface);

    /**
     * Accepts a CharSequence, so styled text can be passed.
     */
    void setTitle(CharSequence title);

    /**
     * @param color Sets text color in sRGB color space.
     */
    void setSubtitleColor(int color);

    /**
     * @param unit   The desired dimension unit as one of the
     *               TypedValue.COMPLEX_UNIT_* constants.
     * @param size   The desired size in the given units.
     */
    void setSubtitleSize(int unit, float size);

    void setSubtitleTypeface(Typeface typeface);

    /**
     * Takes a String rather than a CharSequence, so styled spans cannot be passed for the
     * subtitle.
     */
    void setSubtitle(String subtitle);
}
