/*
 * Turns a FrameLayout into an editing surface. A tap selects a child, dragging the selected child
 * moves it through translation, and dragging the round button at its bottom-right corner rotates
 * and scales it; releasing either drag starts a fling. Intercept and touch callbacks both route
 * every event through onTouch, so children never get the gesture themselves. The selected child's
 * four corners are cached in layout coordinates, and calcRects rebuilds them and the button's hit
 * square when the dirty flag is set and the overlay child is invalidated; the overlay draws from
 * that cache. Flings share one Scroller, stepped every animation frame by a FlingRunnable that
 * bounces drags off edges set by maxTranslationClip.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;

import util.MathUtils;

/**
 * A FrameLayout that lets the user select, drag, rotate and scale its children.
 */
public class ViewTransformerLayout extends FrameLayout {

    // region Binding Adapters /////////////////////////////////////////////////

    @BindingAdapter("dumbstruck:selectedViewToSource")
    public static void setSelectedViewToSource(ViewTransformerLayout view
            , PropertyToSource<View> property) {

        // Registers a handler, keyed by this layout, that hands each newly selected view (null
        // when the selection is cleared) to the bound property's fromTarget, so selection changes
        // flow back to the data source.
        view.viewSelectedEventHandler
                .addInstance(
                view,
                (s, a) -> property.fromTarget(a));
    }

    // endregion

    // region Constructor and factory //////////////////////////////////////////

    public ViewTransformerLayout(Context context) {
        this(context, null);
    }

    public ViewTransformerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTransformerLayout(Context context, AttributeSet attrs, int defStyle) {
        // Pixel sizes come from density before initPaints and addTransformer run, since the border
        // stroke width and overlay drawing read them.
        super(context, attrs, defStyle);

        // Calculate px values from given dp tunings
        density = context.getResources().getDisplayMetrics().density;

        // Each dp tuning is multiplied by the screen density; at density 3 the 10dp slop becomes
        // 30px and the 24dp outer button 72px, giving a 36px radius.
        dragSlopPx = DRAG_SLOP_DP * density;
        hitRectPaddingPx = HIT_RECT_PADDING_DP * density;

        rsButtonOuterSizePx = RS_BUTTON_OUTER_SIZE_DP * density;
        rsButtonInnerSizePx = RS_BUTTON_INNER_SIZE_DP * density;

        rsButtonOuterRadiusPx = rsButtonOuterSizePx / 2;
        rsButtonInnerRadiusPx = rsButtonInnerSizePx / 2;

        // Initialize local paint styles
        initPaints();

        // Add overlay class to draw rectangles and draggable buttons
        addTransformer();

        // Check xml attributes
        TypedValue outValue = new TypedValue();
        // Attributes are read after the paints are set up, so the setters called below update both
        // the fields and their paints.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewTransformerLayout, defStyle, 0);
        int n = a.getIndexCount();
        int attr;

        // getIndex returns the attribute's index within the ViewTransformerLayout styleable array,
        // which is what the case labels match: 0 feeds the maximum scale, 1 the minimum scale, 2
        // the translation clip, 3 the border color, 4 and 5 the button colors.
        for (int i = 0; i < n; i++) {
            attr = a.getIndex(i);
            // The raw value is fetched only to inspect its type, which decides how each attribute
            // is read.
            a.getValue(attr, outValue);

            switch (attr) {
                case 0:
                    // A plain float is used as is; a fraction is read with base 1, so "150%"
                    // yields 1.5. A value of any other type leaves the field default.
                    if (outValue.type == TypedValue.TYPE_FLOAT)
                        setMaxScale(a.getFloat(attr, 0));
                    if (outValue.type == TypedValue.TYPE_FRACTION)
                        setMaxScale(a.getFraction(attr, 1, 1, 0));
                    break;

                case 1:
                    if (outValue.type == TypedValue.TYPE_FLOAT)
                        setMinScale(a.getFloat(attr, 0));
                    if (outValue.type == TypedValue.TYPE_FRACTION)
                        setMinScale(a.getFraction(attr, 1, 1, 0));
                    break;

                case 2:
                    if (outValue.type == TypedValue.TYPE_FLOAT)
                        setMaxTranslationClip(a.getFloat(attr, 0));
                    if (outValue.type == TypedValue.TYPE_FRACTION)
                        setMaxTranslationClip(a.getFraction(attr, 1, 1, 0));
                    break;

                case 3:
                    // An inline color is read directly; otherwise the attribute is resolved as a
                    // drawable, and only a ColorDrawable contributes its color, anything else is
                    // ignored.
                    if (outValue.type == TypedValue.TYPE_INT_COLOR_ARGB8
                            || outValue.type == TypedValue.TYPE_INT_COLOR_RGB8)
                        setSelectedBorderColor(a.getColor(attr, this.selectedBorderColor));
                    else {
                        Drawable d = a.getDrawable(attr);
                        if (d != null && d instanceof ColorDrawable)
                            setSelectedBorderColor(((ColorDrawable)d).getColor());
                    }
                    break;

                case 4:
                    if (outValue.type == TypedValue.TYPE_INT_COLOR_ARGB8
                            || outValue.type == TypedValue.TYPE_INT_COLOR_RGB8)
                        setRsButtonColorPrimary(a.getColor(attr, this.rsButtonColorPrimary));
                    else {
                        Drawable d = a.getDrawable(attr);
                        if (d != null && d instanceof ColorDrawable)
                            setRsButtonColorPrimary(((ColorDrawable)d).getColor());
                    }
                    break;

                case 5:
                    if (outValue.type == TypedValue.TYPE_INT_COLOR_ARGB8
                            || outValue.type == TypedValue.TYPE_INT_COLOR_RGB8)
                        setRsButtonColorSecondary(a.getColor(attr, this.rsButtonColorSecondary));
                    else {
                        Drawable d = a.getDrawable(attr);
                        if (d != null && d instanceof ColorDrawable)
                            setRsButtonColorSecondary(((ColorDrawable)d).getColor());
                    }
                    break;
            }
        }

        a.recycle();
    }

