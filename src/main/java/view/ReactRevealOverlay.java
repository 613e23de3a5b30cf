package view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import animation.evaluator.PointFEvaluator;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import drawable.LoadingDotsDrawable;

import event.Event;

import java.util.Locale;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

import util.MathUtils;
import util.Point;
import util.PointF;
import util.ThreadUtil;

/**
 * Implements ComponentRenderer through findComponentById and setOnComponentLayoutChanged, and
 * ViewLender through createRecordIconLoan, recordIconLoanCompleted and collect.
 */
public class ReactRevealOverlay extends View implements ComponentRenderer, ViewLender<android.widget.ImageView> {
    /**
     * Event carrying the newly committed state whenever state changes, whether from an animation
     * end or a non-animated setState.
     */
    public static class StateChangedEvent extends Event<ReactRevealOverlay, Integer> {
        /**
         * Redeclaring trigger inside package view makes the protected method callable from
         * ReactRevealOverlay, which is not itself a subclass of Event.
         */
        @Override
        protected void trigger(ReactRevealOverlay sender, Integer args) {
            super.trigger(sender, args);
        }
    }

    /**
     * Identifiers for the icon a touch began or ended on; touchedIcon and touchUpIcon use -1 for
     * no icon.
     */
    public static final int ICON_REACT = 0;
    public static final int ICON_RECORD = 1;
    public static final int ICON_REVEAL = 2;

    /**
     * Values for state, pendingState and queuedState; the latter two use -1 to mean nothing is in
     * progress or waiting.
     */
    public static final int STATE_CHOOSE = 0;
    public static final int STATE_RECORD = 1;
    public static final int STATE_REVEAL = 2;
    public static final int STATE_LOADING = 3;

    /**
     * The two REVEAL_IMG and the ring stroke fractions are applied to chooseIconSize; the other
     * fractions are applied to the view width. At a width of 1000 px, a choose icon is 240 px, the
     * record icon 480 px, the text 43.5 px and the margin 55 px.
     */
    private static final float REVEAL_IMG_WIDTH_PCNT = 0.6369f;
    private static final float REVEAL_IMG_HEIGHT_PCNT = 0.535f;
    private static final float ICON_RING_STROKE_WIDTH_PCNT = 0.096f;
    private static final float CHOOSE_ICON_SIZE_PCNT = 0.24f;
    private static final float RECORD_ICON_SIZE_PCNT = 0.48f;
    private static final float CONJUNCTION_TEXT_MARGIN_PCNT = 0.055f;
    private static final float CONJUNCTION_TEXT_SIZE_PCNT = 0.0435f;
    /**
     * Extra touch area added around each icon's drawn rect, converted to pixels with the display
     * density in the constructor.
     */
    private static final float ICON_HIT_RECT_PADDING_DP = 20f;

    /**
     * Durations are in milliseconds; velocities are in pixels per second, matching
     * computeCurrentVelocity(1000).
     */
    protected static final int SCALE_DOWN_ANIMATION_DURATION = 200;
    protected static final int SCALE_UP_ANIMATION_DURATION = 400;
    protected static final int FADE_ANIMATION_DURATION = 150;
    protected static final float DRAG_FLING_VELOCITY_SCALE = 2f;
    /**
     * Speed at which the ring travels back to its home spot; animateRevealOffsetToZero divides the
     * distance by it, so a 500 px offset takes 200 ms.
     */
    protected static final float DRAG_FLING_OPPOSITE_VELOCITY = 2500;
    protected static final float MAX_DRAG_FLING_VELOCITY = 15000;
    protected static final float DRAG_SLOP_DP = 10;
    protected static final float REACT_RECORD_PRESSED_SCALE = 0.9f;
    protected static final int REACT_RECORD_PRESSED_ANIMATION_DURATION = 150;
    protected static final int REACT_RECORD_CROSS_FADE_ANIMATION_DURATION = 400;

    /**
     * Overlay palette chosen by setOverlayColorNum; every entry has alpha 242, so the content
     * under the overlay stays faintly visible.
     */
    protected static final int[] GEN_OVERLAY_COLORS = {
        Color.argb(242, 232, 111,  73),
        Color.argb(242, 239, 141,  61),
        Color.argb(242, 236, 189,  70),
        Color.argb(242, 140, 203,  84),
        Color.argb(242,  87, 194, 114),
        Color.argb(242,  99, 199, 188),
        Color.argb(242,  78, 164, 234),
        Color.argb(242, 106, 122, 220),
        Color.argb(242, 129,  97, 232),
        Color.argb(242, 149,  85, 193),
        Color.argb(242, 219, 101, 144),
        Color.argb(242, 223,  87,  87)
    };

    public StateChangedEvent stateChangedEventHandler = new StateChangedEvent();

    /**
     * Receives notifyComponentLayoutChanged whenever a committed state, loan change or finished
     * animation may have moved the buttons reported by findComponentById.
     */
    protected ComponentRenderer.OnComponentLayoutChangedCallback componentLayoutChangeCallback;

    /**
     * Last committed state; it changes only in the animation-end listener or in a non-animated
     * branch of setState.
     */
    int state = STATE_CHOOSE;
    public View.OnClickListener onClickReact;
    public View.OnClickListener onClickRecord;
    public View.OnClickListener onClickReveal;

    protected float density;

    protected float iconHitRectPaddingPx;
    protected float dragSlopPx;

    protected float chooseIconRingRadius;
    protected float iconRingStrokeWidth;
    protected float chooseIconSize;
    protected float recordIconSize;
    protected float revealImgWidth;
    protected float revealImgHeight;

    protected String conjunctionText;
    protected float conjunctionTextSize;
    protected float conjunctionTextMargin;
    protected Bitmap reactBitmap;
    protected Bitmap revealBitmap;
    protected Bitmap recordBitmap;
    protected Paint reactIconImgPaint = new Paint();
    protected Paint revealIconImgPaint = new Paint();
    protected Paint revealIconRingPaint = new Paint();
    protected Paint recordIconImgPaint = new Paint();
    protected Paint conjunctionTextPaint = new Paint();
    protected Paint overlayPaint = new Paint();

    /**
     * ImageView handed out by createRecordIconLoan; recordIconLoaned becomes true once the
     * borrower confirms, and from then on onDraw skips the record icon.
     */
    protected android.widget.ImageView recordIconLoan;
    protected boolean recordIconLoaned;

    protected Rect reactBitmapRect = new Rect();
    protected Rect revealBitmapRect = new Rect();
    protected Rect recordBitmapRect = new Rect();
    protected Rect conjunctionTextRect = new Rect();
    protected Point conjunctionTextCenterPoint = new Point();
    protected Rect reactIconRect = new Rect();
    protected Rect recordIconRect = new Rect();
    protected Rect revealIconRect = new Rect();
    protected Rect revealIconImgRect = new Rect();
    protected Point revealIconCenterPoint = new Point();
    protected Rect reactRecordIconRect = new Rect();
    protected Rect reactRecordIconScaledRect = new Rect();
    /**
     * Copy of the scaled react/record rect taken when the loan is created; while non-null, onDraw
     * and getRecordIconScreenRect use it, so the lent icon keeps the spot where it was taken.
     */
    protected Rect recordIconLoanRect = null;
    /**
     * Drag or fling displacement of the ring from its home rect, in pixels; calcRevealOffsetRects
     * turns it into the offset rects and the overlay hole.
     */
    protected float revealIconOffsetX = 0;
    protected float revealIconOffsetY = 0;
    protected float revealIconRingRadius;
    /**
     * Ring scale: 1 is at rest, 0 is hidden for record/loading, and maxRevealIconScale is large
     * enough for the hole to cover the whole view.
     */
    protected float revealIconScale = 1;
    protected float maxRevealIconScale = 1;
    /**
     * Pressed-shrink factor for the react/record icon; it affects only reactRecordIconScaledRect,
     * never the hit rect.
     */
    protected float reactRecordIconScale = 1;

