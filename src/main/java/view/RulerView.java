/*
 * Draws a horizontal ruler whose ticks run from 0 to length units, scrolled so that startValue
 * sits at the left edge of the scale. Plain ticks and labeled ticks are found in onDraw by
 * scanning pixel columns, and label texts come from a map cached per labeled position. Drags go
 * through a GestureDetector straight into setStartValue, while flings start a Scroller that
 * FlingRunnable steps once per animation frame. Every change of startValue goes through
 * setStartValue, which clamps it to [0, maxScrollUnits] and raises startValueChangedEventHandler;
 * the binding adapter forwards that event to a bound property. onSizeChanged derives the maximum
 * scroll and the tick heights from the view size.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import util.MathUtils;

public class RulerView extends View {

    /**
     * Unit modes for label text: UNITS_DECIMAL prints the raw number, while the two time modes
     * format the value as a clock time.
     */
    public static final int UNITS_DECIMAL = 0;
    public static final int UNITS_SECONDS = 1;
    public static final int UNITS_MILLISECONDS = 2;


    //region Private Members
    private int units = UNITS_DECIMAL;
    /**
     * Ruler extent in units; ticks are drawn only for values in [0, length].
     */
    private float length = 100f;
    /**
     * Unit value shown at the left of the scale, after left padding and insetLeft.
     */
    private float startValue = 0f;

    /**
     * Pixels per unit. It defaults to density, so one unit is one dp: at density 2, a length of
     * 100 spans 200 px.
     */
    private float unitSize;
    /**
     * Raw heights from attributes or setters, where 0 or less means "derive it". The *Calc fields
     * are the pixel heights actually drawn, set by calcMarkerHeights.
     */
    private float markerHeight;
    private int markerHeightCalc;
    private float labeledMarkerHeight;
    private int labeledMarkerHeightCalc;

    /**
     * Tick spacings in units. setMarkerInterval and setLabeledMarkerInterval raise any requested
     * value to the matching minimum below.
     */
    private float markerInterval = 5f;
    private float labeledMarkerInterval = 20f;
    private float minMarkerInterval = 15f;
    private float minLabeledMarkerInterval = 60f;

    private int markerColor = Color.WHITE;
    private int labeledMarkerColor = Color.BLUE;
    private float density;

    private Paint markerPaint = new Paint();
    private Paint labeledMarkerPaint = new Paint();
    private Paint markerLabelPaint = new Paint();
    /**
     * Label text keyed by the unit value of each labeled tick, filled by calcLabeledMeasurements
     * so onDraw does no formatting.
     */
    private Map<Float, String> labeledMeasurementMap = new HashMap<>();

    /**
     * Extra pixel space before and after the scale inside the padding. It counts toward the wanted
     * width and the maximum scroll.
     */
    private float insetLeft;
    private float insetRight;

    /**
     * Largest startValue, so that the end of the ruler meets the right inset. For example, length
     * 100 at unitSize 2 is 200 px; with width 150 and no insets, maxScrollPx is 50 and
     * maxScrollUnits is 25.
     */
    private float maxScrollUnits;
    private float maxScrollPx;

    private GestureDetector panGestureDetector;
    private Scroller scroller;

    private FlingRunnable flingRunnable;

    /**
     * Pixel gap between the top of a labeled tick and the baseline of its text, set to 7 dp.
     */
    private float labelMarkerGap;

    /**
     * Raised with the new value each time setStartValue actually changes startValue.
     */
    public StartValueChangedEvent startValueChangedEventHandler = new StartValueChangedEvent();

    private GestureDetector.SimpleOnGestureListener panGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so dragging left raises startValue
            // and the scale follows the finger. For example, startValue 10 at unitSize 2 is 20 px;
            // a distance of 6 gives 26 px, which is 13 units.
            float startValuePx = getStartValuePx();
            float newStartValuePx = startValuePx + distanceX;
            setStartValue(pxToUnits(newStartValuePx));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean ret = false;

            if (scroller == null)
                scroller = new Scroller(getContext());

            // The fling runs in pixel space from the current start, bounded to [0, maxScrollPx].
            // The velocity is negated because a rightward swipe must lower startValue, and y stays
            // fixed at 0.
            scroller.fling(getStartValuePx(), 0, (int) -velocityX, 0, 0, getMaxScrollPx(), 0, 0);

            // computeScrollOffset returns false when the fling has nothing to animate. In that
            // case no frame callback is posted.
            if (scroller.computeScrollOffset()) {
                flingRunnable = new FlingRunnable();
                postOnAnimation(flingRunnable);
                ret = true;
            } else {
                flingRunnable = null;
            }
            return ret;

        }
    };
    //endregion


    //region Ctors & Init
    @BindingAdapter("dumbstruck:startValueToSource")
    public static void setStartValueToSource(RulerView view, PropertyToSource<Float> property) {
        // Subscribes a lambda that passes each new startValue to property.fromTarget, pushing view
        // changes back to the bound source.
        view.startValueChangedEventHandler.addInstance(view, (RulerView sender, Float args) -> property.fromTarget(args));
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        setEnabled(true);
        
        density = context.getResources().getDisplayMetrics().density;
        // Default unit size is one dp in pixels.
        unitSize = density;

        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(density);
        markerPaint.setColor(markerColor);

        labeledMarkerPaint.setAntiAlias(true);
        labeledMarkerPaint.setStrokeWidth(density);
        labeledMarkerPaint.setColor(labeledMarkerColor);

        markerLabelPaint.setAntiAlias(true);
        markerLabelPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        markerLabelPaint.setTextSize(10f * density);
        markerLabelPaint.setTextAlign(Paint.Align.CENTER);
        markerLabelPaint.setColor(labeledMarkerColor);

        labelMarkerGap = 7 * density;

        //region Attr Setup
        TypedValue typedValue = new TypedValue();

        // The loop visits only the attributes present in the TypedArray. Each value's type is
        // checked first, so a value of an unexpected type is skipped rather than read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView, defStyleAttr, 0);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            a.getValue(attr, typedValue);
            // attr is an index into R.styleable.RulerView
            switch (attr) {
                case 3:
                    if (typedValue.type == TypedValue.TYPE_INT_DEC || typedValue.type == TypedValue.TYPE_INT_HEX || typedValue.type == TypedValue.TYPE_FLOAT)
                        setUnits(a.getInt(attr, units));
                    break;
                case 6:
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setLength(a.getFloat(attr, length));
                    break;
                case 7:
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setStartValue(a.getFloat(attr, startValue));
                    break;
                case 2:
                    // A dimension is read directly, and a reference is resolved through the
                    // resources to a dimension.
                    if (typedValue.type == TypedValue.TYPE_DIMENSION)
                        setUnitSize(a.getDimension(attr, unitSize));

                    if (typedValue.type == TypedValue.TYPE_REFERENCE)
                        setUnitSize(a.getResources().getDimension(a.getResourceId(attr, 0)));
                    break;
                case 4:
                    if (typedValue.type == TypedValue.TYPE_DIMENSION)
                        setMarkerHeight(a.getDimension(attr, markerHeight));

                    if (typedValue.type == TypedValue.TYPE_REFERENCE)
                        setMarkerHeight(a.getResources().getDimension(a.getResourceId(attr, 0)));
                    break;
                case 5:
                    if (typedValue.type == TypedValue.TYPE_DIMENSION)
                        setLabeledMarkerHeight(a.getDimension(attr, labeledMarkerHeight));

                    if (typedValue.type == TypedValue.TYPE_REFERENCE)
                        setLabeledMarkerHeight(a.getResources().getDimension(a.getResourceId(attr, 0)));
                    break;
                case 8:
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setMarkerInterval(a.getFloat(attr, markerInterval));
                    break;
                case 9:
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setLabeledMarkerInterval(a.getFloat(attr, labeledMarkerInterval));
                    break;
                case 10: {
                    // A literal colour is used as is. Otherwise the value is loaded as a drawable
                    // and only a ColorDrawable's colour is taken; any other drawable leaves the
                    // colour unchanged.
                    if (typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || typedValue.type == TypedValue.TYPE_INT_COLOR_RGB8) {
                        setMarkerColor(a.getColor(attr, markerColor));
                    } else {
                        Drawable drawable = a.getDrawable(attr);
                        if (drawable != null && drawable instanceof ColorDrawable) {
                            int color = ((ColorDrawable) drawable).getColor();
                            setMarkerColor(color);
                        }
                    }
                }
                break;
                case 11:
                    if (typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 || typedValue.type == TypedValue.TYPE_INT_COLOR_RGB8) {
                        setLabeledMarkerColor(a.getColor(attr, labeledMarkerColor));
                    } else {
                        Drawable drawable = a.getDrawable(attr);
                        if (drawable != null && drawable instanceof ColorDrawable) {
                            int color = ((ColorDrawable) drawable).getColor();
                            setLabeledMarkerColor(color);
                        }
                    }
                    break;
                case 12:
                    // If an interval attribute was applied before its minimum,
                    // setMinMarkerInterval and setMinLabeledMarkerInterval re-run the clamp, so
                    // the result does not depend on attribute order.
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setMinMarkerInterval(a.getFloat(attr, minMarkerInterval));
                    break;
                case 13:
                    if (typedValue.type == TypedValue.TYPE_FLOAT)
                        setMinLabeledMarkerInterval(a.getFloat(attr, minLabeledMarkerInterval));
                    break;
                case 0:
                    if (typedValue.type == TypedValue.TYPE_DIMENSION)
                        setInsetLeft(a.getDimension(attr, insetLeft));

                    if (typedValue.type == TypedValue.TYPE_REFERENCE)
                        setInsetLeft(a.getResources().getDimension(a.getResourceId(attr, 0)));
                    break;
                case 1:
                    if (typedValue.type == TypedValue.TYPE_DIMENSION)
                        setInsetRight(a.getDimension(attr, insetRight));

                    if (typedValue.type == TypedValue.TYPE_REFERENCE)
                        setInsetRight(a.getResources().getDimension(a.getResourceId(attr, 0)));
                    break;
            }
        }
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
        //endregion

        // The setters build the label cache only on a change, so it is built here for values left
        // at their defaults. -1 is never an interval, so passing it forces the build.
        calcLabeledMeasurements(-1f, length);

        setEnabled(true);

        // panGestureListener is a field initialiser, so it already exists when the detector is
        // built here.
        panGestureDetector = new GestureDetector(context, panGestureListener);
    }
    //endregion

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;

        // A new touch stops a running fling so the finger takes over at the current position. Once
        // aborted, the scroller is finished, so FlingRunnable stops reposting itself.
        if (scroller != null && !scroller.isFinished())
            scroller.abortAnimation();

        ret = ret | panGestureDetector.onTouchEvent(event);

        // super still runs for the framework's default touch handling. The event counts as handled
        // if either side handled it.
        return super.onTouchEvent(event) || ret;
    }

    private class FlingRunnable implements Runnable {

        @Override
        public void run() {
            if (scroller != null) {
                if (scroller.computeScrollOffset()) {
                    // Each frame converts the scroller's pixel x back to units and applies it,
                    // which clamps it and raises the event. The runnable reposts itself until
                    // computeScrollOffset reports the fling done.
                    setStartValue(pxToUnits(scroller.getCurrX()));
                    postOnAnimation(this);
                }
            }
        }
    }

    /**
     * Rebuilds the cache when the interval changed or the length grew. An unchanged or shorter
     * length keeps the map; onDraw never looks past length, so stale extra keys go unread.
     */
    private void calcLabeledMeasurements(float oldLabeledMarkerInterval, float oldLength) {
        if (oldLabeledMarkerInterval != labeledMarkerInterval) {
            labeledMeasurementMap.clear();
        } else if (!(oldLength < length)) {
            return;
        } else {
            labeledMeasurementMap.clear();
        }

        // Keys are built by adding the interval repeatedly. With interval 60 and length 100, the
        // keys are 0 and 60.
        for (float i = 0f; i <= length; i += labeledMarkerInterval)
            labeledMeasurementMap.put(i, getTextForMeasurement(i));
    }

    /**
     * Fills each missing height from the other one. A labeled height of 55 gives a marker height
     * of round(55 / 1.833) = 30. With neither set, 100 px of content height gives (int)24.25 = 24,
     * and the labeled height becomes (int)(24 * 1.8334) = 44.
     */
    private void calcMarkerHeights(int height) {
        if (markerHeight <= 0f) {
            if (labeledMarkerHeight > 0f) {
                markerHeightCalc = Math.round(labeledMarkerHeight / 1.833f);
            } else {
                // getHeight() is 0 before layout, so this branch yields 0 until onSizeChanged
                // recomputes it.
                markerHeightCalc = (int) (((float) height - getPaddingTop() - getPaddingBottom()) * 0.2425f);
            }
        } else {
            markerHeightCalc = Math.round(markerHeight);
        }

        if (labeledMarkerHeight <= 0f) {
            labeledMarkerHeightCalc = (int) ((float) markerHeightCalc * 1.8334f);
        } else {
            labeledMarkerHeightCalc = Math.round(labeledMarkerHeight);
        }
    }

    private void calcMaxScroll(int width) {
        int inset = (int) (insetLeft + insetRight);
        // The insets are truncated to int before being added. The result never drops below 0, so a
        // ruler narrower than the view cannot scroll.
        maxScrollPx = Math.max(0, (getLengthPx() - width + inset));
        maxScrollUnits = pxToUnits(maxScrollPx);
    }


    //region Conversion methods
    private float getMaxScrollUnits() {
        return maxScrollUnits;
    }

    private int getMaxScrollPx() {
        return (int) maxScrollPx;
    }

    private int getLengthPx() {
        return unitsToPx(length);
    }

    private int getStartValuePx() {
        return unitsToPx(startValue);
    }

    private float pxToUnits(float px) {
        // No rounding is done here, so a pixel round trip can lose a fraction. With unitSize 3,
        // 10.5 units becomes 31 px, and 31 px becomes about 10.33 units.
        return (float) px / unitSize;
    }

    private int unitsToPx(float units) {
        // The cast truncates toward zero.
        return (int) (unitSize * units);
    }
    //endregion

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width and height are known here, so both derived values that depend on the view size are
        // recomputed.
        calcMaxScroll(w);
        calcMarkerHeights(h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int pl = getPaddingLeft();
        final int pt = getPaddingTop();
        final int pr = getPaddingRight();
        final int pb = getPaddingBottom();

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth;
        int maxHeight;

        // An unspecified spec sets no bound, whatever its size.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED)
            maxWidth = Integer.MAX_VALUE;
        else
            maxWidth = widthSpecSize;

        if (heightSpecMode == MeasureSpec.UNSPECIFIED)
            maxHeight = Integer.MAX_VALUE;
        else
            maxHeight = heightSpecSize;

        // The wanted size is 33 dp tall and wide enough for the whole ruler. At density 2,
        // unitSize 2 and length 100, with no padding or insets, that is 66 × 200 px; an AT_MOST
        // width of 150 then yields 150.
        int wanted_height = (int) (33f * density) + pt + pb;
        int wanted_width = (int) ((float) length * unitSize + pl + pr + insetLeft + insetRight);

        // Only an EXACTLY spec is taken as is. Otherwise the wanted size is capped by the spec
        // size, if it has one.
        int measuredHeight = heightSpecMode == MeasureSpec.EXACTLY ? maxHeight : Math.min(maxHeight, wanted_height);
        int measuredWidth = widthSpecMode == MeasureSpec.EXACTLY ? maxWidth : Math.min(maxWidth, wanted_width);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getDrawingRect includes the view's scroll offsets, so columns run in scrolled
        // coordinates and clip.left is subtracted below.
        Rect clip = new Rect();
        getDrawingRect(clip);

        int pl = getPaddingLeft();
        int pb = getPaddingBottom();

        int bottom = clip.bottom - pb;

        float lastLabelMod = 0f;
        float lastMarkMod = 0f;

        // Every pixel column is mapped to a unit value. A tick goes at the first column that
        // reaches or passes a multiple of its interval. With interval 5 and 0.5 units per column,
        // going from 4.5 to 5.0 drops the remainder from 4.5 to 0, and a marker is drawn there.
        for (int x = clip.left; x <= clip.right; x++) {

            // Pixel offset of this column from the scale origin, after left padding and insetLeft.
            float xPx = (float) (x - clip.left - insetLeft - pl);
            float xEst = pxToUnits(xPx) + startValue;

            float labelMod = xEst % labeledMarkerInterval;
            float markMod = xEst % markerInterval;

            // a marker is drawn where the remainder wraps around (or is exactly zero)
            if (xEst >= 0f && xEst <= length) {
                boolean drawLbl = false;
                // A labeled tick takes precedence, so no plain marker is drawn in the same column.
                if (labelMod == 0f || labelMod < lastLabelMod)
                    drawLbl = true;

                boolean drawMrk = false;
                if (!drawLbl && (markMod == 0f || markMod < lastMarkMod)) {
                    drawMrk = true;
                }

                if (drawLbl) {
                    // Rounds xEst down to the multiple just passed, which is the key for the label
                    // text. For example, 60.4 with interval 60 gives 60.
                    float lblVal = labeledMarkerInterval * (int) (xEst / labeledMarkerInterval);
                    String text = labeledMeasurementMap.get(lblVal);
                    // The text baseline sits labelMarkerGap above the top of the labeled tick.
                    float y = (bottom - labeledMarkerHeightCalc) - labelMarkerGap;
                    canvas.drawLine(x, bottom, x, (bottom - labeledMarkerHeightCalc), labeledMarkerPaint);
                    if(text == null)
                        text = "";
                    canvas.drawText(text, x, y, markerLabelPaint);
                } else if (drawMrk) {
                    canvas.drawLine(x, bottom, x, bottom - markerHeightCalc, markerPaint);
                }
            }else if(xEst < 0f) {
                // Java's % keeps the dividend's sign, so left of zero the remainder lies in
                // (-interval, 0]. Flipping it to interval - mod makes it at least interval. The
                // first column at or past 0 then always has a smaller remainder and draws the 0
                // tick: with interval 60, -0.5 gives 60.5, and the next column at 0.3 is below it.
                labelMod = labeledMarkerInterval - labelMod;
                markMod = markerInterval - markMod;
            }

            lastLabelMod = labelMod;
            lastMarkMod = markMod;
        }
    }

    /**
     * Decimal mode uses Java's double text, so 60 prints as "60.0". Time modes format in UTC so
     * the time zone adds no offset. HOUR_OF_DAY wraps at 24 hours, and milliseconds mode shows no
     * fraction of a second.
     */
    private String getTextForMeasurement(double measurement) {
        String text = "";
        if (units == UNITS_DECIMAL) {
            text = "" + measurement;
        } else if (units == UNITS_SECONDS || units == UNITS_MILLISECONDS) {
            long millis = 0l;
            if (units == UNITS_MILLISECONDS) {
                millis = (long) measurement;
            } else {
                millis = (long) (measurement * 1000d);
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(millis);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);

            String hourStr = ("" + (hour > 0 ? hour + ":" : ""));
            // Examples: 75 s gives "1:15", and 3725 s gives "1:02:05". With no minutes and no
            // hours, only the colon remains, so 5 s gives ":05".
            String minStr = ("" + ((min > 0 || hour > 0) ? (min < 10 && hour > 0 ? "0" : "") + min : "") + ":");
            String secStr = ("" + (sec < 10 ? "0" : "") + sec);

            text = hourStr + minStr + secStr;
        } else {
            text = "" + measurement;
        }

        return text;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Compared before super, which overwrites the old padding. Only vertical padding feeds
        // calcMarkerHeights.
        boolean verticalPaddingChanged = top != getPaddingTop() || bottom != getPaddingBottom();

        super.setPadding(left, top, right, bottom);

        if (verticalPaddingChanged)
            calcMarkerHeights(getHeight());
    }


    //region Getters & Setters
    public float getMarkerHeight() {
        // Returns the derived pixel height, not the value that was set.
        return markerHeightCalc;
    }

    public void setMarkerHeight(float markerHeight) {
        if (this.markerHeight != markerHeight) {
            this.markerHeight = markerHeight;
            calcMarkerHeights(getHeight());
        }
    }

    public float getLabeledMarkerHeight() {
        return labeledMarkerHeightCalc;
    }

    public void setLabeledMarkerHeight(float labeledMarkerHeight) {
        if (this.labeledMarkerHeight != labeledMarkerHeight) {
            this.labeledMarkerHeight = labeledMarkerHeight;
            calcMarkerHeights(getHeight());
        }
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        if (this.units != units) {
            this.units = units;
            // The cached label texts are formatted for the units, so they are rebuilt.
            calcLabeledMeasurements(-1f, length);
            invalidate();
        }
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        if (this.length != length) {
            float oldLength = this.length;
            this.length = length;
            // Passing the current interval together with the old length rebuilds the labels only
            // when the ruler grew.
            calcLabeledMeasurements(labeledMarkerInterval, oldLength);
            calcMaxScroll(getWidth());
            invalidate();
        }
    }

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        // Clamped to [0, maxScrollUnits]. An unchanged result raises no event and triggers no
        // redraw.
        startValue = MathUtils.constrain(startValue, 0f, getMaxScrollUnits());

        if (this.startValue != startValue) {
            this.startValue = startValue;
            startValueChangedEventHandler.trigger(this, startValue);
            invalidate();
        }

    }

    public float getUnitSize() {
        return unitSize;
    }

    public void setUnitSize(float unitSize) {
        if (this.unitSize != unitSize) {
            this.unitSize = unitSize;
            // Labels are keyed in units, so the cache stays valid; only the scroll limit, which is
            // in pixels, changes.
            calcMaxScroll(getWidth());
            invalidate();
        }
    }

    public float getMarkerInterval() {
        return markerInterval;
    }

    public void setMarkerInterval(float markerInterval) {
        // The value is raised to the minimum: a request of 5 with a minimum of 15 gives 15.
        markerInterval = Math.max(markerInterval, minMarkerInterval);
        if (this.markerInterval != markerInterval) {
            this.markerInterval = markerInterval;
            invalidate();
        }
    }

    public float getLabeledMarkerInterval() {
        return labeledMarkerInterval;
    }

    public void setLabeledMarkerInterval(float labeledMarkerInterval) {
        labeledMarkerInterval = Math.max(labeledMarkerInterval, minLabeledMarkerInterval);
        if (this.labeledMarkerInterval != labeledMarkerInterval) {
            // The old interval lets calcLabeledMeasurements detect the change and rebuild the
            // labels at the new spacing.
            float oldLabeledMarkerInterval = this.labeledMarkerInterval;
            this.labeledMarkerInterval = labeledMarkerInterval;
            calcLabeledMeasurements(oldLabeledMarkerInterval, length);
            invalidate();
        }
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        if (this.markerColor != markerColor) {
            this.markerColor = markerColor;
            markerPaint.setColor(markerColor);
            invalidate();
        }
    }

    public int getLabeledMarkerColor() {
        return labeledMarkerColor;
    }

    public void setLabeledMarkerColor(int labeledMarkerColor) {
        if (this.labeledMarkerColor != labeledMarkerColor) {
            this.labeledMarkerColor = labeledMarkerColor;
            labeledMarkerPaint.setColor(labeledMarkerColor);
            // The label text shares the labeled tick colour.
            markerLabelPaint.setColor(labeledMarkerColor);
            invalidate();
        }
    }

    public float getMinMarkerInterval() {
        return minMarkerInterval;
    }

    public void setMinMarkerInterval(float minInterval) {
        if (this.minMarkerInterval != minInterval) {
            this.minMarkerInterval = minInterval;
            // Re-applies the floor to the current interval. Lowering the minimum later does not
            // restore a smaller value that was clamped earlier.
            setMarkerInterval(markerInterval);
            invalidate();
        }
    }

    public float getMinLabeledMarkerInterval() {
        return minLabeledMarkerInterval;
    }

    public void setMinLabeledMarkerInterval(float minLabeledInterval) {
        if (this.minLabeledMarkerInterval != minLabeledInterval) {
            this.minLabeledMarkerInterval = minLabeledInterval;
            setLabeledMarkerInterval(labeledMarkerInterval);
            invalidate();
        }
    }

    public float getInsetLeft() {
        return insetLeft;
    }

    public void setInsetLeft(float insetLeft) {
        if (this.insetLeft != insetLeft) {
            this.insetLeft = insetLeft;
            // The insets shift the scale, so the scroll limit is recomputed.
            calcMaxScroll(getWidth());
            invalidate();
        }
    }

    public float getInsetRight() {
        return insetRight;
    }

    public void setInsetRight(float insetRight) {
        if (this.insetRight != insetRight) {
            this.insetRight = insetRight;
            calcMaxScroll(getWidth());
            invalidate();
        }
    }
    //endregion
	
	public static class StartValueChangedEvent extends Event<RulerView, Float>{
        /**
         * Overriding here makes trigger accessible within package view, so RulerView can raise the
         * event.
         */
        @Override
        protected void trigger(RulerView sender, Float args) {
            super.trigger(sender, args);
        }
    }
}