    /**
     * Sets the style and initial color of the three paints; later color changes go through the
     * setters, which update the paint and call invalidate.
     */
    private void initPaints() {
        // Init border paint
        selectedBorderPaint.setAntiAlias(true);
        selectedBorderPaint.setColor(selectedBorderColor);
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeCap(Paint.Cap.SQUARE);
        // A 2dp stroke, e.g. 6px at density 3.
        selectedBorderPaint.setStrokeWidth(density * 2f);

        // Init button paints
        rsButtonPrimaryPaint.setAntiAlias(true);
        rsButtonPrimaryPaint.setColor(rsButtonColorPrimary);
        // Both button paints fill circles: the secondary one is drawn first as the larger outer
        // ring and the primary one on top as the inner dot.
        rsButtonPrimaryPaint.setStyle(Paint.Style.FILL);
        rsButtonSecondaryPaint.setAntiAlias(true);
        rsButtonSecondaryPaint.setColor(rsButtonColorSecondary);
        rsButtonSecondaryPaint.setStyle(Paint.Style.FILL);
    }

    // endregion

    // region Properties and Fields ////////////////////////////////////////////

    protected static final float DRAG_SLOP_DP = 10f;
    /**
     * Extra margin in dp added around each child and around the corner button when hit testing, so
     * slightly missed touches still count.
     */
    protected static final float HIT_RECT_PADDING_DP = 10f;
    /**
     * Share of the velocity kept, with its sign reversed, when a drag fling hits the drag bounds.
     */
    protected static final float DRAG_BOUNDS_BOUNCE_FACTOR = 0.66f;
    /**
     * Tracker velocities are divided by this before flinging; a release at 6000px/s flings at
     * 3000px/s.
     */
    protected static final float DRAG_FLING_VELOCITY_SCALE = 2f;
    protected static final float MAX_DRAG_FLING_VELOCITY = 15000f;
    /**
     * Limits, either sign, applied after the velocity has been divided by its scale.
     */
    protected static final float MAX_ROTATE_FLING_VELOCITY = 15000f;
    /**
     * Divisor for the angular velocity given to flingRotation; 600 becomes 100 before clamping.
     */
    protected static final float ROTATE_FLING_VELOCITY_SCALE = 6f;
    /**
     * Diameters in dp of the outer ring and the inner dot of the rotate-scale button.
     */
    protected static final float RS_BUTTON_OUTER_SIZE_DP = 24f;
    protected static final float RS_BUTTON_INNER_SIZE_DP = 16f;

    protected static final int X = 0;
    protected static final int Y = 1;
    /**
     * Indices into selectedRectPoints as x/y pairs: point 0 is the top-left corner, 1 top-right, 2
     * bottom-left and 3 bottom-right, the order getSelectedRectPointsPreTransform writes.
     */
    protected static final int X0 = 0;
    protected static final int Y0 = 1;
    protected static final int X1 = 2;
    protected static final int Y1 = 3;
    protected static final int X2 = 4;
    protected static final int Y2 = 5;
    protected static final int X3 = 6;
    protected static final int Y3 = 7;

    private float maxScale = 2f;            // maximum scale allowed when rotate/scaling
    private float minScale = 0.33f;         // minimum scale allowed when rotate/scaling
    private float maxTranslationClip = 0.33f; // fraction of a view's size that may be dragged past the edges of this layout, 0 keeps views fully inside
    private int selectedBorderColor = 0xFFFFFFFF;
    private int rsButtonColorPrimary = 0xFFFFFFFF;
    /**
     * Half-transparent by default; pressing the button raises its alpha to full, and release
     * restores this color.
     */
    private int rsButtonColorSecondary = Color.argb(0x7F, 0x3A, 0xA0, 0xE1);
    /**
     * Public so bindings and other code can subscribe; setSelectedView fires it on each change of
     * selection.
     */
    public ViewSelectedEvent viewSelectedEventHandler = new ViewSelectedEvent();

    /**
     * Screen density scale, read once in the constructor and used for every dp-to-px size.
     */
    private float density;
    private float dragSlopPx;
    private float hitRectPaddingPx;

    private float rsButtonOuterSizePx;
    private float rsButtonInnerSizePx;

    /**
     * Halves of the pixel sizes; the outer radius also sizes the button's hit square.
     */
    private float rsButtonOuterRadiusPx;
    private float rsButtonInnerRadiusPx;

    private Paint selectedBorderPaint = new Paint();
    private Paint rsButtonPrimaryPaint = new Paint();
    private Paint rsButtonSecondaryPaint = new Paint();