    protected Rect revealIconOffsetRect = new Rect();
    protected Rect revealIconImgOffsetRect = new Rect();
    protected Point revealIconCenterOffsetPoint = new Point();
    /**
     * Hit rects are the unscaled, unoffset-free icon rects grown by iconHitRectPaddingPx on every
     * side, so onTouch accepts touches slightly outside the drawn icon.
     */
    protected RectF reactRecordIconHitRect = new RectF();
    protected RectF revealIconHitRect = new RectF();

    /**
     * Rebuilt by updateOverlayPath whenever the ring moves or scales; drawn with overlayPaint as
     * the first layer in onDraw.
     */
    protected Path overlayPath = new Path();

    /**
     * Icon that ACTION_DOWN landed on, or -1; besides onTouch, onDraw also reads it to decide
     * whether a dragged ring hides the react/record icon.
     */
    private int touchedIcon = -1;
    private float touchStartX;
    private float touchStartY;
    private boolean didTouchDrag;
    /**
     * Runnable reposted each animation frame during a fling; Scroller keeps the fling physics and
     * is created lazily on the first fling.
     */
    private FlingRunnable flingRunnable;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Starts at 0, so the overlay stays fully transparent until setOverlayColor or
     * setOverlayColorNum gives it a color.
     */
    private int overlayColor;
    /**
     * Position of the previous accepted touch event; ACTION_MOVE adds the difference to the ring
     * offset.
     */
    private float lastTouchX;
    private float lastTouchY;

    protected ValueAnimator reactIconFadeAnimator = new ValueAnimator();
    protected ValueAnimator conjunctionTextFadeAnimator = new ValueAnimator();
    protected ValueAnimator revealImageFadeAnimator = new ValueAnimator();
    protected ValueAnimator revealScaleDownAnimator = new ValueAnimator();
    protected ValueAnimator revealScaleUpAnimator = new ValueAnimator();
    protected ValueAnimator revealOffsetAnimator = new ValueAnimator();
    protected ValueAnimator reactRecordRectAnimator = new ValueAnimator();
    protected ValueAnimator reactRecordCrossFadeAnimator = new ValueAnimator();
    protected ValueAnimator reactRecordPressedScaleAnimator = new ValueAnimator();

    /**
     * Every animator the class owns; isAnimationRunning, endAllAnimations and the end listener
     * scan this list, so a new animator has to be added here too for state commits to wait for it.
     */
    protected ValueAnimator animators[] = new ValueAnimator[] {
        reactIconFadeAnimator,
        conjunctionTextFadeAnimator,
        revealImageFadeAnimator,
        revealScaleDownAnimator,
        revealScaleUpAnimator,
        revealOffsetAnimator,
        reactRecordRectAnimator,
        reactRecordCrossFadeAnimator,
        reactRecordPressedScaleAnimator
    };

    /**
     * These two objects are the values given to revealOffsetAnimator in initAnimators;
     * animateRevealOffsetToZero rewrites their coordinates before each start instead of passing
     * new values.
     */
    protected PointF revealOffsetStartPoint = new PointF(0, 0);
    protected PointF revealOffsetEndPoint = new PointF(0, 0);

    /**
     * pendingState is the target of the transition currently animating; queuedState holds a single
     * later request, and each new request during a transition overwrites it.
     */
    protected int pendingState = -1;
    protected int queuedState = -1;

    /**
     * Each delayed fade-in or show captures its token, and the call does nothing unless the token
     * is unchanged when it runs; incrementing a token cancels callbacks already posted.
     */
    int fadeInReactIconDelayToken = 0;
    int fadeInConjunctionDelayToken = 0;
    int fadeInRevealIconDelayToken = 0;
    int showRevealIconDelayToken = 0;

    /**
     * Posted work (state changes, delayed fade-ins, queued states) all runs on the main looper,
     * where the animators and drawing also run.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Data-binding adapter that forwards every committed state to prop.fromTarget; each call
     * registers one more listener on the event.
     */
    @BindingAdapter("stateToSource")
    public static void setStateToSource(ReactRevealOverlay view, PropertyToSource<Integer> prop) {
        view.stateChangedEventHandler.addInstance(view, (sender, s) -> {
            prop.fromTarget(s);
        });
    }

    /**
     * Shown instead of the record bitmap while state is STATE_LOADING; its bounds are kept at the
     * scaled icon size and its origin is set by a canvas translate in onDraw.
     */
    protected LoadingDotsDrawable loadingDrawable = new LoadingDotsDrawable(Color.WHITE);

    /**
     * A single update listener for all animators, told apart by identity. Each branch copies the
     * animated value into a paint alpha or into geometry, then the view is redrawn. The
     * pressed-scale branch returns before redrawing while a record icon loan exists.
     */
    private ValueAnimator.AnimatorUpdateListener animationUpdateListener = (animation) -> {
        if (animation == reactIconFadeAnimator) {
            reactIconImgPaint.setAlpha((int) animation.getAnimatedValue());
        } else if (animation == conjunctionTextFadeAnimator) {
            conjunctionTextPaint.setAlpha((int) animation.getAnimatedValue());
        } else if (animation == revealImageFadeAnimator) {
            revealIconImgPaint.setAlpha((int) animation.getAnimatedValue());
        } else if (animation == revealScaleDownAnimator) {
            setRevealIconScale((float) animation.getAnimatedValue());
        } else if (animation == revealScaleUpAnimator) {
            setRevealIconScale((float) animation.getAnimatedValue());
        } else if (animation == revealOffsetAnimator) {
            revealIconOffsetX = ((PointF) animation.getAnimatedValue()).x;
            revealIconOffsetY = ((PointF) animation.getAnimatedValue()).y;
            calcRevealOffsetRects();
        } else if (animation == reactRecordRectAnimator) {
            // The animated rect drives the drawn rect, the loading drawable bounds and the padded
            // hit rect together, so taps follow the icon while it moves between the react and
            // record positions.
            reactRecordIconRect.set((Rect) animation.getAnimatedValue());
            reactRecordIconScaledRect.set(reactRecordIconRect);
            MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
            loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());
            reactRecordIconHitRect.set(
                    reactRecordIconRect.left - iconHitRectPaddingPx,
                    reactRecordIconRect.top - iconHitRectPaddingPx,
                    reactRecordIconRect.right + iconHitRectPaddingPx,
                    reactRecordIconRect.bottom + iconHitRectPaddingPx
            );
        } else if (animation == reactRecordCrossFadeAnimator) {
            // A single 255-to-0 value drives both images in opposite directions: at 180 the react
            // icon has alpha 180 and the record icon 75. The loading drawable follows the record
            // alpha.
            reactIconImgPaint.setAlpha((int) animation.getAnimatedValue());
            recordIconImgPaint.setAlpha(255 - (int) animation.getAnimatedValue());
            loadingDrawable.setAlpha(recordIconImgPaint.getAlpha());
        } else if (animation == reactRecordPressedScaleAnimator) {
            reactRecordIconScale = (float) animation.getAnimatedValue();
            reactRecordIconScaledRect.set(reactRecordIconRect);
            MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
            loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());

