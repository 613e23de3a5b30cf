package drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import animation.ArcFrame;
import animation.ArcFrameInterpolator;
import animation.ColorFrame;
import animation.ColorFrameInterpolator;
import animation.FloatValueFrame;
import animation.FloatValueFrameInterpolator;
import animation.FrameNode;
import animation.IntValueFrame;
import animation.IntValueFrameInterpolator;
import animation.LineSegmentFrame;
import animation.LineSegmentFrameInterpolator;

import event.Event;

import java.lang.reflect.Field;

import util.AnimationUtils;
import util.Arc;
import util.LineSegmentF;
import util.MathUtils;
import util.PointF;

/**
 * Plays a check-mark animation of NUM_FRAMES keyframed frames. An AlphaAnimation acts as a clock,
 * and each draw() call advances it. The picture is laid out in a 250x250 space that is scaled to
 * fit the bounds.
 */
public class AnimatedCheckDrawable extends Drawable implements Drawable.Callback, Animatable,
        Animation.AnimationListener
{
    public static final String TAG = AnimatedCheckDrawable.class.getSimpleName();

    // Number of frames in the animation.
    private static final int NUM_FRAMES = 41;

    // Width and height of the animation.
    private static final int INTRINSIC_WIDTH = 250;
    private static final int INTRINSIC_HEIGHT = INTRINSIC_WIDTH;

    // Paint stroke width of the check.
    private static final int CHECK_STROKE_WIDTH = 20;

    /**
     * 125 is the centre of the intrinsic square. Both check segments collapse to (125, 125) at
     * frame 39.
     */
    private static final int CIRCLE_RADIUS = INTRINSIC_WIDTH / 2;

    // Animatable frames to control the color of the circle.
    private static final ColorFrame[] circleColorFrames = new ColorFrame[] {
            new ColorFrame(0,           Color.argb(0, 255, 255, 255)),
            new ColorFrame(8,           Color.argb(64, 255, 255, 255)),
            new ColorFrame(13,          Color.argb(64, 239, 247, 255)),
            new ColorFrame(14,          Color.argb(128, 181, 220, 255)),
            new ColorFrame(17,          Color.argb(255, 45, 157, 251)),
            new ColorFrame(36,          Color.argb(255, 45, 157, 251)),
            new ColorFrame(NUM_FRAMES-1,Color.argb(0, 45, 157, 251))
    };

    // Animatable frames to control the circle 'progress' ring that goes around
    // the outer circle.
    private static final ArcFrame[] progressRingArcFrames = new ArcFrame[] {
            new ArcFrame(0,  new Arc(203, 360)),
            new ArcFrame(14, new Arc(203, 0))
    };

    // Animatable frames to control the 'alpha' of the progress ring.
    private static final IntValueFrame[] progressRingAlphaFrames = new IntValueFrame[] {
            new IntValueFrame(0, 0),
            new IntValueFrame(8, 255)
    };

    // Animatable frames to control the stroke width the circle so that it can be converted
    // from a ring to a full circle.
    private static final FloatValueFrame[] circleStrokeFrames = new FloatValueFrame[] {
            new FloatValueFrame(0,  20.0f),
            new FloatValueFrame(13, 20.0f),
            new FloatValueFrame(17, 125.0f)
    };

    // Animatable frames to control the scale 'transformation' of the circle so that it can
    // expand/shrink the circle.
    private static final FloatValueFrame[] circleScaleFrames = new FloatValueFrame[] {
            new FloatValueFrame(0,  1.0f),
            new FloatValueFrame(36, 1.0f),
            new FloatValueFrame(NUM_FRAMES-1, 0.0f)
    };

    // Animatable frames for the check mark to define what line segment of the first check
    // line should be drawn in the current frame.
    private static final LineSegmentFrame[] checkFirstSegmentFrames = new LineSegmentFrame[] {
            new LineSegmentFrame(10, new LineSegmentF(new PointF(23, 84), new PointF(27, 88))),
            new LineSegmentFrame(11, new LineSegmentF(new PointF(23, 84), new PointF(33, 95))),
            new LineSegmentFrame(12, new LineSegmentF(new PointF(23, 84), new PointF(44, 106))),
            new LineSegmentFrame(13, new LineSegmentF(new PointF(23, 84), new PointF(61, 122))),
            new LineSegmentFrame(14, new LineSegmentF(new PointF(23, 84), new PointF(84, 146))),
            new LineSegmentFrame(15, new LineSegmentF(new PointF(44, 105), new PointF(110, 171))),
            new LineSegmentFrame(16, new LineSegmentF(new PointF(77, 138), new PointF(110, 171))),
            new LineSegmentFrame(17, new LineSegmentF(new PointF(81, 142), new PointF(110, 171))),
            new LineSegmentFrame(18, new LineSegmentF(new PointF(75, 136), new PointF(110, 171))),
            new LineSegmentFrame(19, new LineSegmentF(new PointF(71, 132), new PointF(110, 171))),
            new LineSegmentFrame(20, new LineSegmentF(new PointF(72, 133), new PointF(110, 171))),
            new LineSegmentFrame(32, new LineSegmentF(new PointF(72, 133), new PointF(110, 171))),
            new LineSegmentFrame(33, new LineSegmentF(new PointF(71, 133), new PointF(110, 172))),
            new LineSegmentFrame(34, new LineSegmentF(new PointF(71, 134), new PointF(110, 173))),
            new LineSegmentFrame(35, new LineSegmentF(new PointF(76, 133), new PointF(111, 168))),
            new LineSegmentFrame(36, new LineSegmentF(new PointF(88, 132), new PointF(113, 157))),
            new LineSegmentFrame(37, new LineSegmentF(new PointF(102, 130), new PointF(115, 144))),
            new LineSegmentFrame(38, new LineSegmentF(new PointF(113, 129), new PointF(117, 133))),
            new LineSegmentFrame(39, new LineSegmentF(new PointF(CIRCLE_RADIUS, CIRCLE_RADIUS), new PointF(CIRCLE_RADIUS, CIRCLE_RADIUS)))
    };

    // Animatable frames for the check mark to define what line segment of the second check
    // line should be drawn in the current frame.
    private static final LineSegmentFrame[] checkSecondSegmentFrames = new LineSegmentFrame[] {
            new LineSegmentFrame(15, new LineSegmentF(new PointF(110, 171), new PointF(127, 156))),
            new LineSegmentFrame(16, new LineSegmentF(new PointF(110, 171), new PointF(175, 111))),
            new LineSegmentFrame(17, new LineSegmentF(new PointF(110, 171), new PointF(194, 94))),
            new LineSegmentFrame(18, new LineSegmentF(new PointF(110, 171), new PointF(188, 100))),
            new LineSegmentFrame(19, new LineSegmentF(new PointF(110, 171), new PointF(185, 104))),
            new LineSegmentFrame(20, new LineSegmentF(new PointF(110, 171), new PointF(186, 103))),
            new LineSegmentFrame(32, new LineSegmentF(new PointF(110, 171), new PointF(186, 103))),
            new LineSegmentFrame(33, new LineSegmentF(new PointF(110, 172), new PointF(187, 102))),
            new LineSegmentFrame(34, new LineSegmentF(new PointF(110, 173), new PointF(188, 102))),
            new LineSegmentFrame(35, new LineSegmentF(new PointF(111, 168), new PointF(181, 105))),
            new LineSegmentFrame(36, new LineSegmentF(new PointF(113, 157), new PointF(163, 111))),
            new LineSegmentFrame(37, new LineSegmentF(new PointF(115, 144), new PointF(143, 119))),
            new LineSegmentFrame(38, new LineSegmentF(new PointF(117, 133), new PointF(CIRCLE_RADIUS, CIRCLE_RADIUS))),
            new LineSegmentFrame(39, new LineSegmentF(new PointF(CIRCLE_RADIUS, CIRCLE_RADIUS), new PointF(CIRCLE_RADIUS, CIRCLE_RADIUS)))
    };

    // Animatable frames to control the 'alpha' of the check mark.
    private static final IntValueFrame[] checkAlphaFrames = new IntValueFrame[] {
            new IntValueFrame(0, 255),
            new IntValueFrame(34, 255),
            new IntValueFrame(35, 230),
            new IntValueFrame(36, 170),
            new IntValueFrame(37, 85),
            new IntValueFrame(38, 12),
            new IntValueFrame(38, 0)
    };

    // Animatable frames to control the stroke width of the check mark.
    private static final FloatValueFrame[] checkStrokeFrames = new FloatValueFrame[] {
        new FloatValueFrame(0,  20.0f),
        new FloatValueFrame(34, 20.0f),
        new FloatValueFrame(35, 18.099998f),
        new FloatValueFrame(36, 13.34f),
        new FloatValueFrame(37, 6.68f),
        new FloatValueFrame(38, 1.0f),
        new FloatValueFrame(38, 0.0f)
    };

    /**
     * One node per whole frame number. draw() looks up each node by the integer part of mFrame and
     * passes the fractional frame to the interpolator.
     */
    private static FrameNode<ColorFrame>[] circleColorNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<ArcFrame>[] progressRingArcNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<IntValueFrame>[] progressRingAlphaNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<FloatValueFrame>[] circleStrokeNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<FloatValueFrame>[] circleScaleNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<IntValueFrame>[] checkAlphaNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<FloatValueFrame>[] checkStrokeNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<LineSegmentFrame>[] checkFirstSegmentNodes = new FrameNode[NUM_FRAMES];
    private static FrameNode<LineSegmentFrame>[] checkSecondSegmentNodes = new FrameNode[NUM_FRAMES];

    static {
        // Static initializers run in source order, so the keyframe arrays above are already built
        // when these run.
        AnimationUtils.createNodes(circleColorFrames, circleColorNodes);
        AnimationUtils.createNodes(progressRingArcFrames, progressRingArcNodes);
        AnimationUtils.createNodes(progressRingAlphaFrames, progressRingAlphaNodes);
        AnimationUtils.createNodes(circleStrokeFrames, circleStrokeNodes);
        AnimationUtils.createNodes(circleScaleFrames, circleScaleNodes);
        AnimationUtils.createNodes(checkAlphaFrames, checkAlphaNodes);
        AnimationUtils.createNodes(checkStrokeFrames, checkStrokeNodes);
        AnimationUtils.createNodes(checkFirstSegmentFrames, checkFirstSegmentNodes);
        AnimationUtils.createNodes(checkSecondSegmentFrames, checkSecondSegmentNodes);
    }

    private static final ColorFrameInterpolator colorFrameInterpolator = new ColorFrameInterpolator();
    private static final IntValueFrameInterpolator intValueFrameInterpolator = new IntValueFrameInterpolator();
    private static final FloatValueFrameInterpolator floatValueFrameInterpolator = new FloatValueFrameInterpolator();
    private static final ArcFrameInterpolator arcFrameInterpolator = new ArcFrameInterpolator();
    private static final LineSegmentFrameInterpolator lineSegmentInterpolator = new LineSegmentFrameInterpolator();

    // The current frame number.
    private float mFrame = 0.0f;

    /**
     * Stays null until start(), which falls back to a LinearInterpolator.
     */
    Interpolator mInterpolator;

    // The total duration of the animation.
    private int mDuration = 1500;

    // How many times to repeat the animation.
    private int mRepeatCount = 0;

    // The repeat mode.
    private int mRepeatMode = Animation.RESTART;

    // Whether to scale the drawing to the bounds instead of centering it at its intrinsic size.
    private boolean mUseBounds = true;

    // Whether to invert the animation.
    private boolean mInvert = false;

    // The animation utility.
    AlphaAnimation mAnimation;
    /**
     * Reused across starts. start() clears it instead of reallocating.
     */
    Transformation mTransformation;

    // Whether this animation is currently running.
    private boolean mAnimating = false;

    // Cached rect to avoid allocations.
    private final Rect mTmpRect = new Rect();

    // Paint for drawing the progress ring segment on the ring.
    private Paint progressRingPaint = new Paint();

    // Paint for drawing the shrinking circle.
    private Paint circlePaint = new Paint();

    // Paint for drawing the check mark.
    private Paint checkPaint = new Paint();

    // Path for drawing the check mark.
    private Path checkPath = new Path();

    // Current x scale of this drawable.
    private float xScale = 1.0f;

    // Current y scale of this drawable.
    private float yScale = 1.0f;

    // Current circle scale of this drawable.
    private float circleScale = 1.0f;

    // Current circle radius of this drawable.
    private float circleRadius = CIRCLE_RADIUS;

    // Half radius.
    private float halfRadius = circleRadius / 2.0f;

    // Alpha of this drawable.
    private int alpha = 255;

    // Alpha factor for composing alpha into drawn colors.
    private float alphaFactor = 1.0f;

    // Tmp point math helper.
    private float[] tmpPoint = new float[2];

    public AnimatedCheckDrawable() {
        initPaints();
    }

    /**
     * Initializes the paints.
     */
    private void initPaints() {
        // Base paint for progress ring.
        progressRingPaint.setAntiAlias(true);
        progressRingPaint.setColor(Color.WHITE);
        progressRingPaint.setStrokeCap(Paint.Cap.ROUND);
        progressRingPaint.setStyle(Paint.Style.STROKE);
        progressRingPaint.setStrokeWidth(CHECK_STROKE_WIDTH);

        // Base paint for circle.
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        // Base paint for check mark.
        checkPaint.setAntiAlias(true);
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(CHECK_STROKE_WIDTH);
    }

    /**
     * Negative frames are not clamped. A value of -1 or below gives a negative node index in
     * draw(), so pass 0 or more.
     */
    public void setFrameNum(float frameNum) {
        setFrameNum(frameNum, false);
    }

    /**
     * Sets the frame number.
     * @param frameNum
     */
    protected void setFrameNum(float frameNum, boolean forceInvalidate) {
        // The forced path lets a running animation keep requesting draws even when the frame has
        // not moved, because each draw is what advances the clock.
        if (mFrame != frameNum || forceInvalidate) {
            mFrame = frameNum;
            invalidateSelf();
        }
    }

    public void setInterpolator(Context ctx, int id) {
        setInterpolator(android.view.animation.AnimationUtils.loadInterpolator(ctx, id));
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setUseBounds(boolean useBounds) {
        mUseBounds = useBounds;
        // Recomputes the scale right away so the next draw uses the new mode.
        onBoundsChange(getBounds());
    }

    public void setInvertTransformation(boolean value) {
        mInvert = value;
    }

    public void setRepeatCount(int value) {
        mRepeatCount = value;
    }

    public void setRepeatMode(int value) {
        mRepeatMode = value;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isUsingBounds() {
        return mUseBounds;
    }

    public boolean isInvertingTransformation() {
        return mInvert;
    }

    public int getRepeatCount() { return mRepeatCount; }

    public int getRepeatMode() { return mRepeatMode; }

    @Override
    public void start() {
        // Calling start() while running does nothing. Setter changes to duration, repeat or
        // interpolator only reach the animation on the next start().
        if (!mAnimating) {
            if (mInterpolator == null) {
                mInterpolator = new LinearInterpolator();
            }

            if (mTransformation == null) {
                mTransformation = new Transformation();
            } else {
                mTransformation.clear();
            }

            if (mAnimation == null) {
                // Only the 0..1 alpha this animation produces is used, and it becomes the frame
                // position. This drawable registers itself as the listener once.
                mAnimation = new AlphaAnimation(0, 1);
                mAnimation.setAnimationListener(this);
            } else {
                mAnimation.reset();
            }

            mAnimation.setRepeatMode(mRepeatMode);
            mAnimation.setRepeatCount(mRepeatCount);
            mAnimation.setDuration(mDuration);
            mAnimation.setInterpolator(mInterpolator);
            // The start time is taken on the first getTransformation() call, which happens in the
            // first draw() after start(), not now.
            mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            mAnimating = true;
            // Triggers the first draw(), and that draw starts the clock.
            invalidateSelf();
        }
    }

    /**
     * Determines if this animation has been started.
     */
    @Override
    public boolean isRunning() {
        return mAnimating;
    }

    @Override
    public void stop() {
        // Only clears the flag. mFrame stays where it was, and draw() stops advancing it.
        mAnimating = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds with zero width or height make circleScale 0, so nothing is drawn.
        if (circleScale <= 0) {
            return;
        }
        int idx = (int) mFrame;
        // Frame 41.0 is reachable: an animation value of 1.0 times 41, or level 10000. It would
        // index past the 41-entry node arrays, so the index is capped at 40.
        idx = Math.min(idx, NUM_FRAMES-1);

        // The drawing is centered in the bounds of this drawable (or in the
        // intrinsic-size rect centered in the bounds when bounds are not used).

        Rect bounds;
        // mTmpRect holds the intrinsic-size rect centred by onBoundsChange() when bounds are not
        // used.
        if (mUseBounds) {
            bounds = getBounds();
        } else {
            bounds = mTmpRect;
        }

        // Canvas is centered.
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        // Start by drawing the inner circle.

        // Inner circle radius: the interpolated circle scale times the current circle radius.
        float radius = floatValueFrameInterpolator.interpolate(mFrame,
                circleScaleNodes[idx]) * circleRadius;

        // Inner circle color.
        int color = colorFrameInterpolator.interpolate(mFrame, circleColorNodes[idx]);

        // Inner circle stroke width can change to turn the inner circle into a solid circle.
        float circleStroke = floatValueFrameInterpolator.interpolate(mFrame, circleStrokeNodes[idx]);
        // The keyframed width is rounded before scaling. For example, 72.25 becomes 72, and 72 ×
        // 1.2 = 86.4.
        circleStroke = Math.round(circleStroke) * circleScale;

        // Circle scale only shrinks the radius, not the stroke. From frame 36 to 40 the radius
        // drops toward 0, and this cap keeps the stroke no wider than the radius, so the circle
        // stays filled.
        circleStroke = Math.min(circleStroke, radius);

        // setColor() replaces the paint alpha with the colour's alpha, so the drawable alpha
        // factor has to be applied after it. For example, colour alpha 255 with drawable alpha 128
        // gives round(255 × 0.502) = 128.
        circlePaint.setColor(color);

        // The circle take on any alpha factor changes this drawable might have.
        circlePaint.setAlpha(Math.round(circlePaint.getAlpha() * alphaFactor));

        // Determine whether this circle should be drawn as a stroke circle
        // or a filled circle.
        if (circleStroke < radius) {
            float halfCircleStroke = circleStroke / 2.0f;

            // Drawing as a stroke circle, we need to pull the radius in
            // 1/2 of the stroke width so that the outer dims of the circle
            // stroke align with the radius.
            // Otherwise, the stroke takes up a centered position around
            // the radius and we have to deal with inner radius, outer radius
            // when trying to scale the radius.
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(circleStroke);
            canvas.drawCircle(centerX,
                    centerY,
                              radius - halfCircleStroke,
                              circlePaint);
        } else {
            // Draw the circle as a filled circle.
            circlePaint.setStyle(Paint.Style.FILL);
            // At frame 17 the stroke reaches 125 and the radius is 125 at scale 1, so the circle
            // switches to a solid fill.
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }

        // Now draw the progress ring: the part that moves around the circle.
        Arc arc = arcFrameInterpolator.interpolate(mFrame, progressRingArcNodes[idx]);

        // The sweep falls from 360 to 0 between frames 0 and 14, starting at 203 degrees. After
        // that nothing is drawn.
        if (arc.sweep > 0) {
            // The ring rect is pulled in by half the stroke so the stroke's outer edge sits on the
            // circle radius.
            float halfStrokeWidth = progressRingPaint.getStrokeWidth() / 2.0f;

            // Set the alpha for the progress ring.
            int alpha = Math.round(intValueFrameInterpolator.interpolate(mFrame,
                    progressRingAlphaNodes[idx]) * alphaFactor);

            progressRingPaint.setAlpha(alpha);

            // Construct a rectangle for drawing the arc.
            RectF rect = new RectF(centerX - radius + halfStrokeWidth,
                                   centerY - radius + halfStrokeWidth,
                                   centerX + radius - halfStrokeWidth,
                                   centerY + radius - halfStrokeWidth);

            canvas.drawArc(rect, arc.angle, arc.sweep, false, progressRingPaint);
        }

        // Now draw the check mark.

        // The stroke changes with the check path so we need to reset it.
        float strokeWidth = floatValueFrameInterpolator.interpolate(mFrame,
                checkStrokeNodes[idx]) * circleScale;

        // Apply the drawable's alpha factor to the check mark.
        int alpha = Math.round(intValueFrameInterpolator.interpolate(mFrame,
                checkAlphaNodes[idx]) * alphaFactor);

        // Scaled by the bounds scale only, so the check keeps its proportions. For example, 20 ×
        // 1.2 = 24.
        checkPaint.setStrokeWidth(strokeWidth);
        checkPaint.setAlpha(alpha);
        // The path is rebuilt every frame from the current segments.
        checkPath.reset();

        // The first segment of the check mark.
        LineSegmentF firstSegment = lineSegmentInterpolator.interpolate(mFrame,
                checkFirstSegmentNodes[idx]);
        // A null segment adds nothing to the path. Keyframes for the first segment start at frame
        // 10, and for the second at frame 15.
        if (firstSegment != null) {
            float x1 = firstSegment.a.x + centerX - CIRCLE_RADIUS;
            float y1 = firstSegment.a.y + centerY - CIRCLE_RADIUS;
            float x2 = firstSegment.b.x + centerX - CIRCLE_RADIUS;
            float y2 = firstSegment.b.y + centerY - CIRCLE_RADIUS;

            // Scale the points around the center if necessary.
            if (circleScale != 1.0f) {
                // scalePoint() writes into the shared tmpPoint. Each result must be copied out
                // before the next call overwrites it.
                MathUtils.scalePoint(x1, y1, centerX, centerY, circleScale, tmpPoint);
                x1 = tmpPoint[0];
                y1 = tmpPoint[1];

                MathUtils.scalePoint(x2, y2, centerX, centerY, circleScale, tmpPoint);
                x2 = tmpPoint[0];
                y2 = tmpPoint[1];
            }

            checkPath.moveTo(x1, y1);
            checkPath.lineTo(x2, y2);
        }

        // The second segment.
        LineSegmentF segment = lineSegmentInterpolator.interpolate(mFrame,
                checkSecondSegmentNodes[idx]);
        if (segment != null) {
            float x1 = segment.a.x + centerX - CIRCLE_RADIUS;
            float y1 = segment.a.y + centerY - CIRCLE_RADIUS;
            float x2 = segment.b.x + centerX - CIRCLE_RADIUS;
            float y2 = segment.b.y + centerY - CIRCLE_RADIUS;

            // Scale the points around the center if necessary.
            if (circleScale != 1.0f) {
                MathUtils.scalePoint(x1, y1, centerX, centerY, circleScale, tmpPoint);
                x1 = tmpPoint[0];
                y1 = tmpPoint[1];

                MathUtils.scalePoint(x2, y2, centerX, centerY, circleScale, tmpPoint);
                x2 = tmpPoint[0];
                y2 = tmpPoint[1];
            }

            // The first segment ends at (110, 171), where the second begins. Continuing with
            // lineTo keeps one connected path, so the round join applies at the corner of the
            // check. moveTo is used only when there is no first segment.
            if (firstSegment == null) {
                checkPath.moveTo(x1, y1);
            } else {
                checkPath.lineTo(x1, y1);
            }

            checkPath.lineTo(x2, y2);
        }

        // Drawn even when empty, or when the alpha or stroke is 0.
        canvas.drawPath(checkPath, checkPaint);

        // Advance the animation and invalidate self if necessary.
        if (mAnimating) {
            long currentTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            // Returns false once the last repeat finishes, which ends the advancing. The listener
            // callbacks, and so the event handlers, fire inside this call during draw().
            mAnimating = mAnimation.getTransformation(currentTime, mTransformation);
            float transformation = mTransformation.getAlpha();
            if (mInvert) {
                // Plays the frames backward. For example, t = 0.25 gives frame 10.25 normally and
                // frame 30.75 when inverted.
                transformation = 1 - transformation;
            }
            // The frame runs from 0 to 41. With the default 1500 ms duration and a linear
            // interpolator, each frame lasts about 36.6 ms.
            setFrameNum(transformation * NUM_FRAMES, mAnimating);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // For example, 128 / 255 ≈ 0.502. The factor multiplies the circle, ring and check
            // alpha at each draw.
            alphaFactor = (float) alpha / 255.0f;
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    protected boolean onStateChange(int[] state) {
        return false;
    }

    @Override
    protected boolean onLevelChange(int level) {
        boolean changed = false;
        // Levels 0..10000 map to frames 0..41. For example, level 5000 gives frame 20.5. Returns
        // true only when the frame changed.
        float frameFactor = (float) level / 10000.0f;
        float frame = frameFactor * NUM_FRAMES;
        if (frame != mFrame) {
            changed = true;
            setFrameNum(frame);
        }

        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Scaling mode. For example, 500x300 bounds give xScale 2.0 and yScale 1.2. The smaller
        // value, 1.2, becomes circleScale, so the radius is 150 and the ring stroke is 24.
        if (mUseBounds) {
            // Calculate the scale factor.
            xScale = (float) bounds.width() / (float) getIntrinsicWidth();
            yScale = (float) bounds.height() / (float) getIntrinsicHeight();
        } else {
            // Rebound the canvas into the bounds when setting the frame.
            // Using the center gravity.
            Gravity.apply(Gravity.CENTER, getIntrinsicWidth(), getIntrinsicHeight(), bounds, mTmpRect);
            // Centred mode draws at intrinsic size inside mTmpRect, so no scaling applies.
            xScale = 1.0f;
            yScale = 1.0f;
        }

        // Circle scale is the minimum of the x,y scale amounts.
        circleScale = Math.min(xScale, yScale);
        // Width or height 0 gives a scale of 0 and a radius of 0, which draw() treats as nothing
        // to paint.
        circleRadius = CIRCLE_RADIUS * circleScale;
        halfRadius = circleRadius / 2.0f;

        // Need to scale paint stroke too!
        progressRingPaint.setStrokeWidth(CHECK_STROKE_WIDTH * circleScale);
    }

    @Override
    public int getIntrinsicWidth() {
        return INTRINSIC_WIDTH;
    }

    @Override
    public int getIntrinsicHeight() {
        return INTRINSIC_HEIGHT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Forwards with this drawable as the source, whatever drawable called in, so the host acts
        // on this one.
        Callback cb = getCallbackCompat();
        if (cb != null)
            cb.invalidateDrawable(this);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback cb = getCallbackCompat();
        if (cb != null)
            cb.scheduleDrawable(this, what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Callback cb = getCallbackCompat();
        if (cb != null)
            cb.unscheduleDrawable(this, what);
    }

    @SuppressLint("NewApi")
    private Callback getCallbackCompat() {
        Callback cb = null;
        // Below API 11 the callback is read from the field by reflection. Any reflection failure
        // leaves it null, and the forwarding methods then do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Super class Drawable has getCallback in API 11+
                Field f = Drawable.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                cb = (Callback) f.get(this);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (NoSuchFieldException e) {

            }
        } else {
            return getCallback();
        }

        return cb;
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(0, 0, 0, 0);
        return false;
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public int getOpacity() {
        // The keyframed colours and alphas go down to 0, so the output is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Fired from the AlphaAnimation listener methods below. Because of that they run inside
     * draw(), on the drawing thread.
     */
    public final AnimationEvent animationStartEventHandler = new AnimationEvent();
    public final AnimationEvent animationRepeatEventHandler = new AnimationEvent();
    public final AnimationEvent animationEndEventHandler = new AnimationEvent();

    @Override
    public void onAnimationStart(Animation animation) {
        animationStartEventHandler.trigger(this, animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animationEndEventHandler.trigger(this, animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        animationRepeatEventHandler.trigger(this, animation);
    }

    /**
     * The animation event type that fires when the animation loop
     * is finished (and not set to repeat) or when the animation starts,
     * or when the animation repeats.
     */
    public static class AnimationEvent extends Event<AnimatedCheckDrawable, Animation> {
        @Override
        protected void trigger(AnimatedCheckDrawable sender, Animation args) {
            super.trigger(sender, args);
        }
    }
}
