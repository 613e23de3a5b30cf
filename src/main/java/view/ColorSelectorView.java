/*
 * A horizontal color picker draws a rounded bar filled with a linear gradient of the configured
 * colors, plus a circular slider filled with the selected color. When the size or the colors
 * change, the gradient shader is rebuilt and drawn into a one-pixel-high bitmap, and its pixels
 * become gradientColors, the table that maps slider positions to colors. Touches move the slider,
 * and setSliderPos and setSelectedColor call each other so that selectedColor matches the pixel
 * under the slider. Until the first layout with colors there is no table, so selections are stored
 * without snapping.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;

import util.ColorUtil;
import util.MathUtils;

public class ColorSelectorView extends View{

    /**
     * Triggered from setSelectedColor with the new color whenever selectedColor actually changes.
     */
    public ColorSelectedEvent colorSelectedEventHandler = new ColorSelectedEvent();

    private Paint gradientPaint;
    private Paint sliderPaint;
    private Paint sliderOutlinePaint;

    /**
     * Gradient stops from left to right; null means the bar is drawn without a shader.
     */
    private int[] colors;
    /**
     * One color per pixel of bar width, indexed by slider position; null until the view is sized
     * with colors set.
     */
    private int[] gradientColors;
    /**
     * Starts as Color.TRANSPARENT, which saveGradientColors treats as "nothing chosen" and keeps
     * the slider position instead.
     */
    private int selectedColor;
    private int sliderOutlineColor;

    /**
     * Pixel offset from colorBarInset; setSliderPos keeps it within 0 to gradientColors.length -
     * 1.
     */
    private int sliderPos = 0;


    /**
     * Height of the color bar
     */
    private float colorBarHeight;

    /**
     * Height of the slider (the outer circle).
     * If the color bar height was not defined, this is also the height of the color bar
     */
    private int sliderHeight;

    /**
     * Width of the color bar
     */
    private int colorBarWidth;

    /**
     * The amount of inset that the color bar has from the edge of the entire view
     */
    private int colorBarInset;

    /**
     * Density of the context
     */
    private float density;

    @BindingAdapter("dumbstruck:selectedColorToSource")
    public static void setSelectedColorToSource(ColorSelectorView view, PropertyToSource<Integer> property){
        // Passes a listener to addInstance that forwards each triggered color to
        // property.fromTarget.
        view.colorSelectedEventHandler.addInstance(view, (v, color) -> property.fromTarget(color));
    }

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Density must be read before initPaints, because the outline stroke width is derived from
        // it.
        density = context.getResources().getDisplayMetrics().density;
        initPaints();

        TypedValue tmpValue = new TypedValue();

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectorView, defStyle, 0);
        for(int i = 0, length = arr.getIndexCount(); i < length; i++){
            int attr = arr.getIndex(i);
            // tmpValue's type decides between the reference, dimension and color branches below.
            arr.getValue(attr, tmpValue);

            switch(attr){
                case R.styleable.ColorSelectorView_colorBarHeight:
                    // Only a dimension reference or a direct dimension is accepted; other types
                    // leave the height at 0, which onDraw treats as "use sliderHeight".
                    if(tmpValue.type == TypedValue.TYPE_REFERENCE){
                        setColorBarHeight(arr.getResources().getDimension(arr.getResourceId(attr, 0)));
                    }
                    if(tmpValue.type == TypedValue.TYPE_DIMENSION){
                        setColorBarHeight(arr.getDimension(attr, 0));
                    }
                    break;
                case R.styleable.ColorSelectorView_colors:
                    setColors(parseColors(arr.getString(attr)));
                    break;
                case R.styleable.ColorSelectorView_selectedColor:
                    // Literal colors are used directly; otherwise the value is only used if it
                    // resolves to a ColorDrawable.
                    if(tmpValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || tmpValue.type == TypedValue.TYPE_INT_COLOR_RGB8){
                        setSelectedColor(arr.getColor(attr, 0));
                    }else{
                        Drawable background = arr.getDrawable(attr);
                        if(background != null && background instanceof ColorDrawable){
                            setSelectedColor(((ColorDrawable) background).getColor());
                        }
                    }
                    break;
                case R.styleable.ColorSelectorView_sliderOutlineColor:
                    if(tmpValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || tmpValue.type == TypedValue.TYPE_INT_COLOR_RGB8) {
                        setSliderOutlineColor(arr.getColor(attr, 0));
                    }else{
                        Drawable background = arr.getDrawable(attr);
                        if(background != null && background instanceof ColorDrawable){
                            setSliderOutlineColor(((ColorDrawable) background).getColor());
                        }
                    }
                    break;
            }
        }
        // Must come after every read from arr.
        arr.recycle();
    }

    private void initPaints(){
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        sliderOutlinePaint = new Paint();
        sliderOutlinePaint.setAntiAlias(true);
        sliderOutlinePaint.setStyle(Paint.Style.STROKE);
        // Two dp wide, so it depends on density having been set first.
        sliderOutlinePaint.setStrokeWidth(density * 2);

        sliderPaint = new Paint();
        sliderPaint.setAntiAlias(true);
        sliderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Splits on commas with any surrounding whitespace, so "#ff0000 , blue" gives two entries.
     * Alpha is forced to 0xFF, so "#80ff0000" becomes 0xFFFF0000. An entry that fails to parse
     * becomes opaque black instead of aborting the list. A null input returns null, which
     * setColors treats as no gradient.
     */
    private int[] parseColors(String colorStrings){
        String[] splitColors;
        int[] ret = null;

        if(colorStrings != null && (splitColors = colorStrings.split("\\s*,\\s*")) != null){
            ret = new int[splitColors.length];

            int index = 0;
            for(String upCOlor : splitColors){
                try{
                    int color = Color.parseColor(upCOlor);
                    ret[index] = 0xFF000000 | color;
                }catch(Exception e){
                    ret[index] = 0xFF000000;
                }
                index++;
            }
        }
        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(h != oldh){
            // Leaves 2 dp of vertical room and is clamped at 0; for example h=50 at density 2
            // gives 46.
            sliderHeight = Math.max(0, h - Math.round(2*density));
        }
        if(w != oldw || h != oldh){
            // Half the slider is inset on each side so the circle stays inside the view at either
            // end; for example w=300 with sliderHeight 46 gives inset 23 and width 254.
            colorBarInset = sliderHeight / 2;
            colorBarWidth = w - sliderHeight;

            updateGradientPaint();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Converts to a bar-relative position; setSliderPos clamps it, so touches past either edge
        // pin the slider to that end. Returning true for every event keeps the whole gesture
        // coming to this view.
        int x = (int)event.getX() - colorBarInset;
        setSliderPos(x);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Uses colorBarHeight capped at sliderHeight, or sliderHeight when unset (0 or less); the
        // bar is then centered vertically.
        int gradientH = colorBarHeight > 0 ? Math.min((int)colorBarHeight, sliderHeight) : sliderHeight;
        float gradientX = (float)colorBarInset;
        float gradientY = (getHeight() - gradientH) / 2f;
        float gradientW = (float)colorBarWidth;

        float gradientBottom = gradientY + gradientH;
        float gradientRight = gradientX + gradientW;

        // A corner radius of half the height gives the bar rounded pill ends.
        float outerRadius = gradientH / 2f;

        RectF drawRect = new RectF(gradientX, gradientY, gradientRight, gradientBottom);

        canvas.drawRoundRect(drawRect, outerRadius, outerRadius, gradientPaint);

        float radius = sliderHeight / 2f;
        // Pulled in by half the stroke so the outline sits inside the filled circle's edge.
        float outlineRadius = radius - (sliderOutlinePaint.getStrokeWidth() / 2f);
        // Position 0 puts the slider center on the bar's left edge.
        float cx = sliderPos + colorBarInset;
        float cy = getHeight() / 2f;

        canvas.drawCircle(cx, cy, radius, sliderPaint);
        canvas.drawCircle(cx, cy, outlineRadius, sliderOutlinePaint);
    }

    private void updateGradientPaint(){
        // Skipped while the width is 0 or less; with null colors the shader is cleared but
        // gradientColors is left as it was.
        if(colorBarWidth > 0) {
            if (colors == null) {
                gradientPaint.setShader(null);
            } else {
                // Spans the bar in view coordinates with evenly spaced stops (null positions) and
                // clamps outside that range.
                Shader shader = new LinearGradient(colorBarInset, 0, colorBarInset + colorBarWidth, 0, colors, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(shader);
                saveGradientColors();
            }
        }
    }

    /**
     * Samples the gradient by drawing it into a bitmap colorBarWidth pixels wide and 1 high.
     * Translating by -colorBarInset lines up the shader, which starts at colorBarInset in view
     * coordinates, with bitmap x=0.
     */
    private void saveGradientColors(){
        if(colorBarWidth > 0) {
            Bitmap tmp = Bitmap.createBitmap(colorBarWidth, 1, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(tmp);
            canvas.translate(-colorBarInset, 0);
            canvas.drawRect(colorBarInset, 0, colorBarInset + tmp.getWidth(), 1, gradientPaint);

            int[] tmpColors = new int[tmp.getWidth()];
            for(int i = 0; i < tmpColors.length; i++){
                tmpColors[i] = tmp.getPixel(i,0);
            }

            gradientColors = tmpColors;

            // Once the table is rebuilt, either the slider position or the selected color is
            // re-snapped to it.
            if(selectedColor == Color.TRANSPARENT){
                setSliderPos(sliderPos);
            }else{
                setSelectedColor(selectedColor);
            }
        }
    }

    /**
     * Linear scan for the smallest ColorUtil.getColorDistance; the strict < keeps the first index
     * on ties. Returns -1 when there is no table.
     */
    private int findClosestColorIndex(int goalColor){
        int closestIndex = -1;
        if(gradientColors != null) {
            closestIndex = 0;
            float nearestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < gradientColors.length; i++) {
                int color = gradientColors[i];
                float distance = ColorUtil.getColorDistance(goalColor, color);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    closestIndex = i;
                }
            }
        }

        return closestIndex;
    }

    private void setSliderPos(int pos){
        if(gradientColors != null){
            // For example, -10 becomes 0, and 300 with a table of 254 becomes 253.
            int newPos = MathUtils.constrain(pos, 0, gradientColors.length -1);

            // The nested setSelectedColor call ends by calling back here with the same position;
            // that second call finds both values equal and stops.
            if(sliderPos != newPos || gradientColors[newPos] != selectedColor){
                sliderPos = newPos;
                setSelectedColor(gradientColors[newPos]);
                invalidate();
            }
        }
    }

    /*
            Properties
     */

    public float getColorBarHeight() {
        return colorBarHeight;
    }

    public void setColorBarHeight(float colorBarHeight) {
        // Only redraws; the slider and bar height still come from onSizeChanged.
        if(this.colorBarHeight != colorBarHeight){
            this.colorBarHeight = colorBarHeight;
            invalidate();
        }
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        // Arrays are compared by reference, so passing a new array is what causes the gradient to
        // be rebuilt.
        if(this.colors != colors){
            this.colors = colors;
            updateGradientPaint();
            invalidate();
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * With a table, any color not already under the slider is replaced by the nearest gradient
     * pixel, so selectedColor stays a pixel from the bar. Without a table, the color is stored as
     * given and saveGradientColors snaps it later.
     */
    public void setSelectedColor(int selectedColor) {
        int newPos = sliderPos;
        if(gradientColors != null) {
            // the slider position may lie beyond a gradient that shrank with the view
            if (sliderPos >= gradientColors.length || gradientColors[sliderPos] != selectedColor) {
                newPos = findClosestColorIndex(selectedColor);
                selectedColor = gradientColors[newPos];
            }
        }

        // The event fires and the view repaints only on a real change.
        if(this.selectedColor != selectedColor){
            this.selectedColor = selectedColor;
            sliderPaint.setColor(selectedColor);
            colorSelectedEventHandler.trigger(this, selectedColor);
            invalidate();
        }
        // Moves the slider to the snapped index; if state already matches, setSliderPos does
        // nothing.
        setSliderPos(newPos);
    }

    public int getSliderOutlineColor() {
        return sliderOutlineColor;
    }

    public void setSliderOutlineColor(int sliderOutlineColor) {
        if(this.sliderOutlineColor != sliderOutlineColor){
            this.sliderOutlineColor = sliderOutlineColor;
            sliderOutlinePaint.setColor(sliderOutlineColor);
            invalidate();
        }
    }


    /*
            Events
     */

    public static class ColorSelectedEvent extends Event<ColorSelectorView,Integer>{
        /**
         * Redeclared here so the enclosing view, in another package from Event, can call the
         * protected trigger.
         */
        @Override
        protected void trigger(ColorSelectorView sender, Integer arg){
            super.trigger(sender, arg);
        }
    }
}