            if (recordIconLoan != null) {
                return;
            }
        }
        this.postInvalidate();
    };

    /**
     * Runs when any animator ends, including a reversed one or one finished by end(). Only the
     * last animator to finish commits pendingState and runs the queue.
     */
    private Animator.AnimatorListener animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            boolean animationStillRunning = false;

            for (ValueAnimator value : animators) {
                // The animator that is ending is skipped so it never counts as still running.
                if (value.isStarted() && animation != value) {
                    animationStillRunning = true;
                    break;
                }
            }

            if (!animationStillRunning) {
                if (pendingState >= 0) {
                    // The event fires only when the committed value really differs, but
                    // pendingState is cleared either way.
                    if (state != pendingState) {
                        state = pendingState;
                        stateChangedEventHandler.trigger(ReactRevealOverlay.this, state);
                    }

                    pendingState = -1;
                }

                // The queued state is posted rather than run here, so the new transition starts
                // after this end callback returns. notifyComponentLayoutChanged is left for when
                // that transition finishes.
                if (queuedState >= 0) {
                    int qs = queuedState;
                    queuedState = -1;
                    mainHandler.post(() -> setState(qs, true));
                } else {
                    notifyComponentLayoutChanged();
                }
            }
        }
    };

    public ReactRevealOverlay(Context context) {
        this(context, null);
    }

    public ReactRevealOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Densities convert the dp constants to pixels. The text is the uppercased string resource in
     * the default locale, and it has to be set before calcRects measures it.
     */
    public ReactRevealOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Registers this view as the drawable's callback, so its invalidations reach
        // invalidateDrawable and verifyDrawable below.
        loadingDrawable.setCallback(this);

        density = context.getResources().getDisplayMetrics().density;
        iconHitRectPaddingPx = density * ICON_HIT_RECT_PADDING_DP;
        dragSlopPx = density * DRAG_SLOP_DP;

        conjunctionText = getResources().getString(R.string.or).toUpperCase(Locale.getDefault());
        initPaints();
        loadBitmaps();
        initAnimators();
    }

    /**
     * Only the react icon, text and ring image start visible, matching the initial STATE_CHOOSE;
     * the record icon and loading drawable start at alpha 0.
     */
    private void initPaints() {
        reactIconImgPaint.setAntiAlias(true);
        reactIconImgPaint.setFilterBitmap(true);
        recordIconImgPaint.setAntiAlias(true);
        recordIconImgPaint.setFilterBitmap(true);
        revealIconImgPaint.setAntiAlias(true);
        revealIconImgPaint.setFilterBitmap(true);
        recordIconImgPaint.setAlpha(0);
        loadingDrawable.setAlpha(0);

        revealIconRingPaint.setAntiAlias(true);
        revealIconRingPaint.setColor(Color.WHITE);
        revealIconRingPaint.setStyle(Paint.Style.STROKE);

        conjunctionTextPaint.setAntiAlias(true);
        conjunctionTextPaint.setColor(Color.WHITE);
        // Style 1 is Typeface.BOLD; centre alignment makes drawText's x the horizontal centre of
        // the text.
        conjunctionTextPaint.setTypeface(Typeface.create("sans-serif", 1));
        conjunctionTextPaint.setTextAlign(Paint.Align.CENTER);

        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(overlayColor);

        // With the even-odd rule, the circle added inside the full-view rectangle is left
        // unfilled, which forms the hole around the ring.
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Each source rect spans its whole bitmap, so drawBitmap stretches the full image into the
     * destination rect.
     */
    private void loadBitmaps() {
        reactBitmap = BitmapFactory.decodeResource(getResources(), R.drawable_2.feed_react_icon);
        reactBitmapRect.set(0, 0, reactBitmap.getWidth(), reactBitmap.getHeight());
        recordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable_2.play_button);
        recordBitmapRect.set(0, 0, recordBitmap.getWidth(), recordBitmap.getHeight());
        revealBitmap = BitmapFactory.decodeResource(getResources(), R.drawable_2.feed_eye_icon);
        revealBitmapRect.set(0, 0, revealBitmap.getWidth(), revealBitmap.getHeight());
    }

    /**
     * Every animator gets the shared update and end listeners. Fade and scale animators run from
     * their visible value toward hidden, so start() hides and reverse() shows.
     */
    private void initAnimators() {
        reactIconFadeAnimator.setDuration(FADE_ANIMATION_DURATION);
        reactIconFadeAnimator.setIntValues(255, 0);
        reactIconFadeAnimator.setInterpolator(new LinearInterpolator());
        reactIconFadeAnimator.addUpdateListener(animationUpdateListener);
        reactIconFadeAnimator.addListener(animationListener);

        conjunctionTextFadeAnimator.setDuration(FADE_ANIMATION_DURATION);
        conjunctionTextFadeAnimator.setIntValues(255, 0);
        conjunctionTextFadeAnimator.setInterpolator(new LinearInterpolator());
        conjunctionTextFadeAnimator.addUpdateListener(animationUpdateListener);
        conjunctionTextFadeAnimator.addListener(animationListener);

        revealImageFadeAnimator.setDuration(FADE_ANIMATION_DURATION);
        revealImageFadeAnimator.setIntValues(255, 0);
        revealImageFadeAnimator.setInterpolator(new LinearInterpolator());
        revealImageFadeAnimator.addUpdateListener(animationUpdateListener);
        revealImageFadeAnimator.addListener(animationListener);

        revealScaleDownAnimator.setDuration(SCALE_DOWN_ANIMATION_DURATION);
        revealScaleDownAnimator.setFloatValues(1, 0);
        revealScaleDownAnimator.setInterpolator(new LinearInterpolator());
        revealScaleDownAnimator.addUpdateListener(animationUpdateListener);
        revealScaleDownAnimator.addListener(animationListener);

        // calcMaxRevealIconScale replaces this value, and the scale-up end value, from the actual
        // geometry each time calcRects runs.
        maxRevealIconScale = 4.166667f;
        revealScaleUpAnimator.setDuration(SCALE_UP_ANIMATION_DURATION);
        revealScaleUpAnimator.setFloatValues(1, maxRevealIconScale);
        revealScaleUpAnimator.setInterpolator(new AccelerateInterpolator());
        revealScaleUpAnimator.addUpdateListener(animationUpdateListener);
        revealScaleUpAnimator.addListener(animationListener);

        // No duration is set here; animateRevealOffsetToZero sets one from the distance before
        // every start.
        revealOffsetAnimator.setObjectValues(revealOffsetStartPoint, revealOffsetEndPoint);
        revealOffsetAnimator.setEvaluator(new PointFEvaluator());
        revealOffsetAnimator.setInterpolator(new AccelerateInterpolator());
        revealOffsetAnimator.addUpdateListener(animationUpdateListener);
        revealOffsetAnimator.addListener(animationListener);

        // Holds reactIconRect and recordIconRect themselves, which calcRects updates in place, so
        // a resize changes the animation's end points too.
        reactRecordRectAnimator.setObjectValues(reactIconRect, recordIconRect);
        reactRecordRectAnimator.setEvaluator(new RectEvaluator());
        reactRecordRectAnimator.setInterpolator(new OvershootInterpolator(1.0f));
        reactRecordRectAnimator.addUpdateListener(animationUpdateListener);
        reactRecordRectAnimator.addListener(animationListener);
        reactRecordRectAnimator.setDuration(REACT_RECORD_CROSS_FADE_ANIMATION_DURATION);

        reactRecordCrossFadeAnimator.setDuration(REACT_RECORD_CROSS_FADE_ANIMATION_DURATION);
        reactRecordCrossFadeAnimator.setIntValues(255, 0);
        // With tension 0 the overshoot curve becomes a cubic ease-out that never passes its end
        // value.
        reactRecordCrossFadeAnimator.setInterpolator(new OvershootInterpolator(0));
        reactRecordCrossFadeAnimator.addUpdateListener(animationUpdateListener);
        reactRecordCrossFadeAnimator.addListener(animationListener);

        reactRecordPressedScaleAnimator.setDuration(REACT_RECORD_PRESSED_ANIMATION_DURATION);
        reactRecordPressedScaleAnimator.setFloatValues(1, REACT_RECORD_PRESSED_SCALE);
        reactRecordPressedScaleAnimator.setInterpolator(new LinearInterpolator());
        reactRecordPressedScaleAnimator.addUpdateListener(animationUpdateListener);
        reactRecordPressedScaleAnimator.addListener(animationListener);
    }

    /**
     * True while any animator in the list is started; onTouch uses this to refuse new icon presses
     * mid-transition.
     */
    protected boolean isAnimationRunning() {
        boolean isRunning = false;

        for (ValueAnimator value : animators) {
            if (value.isStarted()) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * Tokens are bumped first so delayed fade-ins already posted become no-ops. end() jumps each
     * animator to its final value and fires the end listener, which can commit pendingState.
     */
    protected void endAllAnimations() {
        showRevealIconDelayToken += 1;
        fadeInReactIconDelayToken += 1;
        fadeInRevealIconDelayToken += 1;
        fadeInConjunctionDelayToken += 1;

        for (ValueAnimator value : animators) {
            if (value.isStarted()) {
                value.end();
            }
        }
    }

    /**
     * Chooses the target as queuedState, else pendingState, else state, and passes it to a
     * non-animated setState; setState's own checks decide what actually changes.
     */
    public void resolvePendingStateNow() {
        int newState = state;

        if (queuedState >= 0) {
            newState = queuedState;
        } else if (pendingState >= 0) {
            newState = pendingState;
        }

        setState(newState, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Touches are handled only while enabled, visible, not fully transparent and neither revealed
     * nor revealing. In that case every event is consumed, so the view keeps receiving the rest of
     * the gesture.
     */
    protected boolean onTouch(MotionEvent event) {
        boolean consumed = false;

        if (isEnabled() &&
            state != STATE_REVEAL &&
            pendingState != STATE_REVEAL &&
            getAlpha() != 0.0f &&
            getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                didTouchDrag = false;
                touchedIcon = -1;

                // A new icon is picked only when no transition is pending or animating, and the
                // ring only at rest scale 1. A DOWN at any other time still records the start
                // point, but touchedIcon stays -1, so it can neither click nor drag the ring.
                if (pendingState < 0 && !isAnimationRunning()) {
                    if (revealIconHitRect.contains(event.getX(), event.getY()) && revealIconScale == 1) {
                        touchedIcon = ICON_REVEAL;

                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }

                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else if (reactRecordIconHitRect.contains(event.getX(), event.getY())) {
                        // In STATE_LOADING the icon still animates the press but touchedIcon stays
                        // -1, so no click can follow.
                        if (state != STATE_LOADING) {
                            touchedIcon = state == STATE_RECORD ? ICON_RECORD : ICON_REACT;
                        }

                        animateReactRecordPress();
                    }
                }

                touchStartX = event.getX();
                touchStartY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The velocity tracker exists only when the gesture started on the ring.
                if (touchedIcon == ICON_REVEAL) {
                    velocityTracker.addMovement(event);
                }

                boolean firstDrag = !didTouchDrag;

                // Once movement reaches the slop on either axis the gesture counts as a drag until
                // UP or CANCEL; at density 2 the slop is 20 px.
                if (!didTouchDrag) {
                    didTouchDrag = Math.abs(event.getX() - touchStartX) >= dragSlopPx || Math.abs(event.getY() - touchStartY) >= dragSlopPx;
                }

                if (didTouchDrag && touchedIcon == ICON_REVEAL) {
                    // On the first drag frame the parent is told not to intercept, so a scrolling
                    // container keeps out of the gesture, and the other elements fade out while
                    // the ring follows the finger.
                    if (firstDrag) {
                        ViewParent parent = getParent();

                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }

                        fadeOutReactIcon();
                        fadeOutConjunctionText();
                        fadeOutRevealIconImg();
                    }

                    // The offset grows by the change since the previous event, not since DOWN,
                    // because lastTouchX/Y are updated after every accepted event.
                    float diffX = event.getX() - lastTouchX;
                    float diffY = event.getY() - lastTouchY;

                    revealIconOffsetX += diffX;
                    revealIconOffsetY += diffY;
                    calcRevealOffsetRects();
                    invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // CANCEL is treated like UP, except that it never clicks. A click fires only when
                // an UP ends inside the hit rect of the same icon it started on, and no drag
                // happened.
                int touchUpIcon = -1;

                // Release is always requested; animateReactRecordRelease itself skips when the
                // icon was never pressed.
                animateReactRecordRelease();

                // The icon under the finger at release, worked out with the same rules as on DOWN,
                // must match touchedIcon for a click.
                if (revealIconHitRect.contains(event.getX(), event.getY()) && revealIconScale == 1) {
                    touchUpIcon = ICON_REVEAL;
                } else if (reactRecordIconHitRect.contains(event.getX(), event.getY())) {
                    if (state != STATE_LOADING) {
                        touchUpIcon = state == STATE_RECORD ? ICON_RECORD : ICON_REACT;
                    }
                }

                // A dragged ring is always flung, even on CANCEL, so it ends up back at its home
                // spot.
                if (touchedIcon == ICON_REVEAL && didTouchDrag) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    flingRevealIcon(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                } else if (!didTouchDrag && event.getAction() == MotionEvent.ACTION_UP && touchedIcon == touchUpIcon) {
                    if (touchedIcon == ICON_REVEAL) {
                        if (onClickReveal != null) {
                            onClickReveal.onClick(this);
                        }
                    } else if (touchedIcon == ICON_REACT) {
                        if (onClickReact != null) {
                            onClickReact.onClick(this);
                        }
                    } else if (touchedIcon == ICON_RECORD) {
                        if (onClickRecord != null) {
                            onClickRecord.onClick(this);
                        }
                    }
                }

                // Touch state and the tracker are reset at the end of every gesture, so a new DOWN
                // starts clean.
                didTouchDrag = false;
                touchedIcon = -1;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }

            lastTouchX = event.getX();
            lastTouchY = event.getY();

            consumed = true;
        }

        return consumed;
    }

    /**
     * Velocities are halved and then clamped to ±15000 px/s; for example, 8000 becomes 4000. A
     * zero result skips the Scroller and animates straight back.
     */
    public void flingRevealIcon(float velocityX, float velocityY) {
        velocityX = Math.max(-MAX_DRAG_FLING_VELOCITY, Math.min(MAX_DRAG_FLING_VELOCITY, velocityX / DRAG_FLING_VELOCITY_SCALE));
        velocityY = Math.max(-MAX_DRAG_FLING_VELOCITY, Math.min(MAX_DRAG_FLING_VELOCITY, velocityY / DRAG_FLING_VELOCITY_SCALE));

        if (velocityX == 0 && velocityY == 0) {
            animateRevealOffsetToZero();
        } else {
            if (scroller == null) {
                scroller = new Scroller(getContext());
            }

            // Friction is scaled by (1 + 10606.6 / speed) squared, so slower flings stop sooner;
            // at 4000 px/s the multiplier is about 3.65 and friction rises about 13.3 times.
            float velocity = (float) Math.hypot(velocityX, velocityY);
            float multiplier = 1.0f + (float)Math.hypot(MAX_DRAG_FLING_VELOCITY / DRAG_FLING_VELOCITY_SCALE,
                    MAX_DRAG_FLING_VELOCITY / DRAG_FLING_VELOCITY_SCALE) / velocity;

            scroller.setFriction(ViewConfiguration.getScrollFriction() * multiplier * multiplier);
            // The unbounded limits let the Scroller carry the ring any distance; the hole and ring
            // simply move off-screen if it goes far.
            scroller.fling(Math.round(revealIconOffsetX), Math.round(revealIconOffsetY),
                    (int)velocityX, (int)velocityY,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);

            // A first computeScrollOffset of false means the fling already finished, so no frame
            // runnable is posted.
            if (scroller.computeScrollOffset()) {
                flingRunnable = new FlingRunnable();
                postOnAnimation(flingRunnable);
            } else {
                flingRunnable = null;
            }
        }
    }

    /**
     * Each frame copies the Scroller position into the ring offset, rebuilds the offset rects and
     * hole, redraws and reposts itself. Once the Scroller finishes, it starts the animation back
     * to zero.
     */
    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller != null) {
                if (scroller.computeScrollOffset()) {
                    revealIconOffsetX = scroller.getCurrX();
                    revealIconOffsetY = scroller.getCurrY();
                    calcRevealOffsetRects();
                    postInvalidate();
                    postOnAnimation(this);
                } else {
                    animateRevealOffsetToZero();
                }
            }
        }
    }

    /**
     * Sizes come before paints, because the paint stroke and text size depend on them, and before
     * calcRects, which measures the text with that size. The old offset is rescaled when there was
     * a previous size, so a ring 40 px out in a 500 px view is 80 px out after growing to 1000 px.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calcSizes();
        updatePaints();
        if (oldw > 0 && oldh > 0) {
            scaleOffsets((float)w / (float)oldw, (float)h / (float)oldh);
        }
        calcRects();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All sizes derive from the width alone. At 1000 px the stroke is 23.04 px and the ring radius
     * (240 − 23.04) / 2 = 108.48 px, so the stroke's outer edge lies on the 240 px icon bound.
     */
    private void calcSizes() {
        float viewWidth = getWidth();

        chooseIconSize = viewWidth * CHOOSE_ICON_SIZE_PCNT;
        recordIconSize = viewWidth * RECORD_ICON_SIZE_PCNT;
        conjunctionTextSize = viewWidth * CONJUNCTION_TEXT_SIZE_PCNT;
        conjunctionTextMargin = viewWidth * CONJUNCTION_TEXT_MARGIN_PCNT;
        revealImgWidth = chooseIconSize * REVEAL_IMG_WIDTH_PCNT;
        revealImgHeight = chooseIconSize * REVEAL_IMG_HEIGHT_PCNT;
        iconRingStrokeWidth = chooseIconSize * ICON_RING_STROKE_WIDTH_PCNT;
        chooseIconRingRadius = (chooseIconSize - iconRingStrokeWidth) / 2;
    }

    private void updatePaints() {
        revealIconRingPaint.setStrokeWidth(iconRingStrokeWidth);
        conjunctionTextPaint.setTextSize(conjunctionTextSize);
    }

    /**
     * Scales the ring offset by the width and height ratios through MathUtils.scalePoint, writing
     * into a two-element array.
     */
    private void scaleOffsets(float scaleWidth, float scaleHeight) {
        float scaledOffset[] = new float[2];
        MathUtils.scalePoint(revealIconOffsetX, revealIconOffsetY, scaleWidth, scaleHeight, scaledOffset);

        revealIconOffsetX = scaledOffset[0];
        revealIconOffsetY = scaledOffset[1];
    }

    /**
     * Layout is centred: the text in the middle, the react icon to its left and the ring to its
     * right, each one margin away from the text. The record icon sits in the centre, and the hit
     * rects are padded versions of the icon rects.
     */
    private void calcRects() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // getTextBounds gives a rect relative to the baseline. The offset centres it horizontally
        // and moves it down by the font ascent, and onDraw then uses its bottom as the baseline.
        conjunctionTextPaint.getTextBounds(conjunctionText, 0, conjunctionText.length(), conjunctionTextRect);
        conjunctionTextRect.offset(
            (viewWidth - conjunctionTextRect.width()) / 2,
            (viewHeight - conjunctionTextRect.height()) / 2 - (int)conjunctionTextPaint.getFontMetrics().ascent
        );
        conjunctionTextCenterPoint.x = conjunctionTextRect.centerX();
        conjunctionTextCenterPoint.y = conjunctionTextRect.centerY();

        int iconMarginInt = (int) conjunctionTextMargin;
        int iconSizeInt = Math.round(chooseIconSize);
        // Both choose icons share one vertically centred band; at 1000×600 with a 240 px icon it
        // runs from y=180 to y=420.
        int iconVerticalPadding = (viewHeight - iconSizeInt) / 2;
        int iconBottom = iconVerticalPadding + iconSizeInt;

        reactIconRect.set(0, iconVerticalPadding, iconSizeInt, iconBottom);
        revealIconRect.set(reactIconRect);
        reactIconRect.offset(conjunctionTextRect.left - iconMarginInt - iconSizeInt, 0);
        revealIconRect.offset(conjunctionTextRect.right + iconMarginInt, 0);
        revealIconCenterPoint.x = revealIconRect.centerX();
        revealIconCenterPoint.y = revealIconRect.centerY();

        int recordIconSizeInt = Math.round(recordIconSize);
        recordIconRect.set(0, 0, recordIconSizeInt, recordIconSizeInt);
        recordIconRect.offset((viewWidth - recordIconSizeInt) / 2, (viewHeight - recordIconSizeInt) / 2);

        // While the morph animator runs it owns reactRecordIconRect. Otherwise the rect follows
        // the pending state if there is one, else the committed state, and both RECORD and LOADING
        // use the record position.
        if (!reactRecordRectAnimator.isStarted()) {
            int rectState = pendingState >= 0 ? pendingState : state;

            if (rectState == STATE_RECORD || rectState == STATE_LOADING) {
                reactRecordIconRect.set(recordIconRect);
            } else {
                reactRecordIconRect.set(reactIconRect);
            }
        }

        // The drawn rect gets the pressed scale, while the hit rect below stays at full size, so
        // shrinking on press never shrinks the touch area.
        reactRecordIconScaledRect.set(reactRecordIconRect);
        MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
        loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());

        reactRecordIconHitRect.set(
            reactRecordIconRect.left - iconHitRectPaddingPx,
            reactRecordIconRect.top - iconHitRectPaddingPx,
            reactRecordIconRect.right + iconHitRectPaddingPx,
            reactRecordIconRect.bottom + iconHitRectPaddingPx
        );

        // Reapplying the current scale recomputes the ring radius and image rect for the new
        // sizes. calcRevealOffsetRects must come after it, because it copies revealIconImgRect.
        setRevealIconScale(revealIconScale);
        calcMaxRevealIconScale();
        calcRevealOffsetRects();
    }

    /**
     * Offsets are rounded to whole pixels, and the same rounded shift moves the ring rect, its
     * image rect and its centre. The padded hit rect and the overlay hole are rebuilt from the
     * result.
     */
    private void calcRevealOffsetRects() {
        int revealIconOffsetXInt = Math.round(revealIconOffsetX);
        int revealIconOffsetYInt = Math.round(revealIconOffsetY);

        revealIconOffsetRect.set(revealIconRect);
        revealIconOffsetRect.offset(revealIconOffsetXInt, revealIconOffsetYInt);
        revealIconHitRect.set(
            revealIconOffsetRect.left - iconHitRectPaddingPx,
            revealIconOffsetRect.top - iconHitRectPaddingPx,
            revealIconOffsetRect.right + iconHitRectPaddingPx,
            revealIconOffsetRect.bottom + iconHitRectPaddingPx
        );
        revealIconImgOffsetRect.set(revealIconImgRect);
        revealIconImgOffsetRect.offset(revealIconOffsetXInt, revealIconOffsetYInt);
        revealIconCenterOffsetPoint.x = revealIconCenterPoint.x + revealIconOffsetXInt;
        revealIconCenterOffsetPoint.y = revealIconCenterPoint.y + revealIconOffsetYInt;

        updateOverlayPath();
    }

    /**
     * The hole radius equals the ring radius, so the hole grows with the ring and, at
     * maxRevealIconScale, covers the whole view.
     */
    private void updateOverlayPath() {
        overlayPath.reset();
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlayPath.addCircle(revealIconCenterOffsetPoint.x, revealIconCenterOffsetPoint.y, revealIconRingRadius, Path.Direction.CW);
    }

    /**
     * The ring radius always follows the scale, but stroke width and image size change only at or
     * below 1. Above 1 they keep the values they last had at 1, so the ring grows as a thin band
     * around a widening hole.
     */
    protected void setRevealIconScale(float value) {
        revealIconScale = value;
        revealIconRingRadius = chooseIconRingRadius * revealIconScale;

        updateOverlayPath();

        if (value <= 1) {
            // The stroke is limited to two pixels less than the radius and to the scaled stroke,
            // and is never negative. At scale 0.5 with a 108.48 px radius it is 11.52 px; at 0.01
            // the radius is 1.08 px, so the stroke becomes 0.
            revealIconRingPaint.setStrokeWidth(Math.max(Math.min(revealIconRingRadius - 2, iconRingStrokeWidth * revealIconScale), 0));

            int revealImgWidthInt = Math.round(revealImgWidth * value);
            int revealImgHeightInt = Math.round(revealImgHeight * value);
            int revealImgLeft = revealIconCenterPoint.x - revealImgWidthInt / 2;
            int revealImgRight = revealImgLeft + revealImgWidthInt;
            int revealImgTop = revealIconCenterPoint.y - revealImgHeightInt / 2;
            int revealImgBottom = revealImgTop + revealImgHeightInt;

            revealIconImgRect.set(revealImgLeft, revealImgTop, revealImgRight, revealImgBottom);
            // The offset image rect is refreshed here as well, so callers that change only the
            // scale still draw the image at the dragged position.
            revealIconImgOffsetRect.set(revealIconImgRect);
            revealIconImgOffsetRect.offset(Math.round(revealIconOffsetX), Math.round(revealIconOffsetY));
        }
    }

    /**
     * The target radius reaches from the ring centre to the farthest view corner plus one stroke
     * width. In a 1000×600 view with the centre at (700,300), that is hypot(723.04, 323.04) ≈
     * 791.9 px, a scale of about 7.30 for a 108.48 px ring.
     */
    private void calcMaxRevealIconScale() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int top = revealIconCenterPoint.y;
        int bottom = viewHeight - top;
        int left = revealIconCenterPoint.x;
        int right = viewWidth - left;
        int maxWidth = Math.max(left, right);
        int maxHeight = Math.max(top, bottom);
        float maxRadius = (float)Math.hypot(maxWidth + iconRingStrokeWidth, maxHeight + iconRingStrokeWidth);

        maxRevealIconScale = maxRadius / chooseIconRingRadius;
        revealScaleUpAnimator.setFloatValues(1, maxRevealIconScale);
    }

    /**
     * The fade-outs start only when something is still visible, so an already-hidden element
     * starts no animator and adds no end callback.
     */
    protected void fadeOutReactIcon() {
        if (reactIconImgPaint.getAlpha() > 0) {
            reactIconFadeAnimator.start();
        }
    }

    /**
     * The fade-in still happens only if the transition it was scheduled for is still pending and
     * no later call replaced its token; reverse() plays back toward full alpha from the current
     * value.
     */
    protected void fadeInReactIcon(int fState, int fToken) {
        if (pendingState == fState && fadeInReactIconDelayToken == fToken && reactIconImgPaint.getAlpha() < 255) {
            reactIconFadeAnimator.reverse();
        }
    }

    protected void fadeOutConjunctionText() {
        if (conjunctionTextPaint.getAlpha() > 0) {
            conjunctionTextFadeAnimator.start();
        }
    }

    protected void fadeInConjunctionText(int fState, int fToken) {
        if (pendingState == fState && fadeInConjunctionDelayToken == fToken && conjunctionTextPaint.getAlpha() < 255) {
            conjunctionTextFadeAnimator.reverse();
        }
    }

    /**
     * Bumping the token cancels any posted fade-in of the ring image before fading it out.
     */
    protected void fadeOutRevealIconImg() {
        fadeInRevealIconDelayToken += 1;

        if (revealIconImgPaint.getAlpha() > 0) {
            revealImageFadeAnimator.start();
        }
    }

    protected void fadeInRevealIconImg(int fState, int fToken) {
        if (pendingState == fState && fadeInRevealIconDelayToken == fToken && revealIconImgPaint.getAlpha() < 255) {
            revealImageFadeAnimator.reverse();
        }
    }

    /**
     * A ring larger than 1 is first set to 1, so the 1-to-0 animator starts from a matching value.
     * showRevealIconDelayToken is bumped to cancel any posted show.
     */
    protected void hideRevealIcon() {
        showRevealIconDelayToken += 1;

        if (revealIconScale > 1) {
            setRevealIconScale(1);
        }

        if (revealIconScale > 0) {
            revealScaleDownAnimator.start();
        }

        fadeOutRevealIconImg();
    }

    /**
     * A ring left above 1 is set to 0, so reversing the scale-down grows it from nothing back to
     * 1.
     */
    protected void showRevealIcon(int fState, int fToken) {
        if (pendingState == fState && showRevealIconDelayToken == fToken) {
            if (revealIconScale > 1) {
                setRevealIconScale(0);
            }

            if (revealIconScale < 1) {
                revealScaleDownAnimator.reverse();
            }

            fadeInRevealIconImg(pendingState, fadeInRevealIconDelayToken);
        }
    }

    /**
     * Starts shrinking toward 0.9 only when the icon is not already at or below the pressed scale.
     */
    protected void animateReactRecordPress() {
        if (reactRecordIconScale > REACT_RECORD_PRESSED_SCALE) {
            reactRecordPressedScaleAnimator.start();
        }
    }

    /**
     * Reverses when the icon is shrunk or still shrinking; reversing a running animator turns it
     * around from its current value.
     */
    protected void animateReactRecordRelease() {
        if (reactRecordIconScale < 1 || reactRecordPressedScaleAnimator.isStarted()) {
            reactRecordPressedScaleAnimator.reverse();
        }
    }

    /**
     * The duration grows with the distance; a 500 px offset takes 200 ms. When the animator is not
     * already running, each fade-in is delayed by the return time minus its fade time (here 50
     * ms), so fades and return end together.
     */
    protected void animateRevealOffsetToZero() {
        float distance = (float) Math.hypot(revealIconOffsetX, revealIconOffsetY);
        long duration = (long) (1000 * distance / DRAG_FLING_OPPOSITE_VELOCITY);

        revealOffsetAnimator.setDuration(duration);
        revealOffsetStartPoint.x = revealIconOffsetX;
        revealOffsetStartPoint.y = revealIconOffsetY;
        revealOffsetEndPoint.x = 0;
        revealOffsetEndPoint.y = 0;

        if (revealOffsetAnimator.isStarted()) {
            // The tokens are incremented inside the calls when they run, so the token check always
            // passes and only the pendingState check can stop these fade-ins.
            fadeInReactIcon(pendingState, ++fadeInReactIconDelayToken);
            fadeInConjunctionText(pendingState, ++fadeInConjunctionDelayToken);
            fadeInRevealIconImg(pendingState, ++fadeInRevealIconDelayToken);
        } else {
            mainHandler.postDelayed(
                () -> fadeInReactIcon(pendingState, ++fadeInReactIconDelayToken),
                Math.max(revealOffsetAnimator.getDuration() - reactIconFadeAnimator.getDuration(), 0)
            );
            mainHandler.postDelayed(
                () -> fadeInConjunctionText(pendingState, ++fadeInConjunctionDelayToken),
                Math.max(revealOffsetAnimator.getDuration() - conjunctionTextFadeAnimator.getDuration(), 0)
            );
            mainHandler.postDelayed(
                () -> fadeInRevealIconImg(pendingState, ++fadeInRevealIconDelayToken),
                Math.max(revealOffsetAnimator.getDuration() - revealImageFadeAnimator.getDuration(), 0)
            );
        }

        revealOffsetAnimator.start();
    }

    /**
     * While another transition is pending, the request is only queued and runs after the current
     * animators end. Otherwise it grows the ring to full size and fades out everything else.
     */
    protected void reveal() {
        if (pendingState >= 0) {
            queuedState = STATE_REVEAL;
        } else {
            pendingState = STATE_REVEAL;

            if (revealIconScale < maxRevealIconScale) {
                revealScaleUpAnimator.start();
            }

            fadeOutReactIcon();
            fadeOutConjunctionText();
            fadeOutRevealIconImg();
        }
    }

    /**
     * While another transition is pending, the request is queued. Otherwise the scale-up is
     * reversed, and fade-ins are delayed by 400 − 150 = 250 ms, so they finish as the ring returns
     * to size 1, or start at once if the scale-up is still running.
     */
    protected void conceal() {
        if (pendingState >= 0) {
            queuedState = STATE_CHOOSE;
        } else {
            pendingState = STATE_CHOOSE;

            if (revealScaleUpAnimator.isStarted()) {
                fadeInReactIcon(pendingState, ++fadeInReactIconDelayToken);
                fadeInConjunctionText(pendingState, ++fadeInConjunctionDelayToken);
                fadeInRevealIconImg(pendingState, ++fadeInRevealIconDelayToken);
            } else {
                // The target state and tokens are captured now, so a later transition or a bumped
                // token makes these delayed callbacks do nothing.
                int fState = pendingState;
                int reactToken = ++fadeInReactIconDelayToken;
                int conjunctionToken = ++fadeInConjunctionDelayToken;
                int revealImgToken = ++fadeInRevealIconDelayToken;
                mainHandler.postDelayed(
                        () -> fadeInReactIcon(fState, reactToken),
                        Math.max(revealScaleUpAnimator.getDuration() - reactIconFadeAnimator.getDuration(), 0)
                );
                mainHandler.postDelayed(
                        () -> fadeInConjunctionText(fState, conjunctionToken),
                        Math.max(revealScaleUpAnimator.getDuration() - conjunctionTextFadeAnimator.getDuration(), 0)
                );
                mainHandler.postDelayed(
                        () -> fadeInRevealIconImg(fState, revealImgToken),
                        Math.max(revealScaleUpAnimator.getDuration() - revealImageFadeAnimator.getDuration(), 0)
                );
            }

            if (revealIconScale > 1) {
                revealScaleUpAnimator.reverse();
            }
        }
    }

    /**
     * Moves and resizes the react rect into the record rect while cross-fading the two images. The
     * text fades out and the ring shrinks away at the same time.
     */
    protected void crossFadeToRecord() {
        if (pendingState >= 0) {
            queuedState = STATE_RECORD;
        } else {
            pendingState = STATE_RECORD;

            fadeOutConjunctionText();
            hideRevealIcon();

            reactRecordRectAnimator.start();
            reactRecordCrossFadeAnimator.start();
        }
    }

    /**
     * Reverses the morph and cross-fade. The text fade-in is delayed 250 ms and the ring's return
     * 200 ms, so both finish with the 400 ms morph, or start at once if the morph is still
     * running.
     */
    protected void crossFadeToChoose() {
        if (pendingState >= 0) {
            queuedState = STATE_CHOOSE;
        } else {
            pendingState = STATE_CHOOSE;

            if (reactRecordRectAnimator.isStarted()) {
                fadeInConjunctionText(pendingState, ++fadeInConjunctionDelayToken);
                showRevealIcon(pendingState, ++showRevealIconDelayToken);
            } else {
                int fState = pendingState;
                int conjunctionToken = ++fadeInConjunctionDelayToken;
                int showRevealToken = ++showRevealIconDelayToken;
                mainHandler.postDelayed(
                        () -> fadeInConjunctionText(fState, conjunctionToken),
                        Math.max(reactRecordRectAnimator.getDuration() - conjunctionTextFadeAnimator.getDuration(), 0)
                );
                mainHandler.postDelayed(
                        () -> showRevealIcon(fState, showRevealToken),
                        Math.max(reactRecordRectAnimator.getDuration() - revealScaleDownAnimator.getDuration(), 0)
                );
            }

            reactRecordRectAnimator.reverse();
            reactRecordCrossFadeAnimator.reverse();
        }
    }

    /**
     * All work runs through mainHandler. A request equal to the committed state with nothing
     * pending, or equal to the current pendingState, is ignored. Animated requests made during a
     * transition are queued by the helpers; non-animated ones first end every animation so the
     * snap starts from settled values.
     */
    protected void setState(int value, boolean animate) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (state != value || pendingState >= 0) {
                if (pendingState != value) {
                    // Clearing the queue before ending animations stops the end listener from
                    // posting a stale queued state.
                    if (pendingState >= 0 && !animate) {
                        queuedState = -1;
                        endAllAnimations();
                    }

                    if (state != value) {
                        if (value == STATE_CHOOSE) {
                            loadingDrawable.stop();

                            if (animate) {
                                crossFadeToChoose();
                            } else {
                                // Snapping to choose restores full alpha to the three choose
                                // elements, resets the ring to rest at home and puts the icon at
                                // the react position, then commits without waiting for any
                                // animator.
                                reactIconImgPaint.setAlpha(255);
                                conjunctionTextPaint.setAlpha(255);
                                revealIconImgPaint.setAlpha(255);
                                setRevealIconScale(1);
                                revealIconOffsetX = 0;
                                revealIconOffsetY = 0;
                                calcRevealOffsetRects();
                                reactRecordIconRect.set(reactIconRect);
                                reactRecordIconScaledRect.set(reactRecordIconRect);
                                MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
                                loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());
                                reactRecordIconHitRect.set(
                                        reactRecordIconRect.left - iconHitRectPaddingPx,
                                        reactRecordIconRect.top - iconHitRectPaddingPx,
                                        reactRecordIconRect.right + iconHitRectPaddingPx,
                                        reactRecordIconRect.bottom + iconHitRectPaddingPx
                                );
                                reactIconImgPaint.setAlpha(255);
                                recordIconImgPaint.setAlpha(0);
                                loadingDrawable.setAlpha(0);
                                state = value;
                                stateChangedEventHandler.trigger(this, state);
                                notifyComponentLayoutChanged();
                                invalidate();
                            }
                        } else if (value == STATE_RECORD || value == STATE_LOADING) {
                            // The loading drawable runs only in STATE_LOADING; in STATE_RECORD it
                            // is stopped but drawn at the same alpha.
                            if (value == STATE_LOADING) {
                                loadingDrawable.start();
                            } else {
                                loadingDrawable.stop();
                            }

                            // Moving between RECORD and LOADING needs no morph, because both use
                            // the record rect, so it always snaps.
                            if (!animate || state == STATE_RECORD || state == STATE_LOADING) {
                                reactIconImgPaint.setAlpha(0);
                                conjunctionTextPaint.setAlpha(0);
                                revealIconImgPaint.setAlpha(0);
                                setRevealIconScale(0);
                                revealIconOffsetX = 0;
                                revealIconOffsetY = 0;
                                calcRevealOffsetRects();
                                reactRecordIconRect.set(recordIconRect);
                                reactRecordIconScaledRect.set(reactRecordIconRect);
                                MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
                                loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());
                                reactRecordIconHitRect.set(
                                        reactRecordIconRect.left - iconHitRectPaddingPx,
                                        reactRecordIconRect.top - iconHitRectPaddingPx,
                                        reactRecordIconRect.right + iconHitRectPaddingPx,
                                        reactRecordIconRect.bottom + iconHitRectPaddingPx
                                );
                                recordIconImgPaint.setAlpha(255);
                                loadingDrawable.setAlpha(255);
                                state = value;
                                stateChangedEventHandler.trigger(this, state);
                                notifyComponentLayoutChanged();
                                invalidate();
                            } else {
                                // crossFadeToRecord always aims at STATE_RECORD. The value is
                                // written back into whichever slot it used, so a LOADING request
                                // is not turned into RECORD. The flag is read first because
                                // crossFadeToRecord itself sets pendingState.
                                boolean queued = pendingState >= 0;
                                crossFadeToRecord();
                                if (queued) {
                                    queuedState = value;
                                } else {
                                    pendingState = value;
                                }
                            }
                        } else if (value == STATE_REVEAL) {
                            loadingDrawable.stop();

                            if (animate) {
                                reveal();
                            } else {
                                // Snapping to reveal hides the choose elements and sets the ring
                                // to full scale, so the hole covers the whole view and no overlay
                                // is drawn.
                                reactIconImgPaint.setAlpha(0);
                                conjunctionTextPaint.setAlpha(0);
                                revealIconImgPaint.setAlpha(0);
                                setRevealIconScale(maxRevealIconScale);
                                revealIconOffsetX = 0;
                                revealIconOffsetY = 0;
                                calcRevealOffsetRects();
                                reactRecordIconRect.set(reactIconRect);
                                reactRecordIconScaledRect.set(reactRecordIconRect);
                                MathUtils.scaleRect(reactRecordIconScaledRect, reactRecordIconScale, reactRecordIconScale);
                                loadingDrawable.setBounds(0, 0, reactRecordIconScaledRect.width(), reactRecordIconScaledRect.height());
                                reactRecordIconHitRect.set(
                                        reactRecordIconRect.left - iconHitRectPaddingPx,
                                        reactRecordIconRect.top - iconHitRectPaddingPx,
                                        reactRecordIconRect.right + iconHitRectPaddingPx,
                                        reactRecordIconRect.bottom + iconHitRectPaddingPx
                                );
                                recordIconImgPaint.setAlpha(0);
                                loadingDrawable.setAlpha(0);
                                state = value;
                                notifyComponentLayoutChanged();
                                stateChangedEventHandler.trigger(this, state);
                                invalidate();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the ImageView once from the record bitmap and returns that same view until the loan
     * is confirmed; returns null while it is lent out. The current scaled rect is saved as the
     * loan's position.
     */
    public android.widget.ImageView createRecordIconLoan() {
        android.widget.ImageView imageView;

        if (recordIconLoan == null && !recordIconLoaned) {
            recordIconLoan = new android.widget.ImageView(getContext());
            recordIconLoan.setImageBitmap(recordBitmap);
            recordIconLoan.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);

            recordIconLoanRect = new Rect(reactRecordIconScaledRect);

            imageView = recordIconLoan;
        } else if (!recordIconLoaned) {
            imageView = recordIconLoan;
        } else {
            imageView = null;
        }

        return imageView;
    }

    /**
     * Only the view created by createRecordIconLoan is accepted. Confirming it hides this view's
     * own record icon and tells the layout callback that the button is no longer available here.
     */
    public void recordIconLoanCompleted(android.widget.ImageView value) {
        if (value != null && value == recordIconLoan) {
            recordIconLoaned = true;
            notifyComponentLayoutChanged();
        }
    }

    /**
     * Converts the loan rect, or the live scaled rect, from view coordinates to screen coordinates
     * using this view's location on screen.
     */
    public Rect getRecordIconScreenRect() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);

        Rect r = new Rect(recordIconLoanRect != null ? recordIconLoanRect : reactRecordIconScaledRect);
        r.offset(loc[0], loc[1]);
        return r;
    }

    /**
     * Completed by onDraw the first time it draws the record icon after a collect call.
     */
    private TaskCompletionSource<Boolean> recordIconDrawCompletion;

    /**
     * For the current loan only: waits for any earlier collect to see its redraw, ends the loan,
     * and posts a main-thread step that makes the record icon visible again. It then waits until
     * onDraw has actually drawn it before the returned task ends.
     */
    @Override
    public Task<Void> collect(android.widget.ImageView value, Rect animationFinalRect) {
        return Async.wrap(() -> {
            if (value != null && value == recordIconLoan) {
                TaskCompletionSource<Boolean> previousDrawCompletion = recordIconDrawCompletion;

                if (previousDrawCompletion != null) {
                    previousDrawCompletion.getResult();
                }

                TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
                recordIconDrawCompletion = tcs;
                recordIconLoan = null;
                recordIconLoanRect = null;
                recordIconLoaned = false;

                mainHandler.post(() -> {
                    recordIconImgPaint.setAlpha(255);
                    loadingDrawable.setAlpha(255);
                    notifyComponentLayoutChanged();
                    invalidate();
                });

                // Wait until the record icon has been drawn again
                tcs.getResult();

                // Cleared only if no later collect has replaced it in the meantime.
                if (recordIconDrawCompletion == tcs) {
                    recordIconDrawCompletion = null;
                }
            }

            return null;
        });
    }

    /**
     * Layers are drawn back to front: the overlay with its hole, the ring, the ring image, the
     * text, then the react and record icons. The text is skipped while the moved ring overlaps it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(overlayPath, overlayPaint);
        canvas.drawCircle(revealIconCenterOffsetPoint.x, revealIconCenterOffsetPoint.y, revealIconRingRadius, revealIconRingPaint);
        canvas.drawBitmap(revealBitmap, revealBitmapRect, revealIconImgOffsetRect, revealIconImgPaint);

        if (!Rect.intersects(conjunctionTextRect, revealIconOffsetRect)) {
            canvas.drawText(conjunctionText, conjunctionTextCenterPoint.x, conjunctionTextRect.bottom, conjunctionTextPaint);
        }

        final Rect reactRecordRect = recordIconLoanRect != null
                ? recordIconLoanRect
                : reactRecordIconScaledRect;

        // During a drag of a full-size ring, the react/record icon is hidden wherever the ring
        // overlaps it; at rest, or while the ring is shrunk, it is always drawn.
        if (revealIconScale < 1 ||
            touchedIcon == -1 ||
            !Rect.intersects(reactRecordRect, revealIconOffsetRect)) {
            // Both images can draw in the same frame during the cross-fade, each at its own alpha.
            if (reactIconImgPaint.getAlpha() > 0) {
                canvas.drawBitmap(reactBitmap, reactBitmapRect, reactRecordRect, reactIconImgPaint);
            }

            if (recordIconImgPaint.getAlpha() > 0 && !recordIconLoaned) {
                if (state == STATE_LOADING) {
                    int saveCount = canvas.save();
                    canvas.translate(reactRecordRect.left, reactRecordRect.top);
                    loadingDrawable.draw(canvas);
                    canvas.restoreToCount(saveCount);
                } else {
                    canvas.drawBitmap(recordBitmap, recordBitmapRect, reactRecordRect, recordIconImgPaint);
                }

                // Drawing the record icon, or the loading dots in its place, completes a waiting
                // collect call.
                if (recordIconDrawCompletion != null && !recordIconDrawCompletion.getTask().hasResult()) {
                    recordIconDrawCompletion.setResult(true);
                }
            }
        }
    }

    /**
     * Returns true for the two known button ids and false for any other id, leaving rect
     * untouched. A known button gets its scaled rect only when its state is committed, nothing is
     * pending, it is visible and not lent out; otherwise rect is emptied.
     */
    @Override
    public boolean findComponentById(int id, Rect rect) {
        boolean found = true;

        if (id == R.id.componentRevealReactButton) {
            if (!recordIconLoaned && state == STATE_CHOOSE && pendingState < 0 && reactIconImgPaint.getAlpha() > 0) {
                rect.set(reactRecordIconScaledRect);
            } else {
                rect.setEmpty();
            }
        } else if (id == R.id.componentRevealRecordButton) {
            if (!recordIconLoaned && state == STATE_RECORD && pendingState < 0 && recordIconImgPaint.getAlpha() > 0) {
                rect.set(reactRecordIconScaledRect);
            } else {
                rect.setEmpty();
            }
        } else {
            found = false;
        }

        return found;
    }

    @Override
    public void setOnComponentLayoutChanged(ComponentRenderer.OnComponentLayoutChangedCallback value) {
        componentLayoutChangeCallback = value;
    }

    protected void notifyComponentLayoutChanged() {
        if (componentLayoutChangeCallback != null) {
            componentLayoutChangeCallback.onComponentLayoutChanged(this);
        }
    }

    /**
     * Claiming the loading drawable lets the View accept the invalidation and scheduling calls
     * that drawable makes through its callback.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return loadingDrawable == who || super.verifyDrawable(who);
    }

    /**
     * Loading-drawable frames cause a redraw only in STATE_LOADING, the only state in which onDraw
     * draws it.
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == loadingDrawable) {
            if (state == STATE_LOADING) {
                invalidate();
            }
        } else {
            super.invalidateDrawable(dr);
        }
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setOverlayColor(int value) {
        if (overlayColor != value) {
            overlayColor = value;
            overlayPaint.setColor(overlayColor);
            invalidate();
        }
    }

    /**
     * The index wraps around the 12 palette entries, so 13 picks the second; Java's % keeps the
     * sign, so colorNum must not be negative.
     */
    public void setOverlayColorNum(int colorNum) {
        setOverlayColor(GEN_OVERLAY_COLORS[colorNum % GEN_OVERLAY_COLORS.length]);
    }

    public int getState() {
        return state;
    }

    /**
     * Public entry point that always applies the state without animation.
     */
    public void setState(int state) {
        setState(state, false);
    }
}
