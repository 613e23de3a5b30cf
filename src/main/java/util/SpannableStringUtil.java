/*
 * Builds styled text by replacing each "^s" token in a template, in order, with the text of a
 * SpanReplacement and attaching that replacement's character styles to just the inserted
 * characters. Replacements with a positive padding size are wrapped in one space on each side, and
 * those spaces are scaled horizontally by the padding size. The createIconReplacement overloads
 * all funnel into two Drawable-based builders that make a single-space replacement carrying a
 * ScaleImageSpan, so an icon can be dropped into a template through format. Resource-based
 * overloads load the drawable first, and a null context or drawable yields a null replacement.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.util.Pair;

import java.util.ArrayList;

import span.ScaleImageSpan;
import span.SpanReplacement;

public class SpannableStringUtil
{
    /**
     * Two characters long; format steps past each match by this length.
     */
    public static final String SPANNABLE_STRING_FORMAT_TOKEN = "^s";

    /**
     * Returns null only for a null template. With a null replacement array the template is
     * returned unchanged, tokens included; otherwise tokens beyond the last replacement are
     * stripped and replacements beyond the last token are ignored.
     */
    public static SpannableString format(String template, SpanReplacement... spanReplacements)
    {
        SpannableString ret = null;
        if(template != null)
        {
            String text = "";
            // The three lists are filled in step, one entry per consumed token, so index i in each
            // refers to spanReplacements[i]; the padding lists hold null for unpadded
            // replacements.
            ArrayList<Pair<Integer, Integer>> textRanges = new ArrayList<>();
            ArrayList<Pair<Integer, Integer>> paddingStartRanges = new ArrayList<>();
            ArrayList<Pair<Integer, Integer>> paddingEndRanges = new ArrayList<>();

            // End of the last consumed token in the template, where the next chunk of literal
            // template text begins.
            int lastSubStart = 0;
            if(spanReplacements != null)
            {
                int subStart = template.indexOf(SPANNABLE_STRING_FORMAT_TOKEN);
                // Stops at the last token or once every replacement has been used;
                // textRanges.size() doubles as the index of the next replacement.
                while(subStart >= 0 && subStart < template.length() && textRanges.size() < spanReplacements.length)
                {
                    SpanReplacement spanReplacement = spanReplacements[textRanges.size()];
                    CharSequence replacement = spanReplacement.getText();
                    boolean hasPadding = spanReplacement.getPaddingSizeEm() > 0;

                    if(hasPadding)
                        text += template.substring(lastSubStart, subStart) + " " + replacement + " ";
                    else
                        text += template.substring(lastSubStart, subStart) + replacement;


                    int spanEnd = text.length();
                    // Walks back from the end of the text built so far. Example: text "a " plus a
                    // padded "X" gives "a  X ", so spanEnd is 5 and spanStart is 5 - 1 - 2 = 2.
                    int spanStart = spanEnd - replacement.length() - (hasPadding ? 2 : 0);

                    if(hasPadding)
                    {
                        // Continuing the example, the padding covers [2,3) and [4,5), and the
                        // styled range is narrowed to [3,4) so styles never land on the spaces.
                        int paddingStartRangeStart = spanStart;
                        int paddingStartRangeEnd = spanStart + 1;
                        int paddingEndRangeStart = spanEnd - 1;
                        int paddingEndRangeEnd = spanEnd;

                        paddingStartRanges.add(new Pair<>(paddingStartRangeStart, paddingStartRangeEnd));
                        paddingEndRanges.add(new Pair<>(paddingEndRangeStart, paddingEndRangeEnd));

                        spanStart = paddingStartRangeEnd;
                        spanEnd = paddingEndRangeStart;
                    }
                    else
                    {
                        // Null placeholders keep these lists aligned with textRanges for the
                        // styling loop below.
                        paddingStartRanges.add(null);
                        paddingEndRanges.add(null);
                    }

                    textRanges.add(new Pair<Integer, Integer>(spanStart, spanEnd));

                    // The next search starts after this token, so inserted replacement text is
                    // never scanned for tokens.
                    lastSubStart = subStart + SPANNABLE_STRING_FORMAT_TOKEN.length();
                    subStart = template.indexOf(SPANNABLE_STRING_FORMAT_TOKEN, lastSubStart);
                }

                //remove any leftover tokens
                text += template.substring(lastSubStart).replace(SPANNABLE_STRING_FORMAT_TOKEN, "");
            }
            else
            {
                text = template;
            }

            // Spans are attached only after the whole string is built, because a SpannableString's
            // text is fixed when it is constructed.
            ret = new SpannableString(text);

            for(int i = 0; i < textRanges.size(); i++)
            {
                Pair<Integer, Integer> range = textRanges.get(i);
                Pair<Integer, Integer> paddingStartRange = paddingStartRanges.get(i);
                Pair<Integer, Integer> paddingEndRange = paddingEndRanges.get(i);
                // Index i is in bounds because the loop above never lets textRanges grow past
                // spanReplacements.length.
                SpanReplacement spanReplacement = spanReplacements[i];
                CharacterStyle[] styles = spanReplacement.getStyles();
                if(styles != null)
                {
                    for(CharacterStyle style : styles)
                        ret.setSpan(style, range.first, range.second, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // Padding ranges exist only for sizes above zero, so this scales the spaces for
                // any positive size other than 1; at exactly 1 the spaces keep their natural
                // width. A size of 0.5 draws each space at half width.
                if(spanReplacement.getPaddingSizeEm() >= 0 && spanReplacement.getPaddingSizeEm() != 1)
                {
                    if(paddingStartRange != null)
                        ret.setSpan(new ScaleXSpan(spanReplacement.getPaddingSizeEm()), paddingStartRange.first, paddingStartRange.second, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    if(paddingEndRange != null)
                        ret.setSpan(new ScaleXSpan(spanReplacement.getPaddingSizeEm()), paddingEndRange.first, paddingEndRange.second, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return ret;
    }

    /**
     * The overloads below fill in defaults: no tint, textSize 0 (no size span) and vertical
     * alignment 10. Java prefers an int argument as verticalAlignment over boxing it for the
     * Integer tint overload, so a tint must be passed as an Integer object.
     */
    public static SpanReplacement createIconReplacement(Context context, int resId)
    {
        return createIconReplacement(context, resId, null, 0, 10);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, float textSize)
    {
        return createIconReplacement(context, resId, null, textSize, 10);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, Integer tint)
    {
        return createIconReplacement(context, resId, tint, 0, 10);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, int verticalAlignment)
    {
        return createIconReplacement(context, resId, null, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, float textSize, int verticalAlignment)
    {
        return createIconReplacement(context, resId, null, textSize, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, Integer tint, int verticalAlignment)
    {
        return createIconReplacement(context, resId, tint, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, Integer tint, float textSize)
    {
        return createIconReplacement(context, resId, tint, textSize, 10);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable)
    {
        return createIconReplacement(drawable, null, 0, 10);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, float textSize)
    {
        return createIconReplacement(drawable, null, textSize, 10);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, Integer tint)
    {
        return createIconReplacement(drawable, tint, 0, 10);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, int verticalAlignment)
    {
        return createIconReplacement(drawable, null, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, float textSize, int verticalAlignment)
    {
        return createIconReplacement(drawable, null, textSize, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, Integer tint, int verticalAlignment)
    {
        return createIconReplacement(drawable, tint, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, Integer tint, float textSize)
    {
        return createIconReplacement(drawable, tint, textSize, 10);
    }

    /**
     * Loads the drawable from the context's resources and delegates to the Drawable builder; a
     * null context gives null.
     */
    public static SpanReplacement createIconReplacement(Context context, int resId, Integer tint, float textSize, int verticalAlignment)
    {
        SpanReplacement ret = null;

        if(context != null)
        {
            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(resId);
            ret = createIconReplacement(drawable, tint, textSize, verticalAlignment);
        }

        return ret;
    }

    /**
     * Builds a one-space replacement with padding 0.5, so format places it between two half-width
     * spaces. When textSize is positive, a RelativeSizeSpan comes before the image span in the
     * style array; zero or a negative value adds no size span.
     */
    public static SpanReplacement createIconReplacement(Drawable drawable, Integer tint, float textSize, int verticalAlignment)
    {
        SpanReplacement ret = null;

        if(drawable != null)
        {
            ScaleImageSpan drawableSpan = new ScaleImageSpan(drawable, verticalAlignment);
            // A null tint leaves the span's colour mode as the ScaleImageSpan constructor set it.
            if(tint != null)
            {
                //tint with the given color
                drawableSpan.setColorMode(2);
                drawableSpan.setColorTint(tint);
            }

            if(textSize > 0)
                ret = new SpanReplacement(" ", 0.5f, new CharacterStyle[]{new RelativeSizeSpan(textSize), drawableSpan});
            else
                ret = new SpanReplacement(" ", 0.5f, new CharacterStyle[]{drawableSpan});
        }

        return ret;
    }

    /**
     * The boolean overloads mirror the tint ones with the same defaults. The float literal 0f here
     * selects the textSize overload rather than the int verticalAlignment one.
     */
    public static SpanReplacement createIconReplacement(Context context, int resId, boolean tintWithTextColor)
    {
        return createIconReplacement(context, resId, tintWithTextColor, 0f);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, boolean tintWithTextColor, int verticalAlignment)
    {
        return createIconReplacement(context, resId, tintWithTextColor, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Context context, int resId, boolean tintWithTextColor, float textSize)
    {
        return createIconReplacement(context, resId, tintWithTextColor, textSize, 10);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, boolean tintWithTextColor)
    {
        return createIconReplacement(drawable, tintWithTextColor, 0f);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, boolean tintWithTextColor, int verticalAlignment)
    {
        return createIconReplacement(drawable, tintWithTextColor, 0, verticalAlignment);
    }

    public static SpanReplacement createIconReplacement(Drawable drawable, boolean tintWithTextColor, float textSize)
    {
        return createIconReplacement(drawable, tintWithTextColor, textSize, 10);
    }

    /**
     * Same loading path as the tint version; a null context gives null.
     */
    public static SpanReplacement createIconReplacement(Context context, int resId, boolean tintWithTextColor, float textSize, int verticalAlignment)
    {
        SpanReplacement ret = null;

        if(context != null)
        {
            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(resId);
            ret = createIconReplacement(drawable, tintWithTextColor, textSize, verticalAlignment);
        }

        return ret;
    }

    /**
     * Same shape as the Integer-tint builder, but it only switches the span to text-colour mode;
     * false leaves the mode unset.
     */
    public static SpanReplacement createIconReplacement(Drawable drawable, boolean tintWithTextColor, float textSize, int verticalAlignment)
    {
        SpanReplacement ret = null;

        if(drawable != null)
        {
            ScaleImageSpan drawableSpan = new ScaleImageSpan(drawable, verticalAlignment);
            //match the text color
            if(tintWithTextColor)
                drawableSpan.setColorMode(1);

            if(textSize > 0)
                ret = new SpanReplacement(" ", 0.5f, new CharacterStyle[]{new RelativeSizeSpan(textSize), drawableSpan});
            else
                ret = new SpanReplacement(" ", 0.5f, new CharacterStyle[]{drawableSpan});
        }

        return ret;
    }
}