    /**
     * Holds the most recently started fling step; a running FlingRunnable reposts itself without
     * consulting this field.
     */
    private FlingRunnable flingRunnable;
    /**
     * Created lazily on the first fling and shared by drag and rotation flings; a down that starts
     * a transform gesture aborts it.
     */
    private Scroller scroller;
    /**
     * Obtained on a down that starts a drag or rotate-scale, fed each move of that gesture, and
     * recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    /**
     * selectedView is the child shown with the border and button; touchedView is the child under
     * the current gesture and is reset to null when the gesture ends.
     */
    private View selectedView, touchedView;
    /**
     * isDragging and isRotateScaling select the move behavior and are set only on down;
     * didTouchDrag records that the finger has left the slop circle, which stops the gesture from
     * counting as a selecting tap.
     */
    private boolean isDragging, isRotateScaling, didTouchDrag;
    private float touchStartX;
    private float touchStartY;
    /**
     * Position from the previous event; drag deltas are measured against it.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Square in layout coordinates around the bottom-right corner button; a down inside it starts
     * rotate-scaling.
     */
    private RectF rotateScaleHitRect = new RectF();
    /**
     * Corner position minus the down position, added to every move so the corner follows the
     * finger without jumping when the button is grabbed off its center.
     */
    private float touchCornerOffsetX, touchCornerOffsetY;
    /**
     * The overlay child that draws the selection; findChildAtPoint skips it.
     */
    private TransformerViewLayer transformer;

    /**
     * Cached corners of the selected view in layout coordinates, current only once calcRects has
     * run with the dirty flag set.
     */
    private float[] selectedRectPoints = new float[8];
    /**
     * Scratch buffers reused by hit testing and bounds checks, avoiding an allocation per event.
     */
    private float[] tmpPoint = new float[2];
    private Rect tmpRect = new Rect();
    private Matrix tmpMatrix = new Matrix();
    private float svDiameter; // the diagonal of the selected view size at scale 1
    private float svCornerAngle; // degrees, the angle of the diagonal from the top left to the bottom right corner
    /**
     * Set whenever the selected view's size, rotation or scale changes; calcRects clears it after
     * recomputing.
     */
    private boolean selectedRectDirty = true;

    // single listener instance so it can be removed again from the previously selected view
    private final View.OnLayoutChangeListener selectedViewLayoutListener = this::onSelectedViewLayoutChange;

    //endregion

    // region Class Overrides //////////////////////////////////////////////////

    /**
     * Clears the selection when the selected view is removed.
     */
    @Override
    public void removeView(View view) {
        // Clearing goes through setSelectedView, so the layout listener is detached from the
        // removed view and the selection event fires with null.
        super.removeView(view);

        if (view == selectedView) {
            setSelectedView(null);
        }
    }

