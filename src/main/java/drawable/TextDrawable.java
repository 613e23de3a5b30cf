/*
 * Draws a filled, optionally rounded rectangle with one centered line of text on it, all worked
 * out from the current bounds on each draw. The builder collects settings through chained
 * interfaces: optional configuration first, then the shape, then the text and fill color. The
 * private constructor copies these into final fields and three paints, for fill, border stroke and
 * text. A font size of 0 or less makes the text scale with the bounds and gives no intrinsic size;
 * a positive one fixes the text size and derives the intrinsic size from the text.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text centered on a filled rectangle or rounded rectangle, with an optional border and padding,
 * such as a badge bubble with a count. Built with builder():
 * <pre><code>TextDrawable.builder().beginConfig().textColor(Color.WHITE).endConfig().roundRect(r).build("7", color)</code></pre>
 */
public class TextDrawable extends Drawable {

    /**
     * A roundRect radius that rounds the short sides fully, giving a pill (or a circle when the
     * drawable is square).
     */
    private static final int FULLY_ROUNDED = Integer.MIN_VALUE;

    /**
     * Never null; the constructor turns null into an empty string.
     */
    private final String text;
    /**
     * Corner radius in pixels, or FULLY_ROUNDED to derive it from the bounds on each draw.
     */
    private final int radius;
    /**
     * 0 or less means the text size follows the bounds, as set in draw().
     */
    private final int fontSize;
    /**
     * Pixels; it narrows the text area on each side by its full width.
     */
    private final int borderThickness;
    private final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Fill paint, the only one the color filter reaches.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder builder, String text, int color) {
        this.text = text != null ? text : "";
        radius = builder.radius;
        fontSize = builder.fontSize;
        borderThickness = builder.borderThickness;
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        paddingBottom = builder.paddingBottom;

        paint.setColor(color);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // Without a border color the border takes the fill color, so it blends into the fill and
        // only shrinks the text area.
        borderPaint.setColor(builder.borderColor != null ? builder.borderColor : color);

        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.font);
        // CENTER alignment makes the x passed to drawText the middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (fontSize > 0) {
            // A fixed size is set once here; an automatic one is set on each draw.
            textPaint.setTextSize(fontSize);
        }
    }

    public static IShapeBuilder builder() {
        // A new builder on each call, seen only through its interfaces.
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // Empty bounds draw nothing.
        if (rect.isEmpty()) {
            return;
        }

        // FULLY_ROUNDED takes half the short side: 40x20 bounds give a radius of 10, so the ends
        // are semicircles.
        float cornerRadius = radius == FULLY_ROUNDED ? Math.min(rect.width(), rect.height()) / 2 : radius;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (borderThickness > 0) {
            // The stroke is centered on its path, so the path is inset by half of it.
            RectF borderRect = new RectF(rect);
            borderRect.inset(borderThickness / 2f, borderThickness / 2f);
            // Shrinks the radius by the same half so the border's curve follows the fill's. With
            // radius 10 and thickness 4 the border path has radius 8; it never goes below 0.
            float borderRadius = Math.max(cornerRadius - borderThickness / 2f, 0);
            canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
        }

        // Without a font size the text takes half of the smaller side.
        if (fontSize <= 0) {
            // The 40x20 example gets a text size of 10.
            textPaint.setTextSize(Math.min(rect.width(), rect.height()) / 2);
        }

        // The text area leaves out the whole border thickness plus the padding on each side.
        float left = rect.left + borderThickness + paddingLeft;
        float right = rect.right - borderThickness - paddingRight;
        float top = rect.top + borderThickness + paddingTop;
        float bottom = rect.bottom - borderThickness - paddingBottom;
        // Ascent is negative, so this puts the middle of the glyph box on the area's center. An
        // ascent of -8 and a descent of 2 place the baseline 3 below the center.
        float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, (left + right) / 2, baseline, textPaint);
    }

    /**
     * With a font size, the text plus padding and border; a fully rounded shape is at least as
     * wide as it is high. Without one, -1, so the drawable takes whatever bounds it gets.
     */
    @Override
    public int getIntrinsicWidth() {
        if (fontSize <= 0) {
            return -1;
        }
        // Uses the text size set in the constructor; the text width is rounded up so the text is
        // not clipped.
        int width = (int) Math.ceil(textPaint.measureText(text)) + paddingLeft + paddingRight + 2 * borderThickness;
        // A fully rounded shape is never narrower than it is high: text 8 wide with a height of 20
        // gives a width of 20, a circle.
        return radius == FULLY_ROUNDED ? Math.max(width, getIntrinsicHeight()) : width;
    }

    @Override
    public int getIntrinsicHeight() {
        if (fontSize <= 0) {
            return -1;
        }
        // Line height from the text paint's ascent to its descent, plus padding and both border
        // sides.
        return (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + paddingTop + paddingBottom + 2 * borderThickness;
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces each paint's alpha, including any alpha that came with the colors.
        paint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The border and the text are not filtered.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and colors with alpha can leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * First step of the chain: configure, or go straight to the shape.
     */
    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        /**
         * Integer.MIN_VALUE rounds the short sides fully.
         */
        IBuilder roundRect(int radius);

        /**
         * Square corners; this also sets the builder's radius to 0.
         */
        TextDrawable buildRect(String text, int color);
    }

    /**
     * Settings step. Each call returns the same builder, and endConfig goes back to choosing the
     * shape.
     */
    public interface IConfigBuilder {
        IConfigBuilder useFont(Typeface font);

        IConfigBuilder textColor(int color);

        /**
         * Thickness in pixels; 0 or less draws no border.
         */
        IConfigBuilder withBorder(int thickness);

        /**
         * Without it the border has the fill color.
         */
        IConfigBuilder borderColor(int color);

        /**
         * The list's default colour; null leaves the border in the shape's colour.
         */
        IConfigBuilder borderColor(ColorStateList colors);

        /**
         * 0 or less lets the text size follow the bounds.
         */
        IConfigBuilder fontSize(int size);

        IConfigBuilder paddingTop(int padding);

        IConfigBuilder paddingBottom(int padding);

        IConfigBuilder paddingLeft(int padding);

        IConfigBuilder paddingRight(int padding);

        IShapeBuilder endConfig();
    }

    /**
     * Last step: the text and the fill color.
     */
    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /**
     * Every drawable built copies the settings, so the builder can be changed and used again.
     */
    private static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        private Typeface font = Typeface.DEFAULT;
        /**
         * Opaque white.
         */
        private int textColor = 0xffffffff;
        private int borderThickness = 0;
        /**
         * Null means the border uses the fill color.
         */
        private Integer borderColor = null;
        private int fontSize = -1;
        private int paddingLeft, paddingTop, paddingRight, paddingBottom;
        /**
         * 0 gives square corners.
         */
        private int radius = 0;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder borderColor(int color) {
            borderColor = color;
            return this;
        }

        @Override
        public IConfigBuilder borderColor(ColorStateList colors) {
            borderColor = colors != null ? colors.getDefaultColor() : null;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder paddingTop(int padding) {
            paddingTop = padding;
            return this;
        }

        @Override
        public IConfigBuilder paddingBottom(int padding) {
            paddingBottom = padding;
            return this;
        }

        @Override
        public IConfigBuilder paddingLeft(int padding) {
            paddingLeft = padding;
            return this;
        }

        @Override
        public IConfigBuilder paddingRight(int padding) {
            paddingRight = padding;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IBuilder roundRect(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            // Cleared so a radius from an earlier roundRect on this builder does not round this
            // rectangle.
            radius = 0;
            return build(text, color);
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