    /**
     * Keeps the overlay's enabled state in sync with this layout.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The overlay checks its own enabled state in onDraw, so disabling hides the border and
        // button, and the invalidate redraws it at once.
        transformer.setEnabled(enabled);
        transformer.invalidate();
    }

    // endregion

    // region Touch Overrides and Handling /////////////////////////////////////

    /**
     * Intercepts all touches so that the children can be selected, dragged, rotated and scaled
     *      without the children handling the gestures themselves.
     *
     * @param event       The MotionEvent that was passed to us by the system to interpret.
     * @return            Whether the touch event was intercepted.
     * */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // onTouch returns true on every path, so every event is intercepted and children never
        // receive touches.
        return onTouch(event) || super.onInterceptTouchEvent(event);
    }

    /**
     * Called when a touch or mouse event is detected.
     *
     * @param event       The MotionEvent that was passed to us by the system to interpret.
     * @return            Whether the touch event was handled.
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After interception the events arrive here and follow the same path through onTouch.
        return onTouch(event) || super.onTouchEvent(event);
    }

    /**
     * To reduce duplicate code from onInterceptTouchEvent() and onTouchEvent(), we will centralize
     * the touch interactions here.
     *
     * @param event       The MotionEvent that was passed to us by the system to interpret.
     * @return            Always true, the touch is always consumed.
     */
    protected boolean onTouch(MotionEvent event) {

        // update state variables using event
        if (isEnabled()) {
            // Down decides the gesture: a touch inside the button's hit square rotate-scales the
            // selection, a touch on the selected view drags it, and anything else can only become
            // a tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                isDragging = false;
                isRotateScaling = false;
                didTouchDrag = false;

                // The button is tested first, so a touch in its hit square that also lies over a
                // child still rotate-scales.
                if (selectedView != null && rotateScaleHitRect.contains(event.getX(), event.getY())) {

                    touchedView = selectedView;
                    // Example: corner at (400, 600) and down at (390, 595) give the offset (10,
                    // 5); a later move to (450, 640) is then treated as the corner at (460, 645).
                    touchCornerOffsetX = selectedRectPoints[X3] - event.getX();
                    touchCornerOffsetY = selectedRectPoints[Y3] - event.getY();
                    isRotateScaling = true;
                    // Shows the pressed state by making the outer ring opaque until release.
                    rsButtonSecondaryPaint.setAlpha(0xFF);
                    transformer.invalidate();
                } else {
                    // Null for empty space, which on release clears the selection.
                    touchedView = findChildAtPoint(event.getX(), event.getY());
                    if (selectedView != null && touchedView == selectedView) {
                        isDragging = true;
                    }
                }

                // Stopping a running fling first keeps it from fighting the finger over the view's
                // translation or rotation.
                if (isRotateScaling || isDragging) {
                    if (scroller != null)
                        scroller.abortAnimation();
                    // Reuses a tracker left from earlier, clearing its old samples.
                    if (velocityTracker == null)
                        velocityTracker = VelocityTracker.obtain();
                    else
                        velocityTracker.clear();
                    velocityTracker.addMovement(event);
                }

                touchStartX = event.getX();
                touchStartY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once the finger is more than dragSlopPx from the down point the gesture stops
                // counting as a tap; at density 2 the slop is 20px, so a point 25px away crosses
                // it.
                if (!didTouchDrag && Math.hypot(event.getX() - touchStartX, event.getY() - touchStartY) > dragSlopPx)
                    didTouchDrag = true;
                if (isDragging) {
                    velocityTracker.addMovement(event);

                    // calc max translation Px from maxTranslationClip
                    touchedView.getHitRect(tmpRect);
                    // Allowed overshoot in px past each edge; with clip 0.33 a 300px-wide view may
                    // hang 99px past either side.
                    float extraTranslationMaxX = (float)Math.round(maxTranslationClip * tmpRect.width());
                    float extraTranslationMaxY = (float)Math.round(maxTranslationClip * tmpRect.height());

                    // calc tx/ty deltas
                    float dragRotateScaleX = event.getX() - lastTouchX;
                    // Deltas are taken from the previous event, not the down point, so each move
                    // adds only its own step.
                    float dragRotateScaleY = event.getY() - lastTouchY;

                    // limit tx/ty deltas so the translated child doesn't go further out of bounds
                    if (dragRotateScaleX < 0) {
                        // Leftward steps are capped so the left edge stops at -extra: with left 5
                        // and extra 33 a step of -50 becomes -38. If the view is already past the
                        // bound the cap turns positive and the min with 0 makes the step 0, so it
                        // goes no further out.
                        dragRotateScaleX = Math.min(Math.max(dragRotateScaleX, -extraTranslationMaxX - tmpRect.left), 0);
                    } else if (dragRotateScaleX > 0) {
                        // The rightward case mirrors this against getWidth() + extra for the right
                        // edge; the vertical steps below do the same with top, bottom and
                        // getHeight().
                        dragRotateScaleX = Math.max(Math.min(dragRotateScaleX, getWidth() + extraTranslationMaxX - tmpRect.right), 0);
                    }
                    if (dragRotateScaleY < 0) {
                        dragRotateScaleY = Math.min(Math.max(dragRotateScaleY, -extraTranslationMaxY - tmpRect.top), 0);
                    } else if (dragRotateScaleY > 0) {
                        dragRotateScaleY = Math.max(Math.min(dragRotateScaleY, getHeight() + extraTranslationMaxY - tmpRect.bottom), 0);
                    }

                    // adjust the hitbox points based on these calculations
                    offsetRectPoints(selectedRectPoints, dragRotateScaleX, dragRotateScaleY);
                    // The cached corners and button hit square are shifted by the same step
                    // instead of rebuilt, since a pure translation moves them rigidly.
                    rotateScaleHitRect.offset(dragRotateScaleX, dragRotateScaleY);

                    // adjust view properties
                    touchedView.setTranslationX(touchedView.getTranslationX() + dragRotateScaleX);
                    // getHitRect includes the translation, so the bound check on the next move
                    // sees this new position.
                    touchedView.setTranslationY(touchedView.getTranslationY() + dragRotateScaleY);
                    transformer.invalidate();

                } else if (isRotateScaling) {
                    velocityTracker.addMovement(event);

                    // calculate a vector from the far corner (point 0) of the selected view to the
                    // touched corner, corrected by the offset of the touch from that corner
                    float centerX = selectedRectPoints[X0];
                    // Point 0, the top-left corner, is the anchor; the vector from it to the
                    // dragged corner is the rotated, scaled diagonal compared against the unscaled
                    // one.
                    float centerY = selectedRectPoints[Y0];
                    float touchX = event.getX() + touchCornerOffsetX;
                    float touchY = event.getY() + touchCornerOffsetY;
                    float dx = touchX - centerX;
                    float dy = touchY - centerY;

                    // the length of the diagonal compared to the unscaled one is our scale factor
                    float csq = (float)Math.sqrt((dx * dx) + (dy * dy));

                    // constrain the scale to the allowed range
                    float scale = MathUtils.constrain(csq / svDiameter, minScale, maxScale);

                    // calc rotation from the angle of the diagonal
                    float rotate = ((float)(MathUtils.radianToDegree(Math.atan2(dy, dx))) - svCornerAngle) % 360f;

                    // adjust view properties
                    touchedView.setScaleX(scale);
                    // Example: a 300x400 view has diameter 500 and corner angle about 53.13
                    // degrees; a vector of (0, 750) has length 750 and angle 90, giving scale 1.5
                    // and rotation about 36.87 degrees. A length beyond 1000 clamps to the default
                    // maxScale of 2.
                    touchedView.setScaleY(scale);
                    touchedView.setRotation(rotate);

                    // Dirty the cached selectedRect points
                    selectedRectDirty = true;
                    // Rotation and scale move every corner, so the cache is marked dirty and the
                    // overlay's invalidate rebuilds it through calcRects before the next move
                    // reads point 0.
                    transformer.invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Any release or cancel while enabled stops a running fling, including a tap
                // elsewhere.
                if (scroller != null)
                    scroller.abortAnimation();

                if (isRotateScaling) {
                    velocityTracker.addMovement(event);
                    // Restores the button's original alpha, undoing the pressed state set on down.
                    rsButtonSecondaryPaint.setColor(rsButtonColorSecondary);
                    transformer.invalidate();
                    // Velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    // The release velocity and the release point's offset from the view's hit-rect
                    // center go to MathUtils.vectorToAngularScalar, whose result becomes the
                    // rotation fling velocity.
                    touchedView.getHitRect(tmpRect);
                    flingRotation(
                            MathUtils.vectorToAngularScalar(
                                    velocityTracker.getXVelocity()
                                    , velocityTracker.getYVelocity()
                                    , event.getX() - tmpRect.centerX()
                                    , event.getY() - tmpRect.centerY()
                            )
                    );
                }
                else if (isDragging) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    // flingDrag acts on selectedView, which is the dragged view here because
                    // dragging only starts on the selection.
                    flingDrag(velocityTracker.getXVelocity()
                            , velocityTracker.getYVelocity());
                }
                else if (!didTouchDrag && touchedView != selectedView) {
                    // check if we didn't move and selected a new view
                    View newSelectedView = findChildAtPoint(event.getX(), event.getY());
                    // The selection changes only when down and up hit the same child, or both hit
                    // nothing, which clears it; a press that slides onto another child within the
                    // slop selects nothing.
                    if (touchedView == newSelectedView) {
                        setSelectedView(touchedView);
                    }
                }

                // The tracker is released at the end of each gesture and obtained again on the
                // next transforming down.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                // reset all our status variables
                isDragging = false;
                // Reset after the branches above have read them, so the next gesture starts from a
                // clean state.
                isRotateScaling = false;
                didTouchDrag = false;
                touchedView = null;

            }

            // keep track of the last position
            lastTouchX = event.getX();
            // Updated on down as well, so the first move's delta is measured from the down point.
            lastTouchY = event.getY();
        }

        // Always consume the touch, even when disabled
        return true;
    }

    /**
     * Hit-tests children from the last, which draws on top, to the first, returning the first
     * match or null.
     */
    private View findChildAtPoint(float x, float y) {
        View child, foundView = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            child = getChildAt(i);
            // if rotated, the hit rect is not enough!
            if (child != transformer && child.getVisibility() == View.VISIBLE
                    && child.getWidth() > 0 && child.getHeight() > 0) {

                // Converts the point into the child's untransformed local space: subtract its
                // layout origin, then apply the inverse of its matrix, which holds its
                // translation, rotation and scale.
                tmpPoint[0] = x - child.getLeft();
                tmpPoint[1] = y - child.getTop();

                // get the local points to the matrix by inverting it
                if (!child.getMatrix().isIdentity() && child.getMatrix().invert(tmpMatrix))
                    tmpMatrix.mapPoints(tmpPoint);

                // The local box is grown by hitRectPaddingPx on every side; at density 2 a touch
                // 15px left of a child's edge still hits it.
                if ((tmpPoint[0] > -hitRectPaddingPx
                        && tmpPoint[0] < child.getWidth() + hitRectPaddingPx
                        && tmpPoint[1] > -hitRectPaddingPx
                        && tmpPoint[1] < child.getHeight() + hitRectPaddingPx)) {

                    foundView = child;
                    break;
                }
            }
        }
        return foundView;
    }

    /**
     * Starts a translation fling on the selected view; the scroller's x and y stand for the view's
     * hit-rect left and top, and FlingRunnable turns their change into translation.
     */
    public void flingDrag(float vx, float vy) {
        final View child = selectedView;

        // Example: a release at 8000 px/s becomes 4000; anything beyond 30000 clamps to 15000.
        vx = MathUtils.constrain(vx / DRAG_FLING_VELOCITY_SCALE
                , -MAX_DRAG_FLING_VELOCITY, MAX_DRAG_FLING_VELOCITY);
        vy = MathUtils.constrain(vy / DRAG_FLING_VELOCITY_SCALE
                , -MAX_DRAG_FLING_VELOCITY, MAX_DRAG_FLING_VELOCITY);

        // No fling when both components are zero or nothing is selected.
        if ((vx != 0 || vy != 0)
                && child != null) {

            if (scroller == null)
                scroller = new Scroller(getContext());

            child.getHitRect(tmpRect);
            // Bounds are left open here; the layout edges are enforced frame by frame in
            // FlingRunnable.
            scroller.fling(
                    tmpRect.left
                    , tmpRect.top
                    , (int)vx
                    , (int)vy
                    , Integer.MIN_VALUE, Integer.MAX_VALUE
                    , Integer.MIN_VALUE, Integer.MAX_VALUE);

            // computeScrollOffset advances the scroller once, and the runnable is posted only if
            // the fling still has frames to run.
            if (scroller.computeScrollOffset()) {
                flingRunnable = new FlingRunnable(child, false);
                postOnAnimation(flingRunnable);
            } else
                flingRunnable = null;
        }
    }

    /**
     * Starts a rotation fling; the scroller's x carries the rotation in whole degrees and y stays
     * 0.
     */
    public void flingRotation(float rv) {
        final View child = selectedView;

        rv = MathUtils.constrain(rv / ROTATE_FLING_VELOCITY_SCALE
                , -MAX_ROTATE_FLING_VELOCITY, MAX_ROTATE_FLING_VELOCITY);

        // A scaled velocity under 1 in size truncates to 0 and starts nothing; a raw 5 becomes
        // about 0.83.
        if ((int)rv != 0 && child != null) {

            if (scroller == null)
                scroller = new Scroller(getContext());

            // The start rotation is truncated to whole degrees, since Scroller works in ints.
            scroller.fling(
                    (int)child.getRotation()
                    , 0
                    , (int)rv
                    , 0
                    , Integer.MIN_VALUE, Integer.MAX_VALUE
                    , Integer.MIN_VALUE, Integer.MAX_VALUE);

            if (scroller.computeScrollOffset()) {
                flingRunnable = new FlingRunnable(child, true);
                postOnAnimation(flingRunnable);
            } else
                flingRunnable = null;
        }
    }

    // endregion

    // region Paint and Draw Overlay ///////////////////////////////////////////

    private void addTransformer() {
        // Added in the constructor as a full-size child; setSelectedView brings it to the front so
        // it draws over the selection.
        transformer = new TransformerViewLayer(getContext());
        addView(transformer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Recomputes only when dirty; the corners must be rebuilt before the hit square, which is
     * centered on corner 3.
     */
    private void calcRects() {
        if (selectedRectDirty) {
            calcSelectedRect();
            calcRotateScaleHitRect();
            selectedRectDirty = false;
        }
    }

    /**
     * Takes the view's corners at its own size, maps them through its matrix, then shifts them by
     * its layout position, giving corners in this layout's coordinates.
     */
    private void calcSelectedRect() {
        if (selectedView != null) {
            getSelectedRectPointsPreTransform(selectedRectPoints);
            selectedView.getMatrix().mapPoints(selectedRectPoints);
            offsetRectPoints(selectedRectPoints, selectedView.getLeft(), selectedView.getTop());
        }
    }

    /**
     * Arrays shorter than 8 are left untouched.
     */
    private void getSelectedRectPointsPreTransform(float[] inOutPoints) {
        if (selectedView != null && inOutPoints != null && inOutPoints.length >= 8) {
            inOutPoints[0] = 0; // top left
            inOutPoints[1] = 0;
            inOutPoints[2] = selectedView.getWidth(); // top right
            inOutPoints[3] = 0;
            inOutPoints[4] = 0; // bottom left
            inOutPoints[5] = selectedView.getHeight();
            inOutPoints[6] = inOutPoints[2]; // bottom right
            inOutPoints[7] = inOutPoints[5];
        }
    }

    /**
     * Adds xAmt to even slots and yAmt to odd slots; the extra increment inside the loop makes it
     * step by pairs. A zero offset on both axes skips the loop.
     */
    private void offsetRectPoints(float[] inOutPoints, float xAmt, float yAmt) {
        if (inOutPoints != null && (xAmt != 0f || yAmt != 0f)) {
            for (int i = 0; i < inOutPoints.length; i++) {
                inOutPoints[i] += xAmt;
                i += 1;
                if (i < inOutPoints.length)
                    inOutPoints[i] += yAmt;
            }
        }
    }

    private void dumpSelectedRectPoints() {
        Log.d(getClass().getSimpleName(), "selectedRectPoints: {"
                + selectedRectPoints[0] + ", " + selectedRectPoints[1] + "} {"
                + selectedRectPoints[2] + ", " + selectedRectPoints[3] + "} {"
                + selectedRectPoints[4] + ", " + selectedRectPoints[5] + "} {"
                + selectedRectPoints[6] + ", " + selectedRectPoints[7] + "}");
    }

    /**
     * Square centered on the bottom-right corner with half side equal to outer radius plus
     * padding; at density 2 that is 24 + 20 = 44px, an 88px square. It stays axis-aligned even
     * when the view is rotated.
     */
    private void calcRotateScaleHitRect() {
        float x = selectedRectPoints[6], y = selectedRectPoints[7];
        rotateScaleHitRect.set(x - rsButtonOuterRadiusPx - hitRectPaddingPx
                , y - rsButtonOuterRadiusPx - hitRectPaddingPx
                , x + rsButtonOuterRadiusPx + hitRectPaddingPx
                , y + rsButtonOuterRadiusPx + hitRectPaddingPx);
    }

    /**
     * Caches the untransformed diagonal and its angle for rotate-scaling; a view with zero width
     * or height keeps the previous values.
     */
    private void calcSelectedViewSizes() {
        if (selectedView != null
                && selectedView.getWidth() > 0
                && selectedView.getHeight() > 0) {

            // the diagonal across the enclosed rectangle at scale 1
            svDiameter = (float)Math.hypot(selectedView.getWidth(), selectedView.getHeight());
            // the angle of that diagonal at rotation 0, used as the base when calculating rotation
            svCornerAngle = (float)MathUtils.radianToDegree(
                    Math.atan2(
                            selectedView.getHeight()
                            , selectedView.getWidth()));
        }
    }

    /**
     * Transparent full-size child that draws the selection border and button over the other
     * children from the cached corners.
     */
    private class TransformerViewLayer extends View
    {
        public TransformerViewLayer(Context context) {
            super(context);
        }

        /**
         * Every invalidate first rebuilds the cached corners if they are dirty, so callers only
         * set the flag and invalidate the overlay.
         */
        @Override
        public void invalidate() {
            calcRects();
            super.invalidate();
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            // Draws nothing without a selection or while disabled.
            if (selectedView != null && isEnabled()) {
                // Draw borders
                canvas.drawLines(selectedRectPoints, selectedBorderPaint);
                // drawLines takes the eight values as two segments, top-left to top-right and
                // bottom-left to bottom-right; these two calls add the left and right edges.
                canvas.drawLine(selectedRectPoints[X0], selectedRectPoints[Y0], selectedRectPoints[X2], selectedRectPoints[Y2], selectedBorderPaint);
                canvas.drawLine(selectedRectPoints[X1], selectedRectPoints[Y1], selectedRectPoints[X3], selectedRectPoints[Y3], selectedBorderPaint);


                // Draw buttons
                canvas.drawCircle(selectedRectPoints[X3], selectedRectPoints[Y3], rsButtonOuterRadiusPx, rsButtonSecondaryPaint);
                // The smaller primary circle is drawn over the larger secondary one, leaving a
                // ring in the secondary color.
                canvas.drawCircle(selectedRectPoints[X3], selectedRectPoints[Y3], rsButtonInnerRadiusPx, rsButtonPrimaryPaint);

            }
        }
    }

    // endregion

    // region Async Operations and Animaters ///////////////////////////////////

    /**
     * Each FlingRunnable keeps the view and the fling mode it was started with, so the animation
     *      goes on even if the flingRunnable field of the layout changes in the meantime.
     */
    private class FlingRunnable implements Runnable {

        /**
         * Per-runnable scratch state, separate from the layout's own buffers.
         */
        protected Rect viewRect = new Rect();
        protected float[] tmpPoint = new float[2];
        protected View flingView;
        /**
         * True for a rotation fling, which sets rotation directly; false for a drag fling, which
         * turns scroller position into translation with bounds.
         */
        protected boolean isRotating;

        public FlingRunnable(View flingView, boolean isRotating) {
            this.flingView = flingView;
            this.isRotating = isRotating;
        }

        @Override
        public void run() {
            // Stops reposting once the scroller finishes or is aborted; computeScrollOffset also
            // advances it to the current frame.
            if (flingView != null && scroller != null && scroller.computeScrollOffset()) {

                if (isRotating) {
                    // The scroller's x holds degrees; % 360 keeps the value between -359 and 359.
                    flingView.setRotation(scroller.getCurrX() % 360);
                    selectedRectDirty = true;
                    transformer.postInvalidate();

                } else {

                    // calc max translation Px from maxTranslationClip
                    flingView.getHitRect(viewRect);
                    // Same overshoot allowance as during a touch drag.
                    int extraTranslationMaxX = Math.round(maxTranslationClip * viewRect.width());
                    int extraTranslationMaxY = Math.round(maxTranslationClip * viewRect.height());

                    // current fling position
                    int dragScaleTX = scroller.getCurrX();
                    // The scroller's position is the left and top the view should have now; adding
                    // the size gives its right and bottom.
                    int dragRotateTY = scroller.getCurrY();
                    int dragScaleMaxTX = dragScaleTX + viewRect.width();
                    int dragRotateMaxTY = dragRotateTY + viewRect.height();

                    // calc tx/ty deltas and check if the translated child is out of bounds
                    float tx = dragScaleTX - viewRect.left;
                    // tx and ty are the steps from the current hit-rect position to the fling
                    // position.
                    float ty = dragRotateTY - viewRect.top;

                    // An axis counts as clipped only when it is moving and the fling position lies
                    // past the allowed edge.
                    boolean wasClippedX = tx != 0f && (dragScaleTX < -extraTranslationMaxX
                            || dragScaleMaxTX > getWidth() + extraTranslationMaxX);

                    boolean wasClippedY = ty != 0f && (dragRotateTY < -extraTranslationMaxY
                            || dragRotateMaxTY > getHeight() + extraTranslationMaxY);

                    float ax = 0f;
                    float ay = 0f;

                    // On a clipped axis the step stops at the bound, and ax or ay hold twice the
                    // overshoot, moving the restart point to the mirror image of the fling
                    // position across the bound: bound -33 and fling left -50 give ax 34, so the
                    // bounce restarts at -16.
                    if (wasClippedX) {
                        if (tx < 0) {
                            tx = -extraTranslationMaxX - viewRect.left;
                            ax = 2 * (-extraTranslationMaxX - dragScaleTX);
                        }
                        else {
                            tx = getWidth() + extraTranslationMaxX - viewRect.right;
                            ax = 2 * (getWidth() + extraTranslationMaxX - dragScaleMaxTX);
                        }
                    }

                    if (wasClippedY) {
                        if (ty < 0) {
                            ty = -extraTranslationMaxY - viewRect.top;
                            ay = 2 * (-extraTranslationMaxY - dragRotateTY);
                        }
                        else {
                            ty = getHeight() + extraTranslationMaxY - viewRect.bottom;
                            ay = 2 * (getHeight() + extraTranslationMaxY - dragRotateMaxTY);
                        }
                    }

                    // restart the fling with the bounced velocity and bounds
                    if (wasClippedX || wasClippedY) {

                        // convert the scalar velocity to components through the current fling angle
                        MathUtils.scalarToVector(
                                scroller.getCurrVelocity()
                                , scroller.getFinalX() - scroller.getStartX()
                                , scroller.getFinalY() - scroller.getStartY()
                                , tmpPoint
                        );

                        // bounce the velocity
                        float bvx = tmpPoint[0];
                        // Components of the current speed along the original fling direction, as
                        // written into tmpPoint by MathUtils.scalarToVector.
                        float bvy = tmpPoint[1];

                        // Only a clipped axis reverses and keeps 66 percent of its speed; 900 px/s
                        // hitting the right edge becomes -594.
                        if (wasClippedX)
                            bvx = -bvx * DRAG_BOUNDS_BOUNCE_FACTOR;
                        int bounceVX = (int)bvx;

                        if (wasClippedY)
                            bvy = -bvy * DRAG_BOUNDS_BOUNCE_FACTOR;
                        int bounceVY = (int)bvy;

                        // The old final position, negated on a clipped axis, becomes the new limit
                        // on the side the bounce velocity heads toward; the other side stays open.
                        int bounceMinX = wasClippedX ? -scroller.getFinalX() : scroller.getFinalX();
                        int bounceMinY = wasClippedY ? -scroller.getFinalY() : scroller.getFinalY();

                        // Aborting ends the old fling; if both bounce velocities truncate to 0
                        // nothing restarts, and the next computeScrollOffset ends the loop.
                        scroller.abortAnimation();
                        if (bounceVX != 0 || bounceVY != 0)
                            scroller.fling(
                                    (int)ax + dragScaleTX
                                    , (int)ay + dragRotateTY
                                    , bounceVX
                                    , bounceVY
                                    , bounceVX < 0 ? bounceMinX : Integer.MIN_VALUE
                                    , bounceVX > 0 ? bounceMinX : Integer.MAX_VALUE
                                    , bounceVY < 0 ? bounceMinY : Integer.MIN_VALUE
                                    , bounceVY > 0 ? bounceMinY : Integer.MAX_VALUE);
                    }

                    // adjust the hitbox points based on these calculations
                    offsetRectPoints(selectedRectPoints, tx, ty);
                    // As in a touch drag, the cache is shifted rigidly rather than rebuilt.
                    rotateScaleHitRect.offset(tx, ty);

                    // adjust view properties
                    flingView.setTranslationX(flingView.getTranslationX() + tx);
                    flingView.setTranslationY(flingView.getTranslationY() + ty);
                    transformer.invalidate();
                }

                // Schedules the next frame with the same runnable, so one fling advances once per
                // animation frame.
                postOnAnimation(this);
            }
        }
    }

    // endregion

    // region Accessors ////////////////////////////////////////////////////////

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Set the selected child view we want to transform in the layer.
     * @param newSelectedView       A view currently contained in this layout.
     */
    public void setSelectedView(View newSelectedView) {
        // Setting the current selection again does nothing and fires no event.
        if (selectedView != newSelectedView) {
            if (selectedView != null) {
                // The same listener instance is used for adding and removing, so it detaches from
                // the old view.
                selectedView.removeOnLayoutChangeListener(selectedViewLayoutListener);
            }
            selectedView = newSelectedView;
            if (selectedView != null) {
                // Sizes are read before the listener is attached; a view not yet laid out gets its
                // sizes later from the layout callback.
                calcSelectedViewSizes();
                selectedView.addOnLayoutChangeListener(selectedViewLayoutListener);
                selectedRectDirty = true;
                // Raises the selection above its siblings and then the overlay above it, so the
                // border stays on top; this also makes the selection the first candidate in
                // findChildAtPoint.
                selectedView.bringToFront();
                transformer.bringToFront();
            }
            // Fires on each real change, with null when the selection is cleared.
            viewSelectedEventHandler.trigger(this, selectedView);
            // The overlay's invalidate rebuilds the corners for the new selection.
            transformer.invalidate();
            invalidate();
        }
    }

    /**
     * Runs on each layout change of the selected view; re-reads the size-based values and rebuilds
     * the cache directly, without requesting a redraw.
     */
    final void onSelectedViewLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Ignores callbacks from a view that is no longer selected.
        if (v == selectedView) {
            calcSelectedViewSizes();
            selectedRectDirty = true;
            calcRects();
        }
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Stored as given; it is the upper clamp for rotate-scaling and takes effect on the next move.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Stored as given; it is the lower clamp for rotate-scaling and takes effect on the next move.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMaxTranslationClip() {
        return maxTranslationClip;
    }

    /**
     * Fraction of a child's size that may be dragged past the edges of this layout on each axis.
     * 0.0 keeps the children fully inside the layout, 0.5 allows them to be dragged halfway off it.
     * @param value
     */
    public void setMaxTranslationClip(float value) { maxTranslationClip = value; }

    public int getSelectedBorderColor() {
        return selectedBorderColor;
    }

    /**
     * Updates the paint and invalidates only when the color actually changes; the two button color
     * setters below work the same way.
     */
    public void setSelectedBorderColor(int selectedBorderColor) {
        if (this.selectedBorderColor != selectedBorderColor) {
            this.selectedBorderColor = selectedBorderColor;
            selectedBorderPaint.setColor(selectedBorderColor);
            invalidate();
        }
    }

    public int getRsButtonColorPrimary() {
        return rsButtonColorPrimary;
    }

    public void setRsButtonColorPrimary(int rsButtonColorPrimary) {
        if (this.rsButtonColorPrimary != rsButtonColorPrimary) {
            this.rsButtonColorPrimary = rsButtonColorPrimary;
            rsButtonPrimaryPaint.setColor(rsButtonColorPrimary);
            invalidate();
        }
    }

    public int getRsButtonColorSecondary() {
        return rsButtonColorSecondary;
    }

    public void setRsButtonColorSecondary(int rsButtonColorSecondary) {
        if (this.rsButtonColorSecondary != rsButtonColorSecondary) {
            this.rsButtonColorSecondary = rsButtonColorSecondary;
            rsButtonSecondaryPaint.setColor(rsButtonColorSecondary);
            invalidate();
        }
    }

    // endregion

    public static class ViewSelectedEvent extends Event<ViewTransformerLayout, View> {
        /**
         * Redeclared so the enclosing layout can call trigger from setSelectedView; it only
         * delegates.
         */
        @Override
        protected void trigger(ViewTransformerLayout sender, View args) {
            super.trigger(sender, args);
        }
    }
}
