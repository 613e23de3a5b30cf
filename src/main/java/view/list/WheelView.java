/*
 * Turns a ListView into a vertical picker wheel: items appear wrapped around a drum, and the cell
 * nearest the vertical center is kept as the selection. Padding grows at top and bottom so the
 * first and last cells can reach the center. That padding waits on measured cell heights, and
 * until it exists, selections are held back and the internal scroll listener is not attached.
 * During a fling, the internal listener retargets the scroller so it stops on a cell center, and
 * when scrolling settles or a touch ends, the nearest cell is smooth-scrolled onto the center.
 * Private AbsListView and AdapterView members, found once by reflection, read touch and layout
 * modes, reach the fling scroller, measure off-screen cells and push the selection.
 */
package view.list;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;

import application.Dumbstruck;

import drawable.WheelOverlayDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.DisplayUtil;
import util.MathUtils;
import util.ThreadUtil;

public class WheelView extends ListView {

    /**
     * Compared against the reflected mTouchMode and mLayoutMode values; TOUCH_MODE_REST is also
     * the fallback when the touch mode cannot be read.
     */
    protected static final int
        TOUCH_MODE_REST = -1,
        TOUCH_MODE_FLING = 4,
        LAYOUT_SPECIFIC = 4,
        LAYOUT_SYNC = 5;

    /**
     * The camera sits at a distance of wheelRadius divided by this factor, so a larger value
     * brings it closer and deepens the perspective.
     */
    private static final float DEPTH_EXAGGERATION = 4f;
    /**
     * Sets the wheel radius in onSizeChanged and is handed to the overlay drawable in the
     * constructor.
     */
    private static final int MAX_RADIAL_ANGLE_DEGREES = 140;
    private static final float MAX_RADIAL_ANGLE_RAD = (float) MathUtils.degreeToRadian(MAX_RADIAL_ANGLE_DEGREES);
    /**
     * Snap duration in milliseconds, used when the selection is centered after a scroll that was
     * not a retargeted fling.
     */
    private static final int SNAP_TO_CENTER_DURATION = 500;
    private static final int CRAWL_TO_CENTER_VELOCITY = 100;

    protected static Class recycleBinCls, flingRunnableCls;
    protected static Method recycleBinAddScrapViewMethod,
        reconcileSelectedPositionMethod, obtainViewMethod, endFlingMethod,
        setSelectedPositionIntMethod, setNextSelectedPositionIntMethod,
        checkSelectionChangedMethod;
    protected static Field recycleBinFld, mLayoutModeFld, mTouchModeFld,
        mFlingRunnableFld, mScrollerFld, mSpecificTopFld, mSyncPositionFld;
    static {
        try {
            for (Class cls : AbsListView.class.getDeclaredClasses()) {
                if (recycleBinCls == null && cls.getSimpleName().equals("RecycleBin")) {
                    recycleBinCls = cls;
                    recycleBinAddScrapViewMethod = cls.getDeclaredMethod("addScrapView", View.class, int.class);
                    recycleBinAddScrapViewMethod.setAccessible(true);
                } else if (flingRunnableCls == null && cls.getSimpleName().equals("FlingRunnable")) {
                    flingRunnableCls = cls;
                    mScrollerFld = cls.getDeclaredField("mScroller");
                    mScrollerFld.setAccessible(true);
                }
            }
            reconcileSelectedPositionMethod = AbsListView.class.getDeclaredMethod("reconcileSelectedPosition");
            reconcileSelectedPositionMethod.setAccessible(true);
            obtainViewMethod = AbsListView.class.getDeclaredMethod("obtainView", int.class, boolean[].class);
            obtainViewMethod.setAccessible(true);
            // Needs flingRunnableCls from the loop above; if FlingRunnable was not found, this
            // throws and ends the block.
            endFlingMethod = flingRunnableCls.getDeclaredMethod("endFling");
            endFlingMethod.setAccessible(true);
            setSelectedPositionIntMethod = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            setSelectedPositionIntMethod.setAccessible(true);
            setNextSelectedPositionIntMethod = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            setNextSelectedPositionIntMethod.setAccessible(true);
            checkSelectionChangedMethod = AdapterView.class.getDeclaredMethod("checkSelectionChanged");
            checkSelectionChangedMethod.setAccessible(true);
            recycleBinFld = AbsListView.class.getDeclaredField("mRecycler");
            recycleBinFld.setAccessible(true);
            mLayoutModeFld = AbsListView.class.getDeclaredField("mLayoutMode");
            mLayoutModeFld.setAccessible(true);
            mLayoutModeFld = AbsListView.class.getDeclaredField("mLayoutMode");
            mLayoutModeFld.setAccessible(true);
            mTouchModeFld = AbsListView.class.getDeclaredField("mTouchMode");
            mTouchModeFld.setAccessible(true);
            mFlingRunnableFld = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingRunnableFld.setAccessible(true);
            mSpecificTopFld = AdapterView.class.getDeclaredField("mSpecificTop");
            mSpecificTopFld.setAccessible(true);
            mSyncPositionFld = AdapterView.class.getDeclaredField("mSyncPosition");
            mSyncPositionFld.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * preservedPadding* hold the padding callers asked for, while minPadding* are the extra
     * amounts added so the end cells can reach centerY; the *CellCenterY values are half-heights
     * of the first and last adapter cells.
     */
    private int preservedPaddingTop = 0, preservedPaddingBottom = 0,
            minPaddingBottom = 0, wheelRadius = 0,
            firstCellCenterY = 0, lastCellCenterY = 0, extraMeasureHeight = 0,
            nextSelectedPos = 0;
    int minPaddingTop = 0, centerY = 0;
    /**
     * isCenteringSelection is true while a snap-to-center smooth scroll runs, which keeps a second
     * snap from starting.
     */
    private boolean isTouched, isCenteringSelection;
    int scrollDirection, lastScrollState;
    /**
     * visibleSelection is the adapter position last pushed into AdapterView's selection fields.
     */
    private int lastFirstItemTop, lastFirstItemPos, visibleSelection;
    boolean isScrollDirectionKnown, flingAdjusted;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Object mRecycler; // Reflected instance of AbsListView.mRecycler
    /**
     * Single-element out-parameter that obtainView fills in to say whether the returned view came
     * from scrap.
     */
    protected final boolean[] mIsScrap = new boolean[1];
    /**
     * Kept from the last measure pass so off-screen cells can be measured at the list's width.
     */
    protected int mWidthMeasureSpec = 0;
    AbsListView.OnScrollListener nestedScrollListener;
    /**
     * Installed as the framework's own scroll listener once the padding is first calculated;
     * callers' listeners are stored in nestedScrollListener and called from here.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private Rect finalViewRect = new Rect();

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Work is posted to the main handler, and repeated states are dropped. Nothing is
            // forwarded until minPaddingTop is known, so scroll events from the initial layout do
            // not trigger centering.
            ThreadUtil.postOnHandler(mainHandler, () -> {
                if (scrollState != lastScrollState) {
                    if (minPaddingTop != 0) {
                        lastScrollState = scrollState;
                        if (scrollState == SCROLL_STATE_IDLE) {
                            OverScroller scroller = getOverScroller();
                            if (scroller != null) {
                                // Restores the default friction, because the fling retargeting
                                // below lowers it on the shared scroller.
                                scroller.setFriction(ViewConfiguration.getScrollFriction());
                            }
                            centerVisibleSelection();
                        }
                        if (nestedScrollListener != null) {
                            nestedScrollListener.onScrollStateChanged(view, scrollState);
                        }
                    }
                }
            });
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Each scroll step can bring an end cell into view, which may change the padding, and
            // moves which cell is nearest the center.
            calcFirstLastItemCenters();
            setVisibleSelectionInt(findVisibleSelection());
            int touchMode = getTouchMode();
            // Runs at most once per fling, once the remaining distance drops below half the view
            // height. Example: centerY 300 with 120 px left looks at y 420; a child spanning 400
            // to 500 has center 450, so the target becomes 150 px.
            if (touchMode == TOUCH_MODE_FLING && !flingAdjusted) {
                OverScroller scroller = getOverScroller();
                if (scroller != null) {
                    int currY = scroller.getCurrY(), finalY = scroller.getFinalY();
                    int remainingDistance = finalY - currY;
                    if (Math.abs(remainingDistance) < centerY) {
                        int finalViewIdx = findChildIdxAtY(centerY + remainingDistance);
                        if (finalViewIdx >= 0) {
                            finalViewIdx = MathUtils.constrain(finalViewIdx, 0, getChildCount() - 1);
                            View finalView = getChildAt(finalViewIdx);
                            finalView.getHitRect(finalViewRect);
                            int newRemainingDist;
                            if (remainingDistance < 0) {
                                newRemainingDist = finalViewRect.centerY() - centerY;
                            } else {
                                newRemainingDist = finalViewRect.centerY() - centerY;
                            }
                            // Retargets only when the cell center differs from the natural stop
                            // and lies the same way. A target on the other side of the center
                            // would reverse the motion.
                            if (remainingDistance != newRemainingDist && Math.signum(remainingDistance) == Math.signum(newRemainingDist)) {
                                float currVelocity;
                                if (remainingDistance < 0) {
                                    // getCurrVelocity is a magnitude, so the sign comes from the
                                    // remaining distance. The extra 1 keeps the velocity nonzero
                                    // when the scroller has almost stopped.
                                    currVelocity = -scroller.getCurrVelocity() - 1;
                                } else {
                                    currVelocity = scroller.getCurrVelocity() + 1;
                                }
                                // The target is made the only bound on the travel side, so an
                                // overshooting fling is clamped to end exactly there.
                                int minY = remainingDistance < 0 ? currY + newRemainingDist : 0;
                                int maxY = remainingDistance < 0 ? Integer.MAX_VALUE : currY + newRemainingDist;
                                // A shorter target starts at double the default friction; a longer
                                // one starts at the default.
                                float dynamicSlowduwn = Math.abs(newRemainingDist) < Math.abs(remainingDistance) ? 0.5f : 1;
                                float defaultFriction = ViewConfiguration.getScrollFriction();
                                // Refling with growing slowdown until the fling ends on the center of the target cell
                                do {
                                    // Each pass divides the default friction by a larger factor,
                                    // which lengthens the fling. The loop ends when the fling
                                    // reaches the clamped bound or the factor passes 50.
                                    scroller.abortAnimation();
                                    scroller.setFriction(defaultFriction / dynamicSlowduwn);
                                    scroller.fling(0, currY, 0, Math.round(currVelocity), 0,
                                            Integer.MAX_VALUE, minY, maxY);
                                    dynamicSlowduwn += 0.5f;
                                    finalY = scroller.getFinalY();
                                } while (dynamicSlowduwn <= 50 && ((remainingDistance < 0 && finalY > minY)
                                        || (remainingDistance >= 0 && finalY < maxY)));
                                // Recorded so centerVisibleSelection favors cells on the side the
                                // fling was heading toward.
                                scrollDirection = Math.round(Math.signum(currVelocity));
                                isScrollDirectionKnown = true;
                            }
                            flingAdjusted = true;
                        }
                    }
                }
            }
            // Each child's static transformation depends on its position, so all of them are
            // redrawn after every scroll step.
            for (int i = 0, len = getChildCount(); i < len; ++i) {
                getChildAt(i).invalidate();
            }
            invokeNestedOnItemScrollListener();
        }
    };
    protected Rect
            childSelectionRect = new Rect(),
            childViewRect = new Rect();
    private Rect visibleSelectionRect = new Rect(),
            firstVisibleRect = new Rect(),
            viewFrame = new Rect();
    private Camera viewCamera = new Camera();
    private WheelOverlayDrawable foregroundOverlay;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the framework ask getChildStaticTransformation for each child's drum transform.
        this.setStaticTransformationsEnabled(true);
        // Cells that scroll into the added padding above the first or below the last cell must
        // still be drawn.
        setClipToPadding(false);
        reflectRecycleBin();
        // Padding set from XML attributes becomes the caller's padding that the minimum padding is
        // added to.
        preservedPaddingTop = getPaddingTop();
        preservedPaddingBottom = getPaddingBottom();
        // Read after the super constructor, so a ColorDrawable background from the attributes
        // already sets the fade color.
        foregroundOverlay = new WheelOverlayDrawable(getBackgroundFadeColor(),
                DisplayUtil.dpToPx(60), MAX_RADIAL_ANGLE_RAD);
        foregroundOverlay.setCallback(this);
        if (isInEditMode()) {
            Dumbstruck.createForEditMode(context);
        }
    }

    protected void reflectRecycleBin() {
        try {
            // Must run per instance after the super constructor, because the recycle bin belongs
            // to each list.
            mRecycler = recycleBinFld.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter has unknown cell heights, so the padding and queued selection are reset.
        // The internal listener is detached until calcMinPadding runs again.
        if (getAdapter() != adapter) {
            minPaddingBottom = minPaddingTop = lastCellCenterY = firstCellCenterY = nextSelectedPos = 0;
            super.setOnScrollListener(null);
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: height 600 gives centerY 300, the line every cell is centered on.
        int cy = Math.round(h / 2f);
        if (cy != centerY) {
            centerY = cy;
            calcMinPadding(); // Recalculates the padding for the new center
        }
        // Chooses a radius from the height and MAX_RADIAL_ANGLE_RAD. Example: height 600 with cos
        // of 140 degrees about -0.766 gives 600 / 0.766 / π, about 249.
        wheelRadius = Math.round(h / -(float) Math.cos(MAX_RADIAL_ANGLE_RAD) / (float) Math.PI);
        foregroundOverlay.setBounds(0, 0, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMeasureSpec = widthMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When extraMeasureHeight is positive, the list is shifted up by half of it, and the
        // bounds passed to super follow the shift.
        if (changed && extraMeasureHeight > 0) {
            int offset = -extraMeasureHeight / 2;
            offsetTopAndBottom(offset);
            top += offset;
            bottom += offset;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void layoutChildren() {
        try {
            int layoutMode = (Integer) mLayoutModeFld.get(this);
            // For these modes the framework places the target cell at mSpecificTop. Moving that
            // value down by the center minus half the cell's height puts the cell's middle on
            // centerY. Example: specificTop 0, centerY 300 and a 100 px cell give 250.
            if (layoutMode == LAYOUT_SYNC || layoutMode == LAYOUT_SPECIFIC) {
                int specificTop = (Integer) mSpecificTopFld.get(this);
                int position = -1;
                if (layoutMode == LAYOUT_SYNC) {
                    position = (Integer) mSyncPositionFld.get(this);
                } else if (layoutMode == LAYOUT_SPECIFIC) {
                    position = (Integer) reconcileSelectedPositionMethod.invoke(this);
                }
                if (position >= 0) {
                    // The target may be off screen, so its height may need measuring from a scrap
                    // view.
                    int positionHeight = getHeightForPositionExposed(position);
                    int centeredTop = specificTop + (centerY - Math.round(positionHeight / 2f));
                    mSpecificTopFld.set(this, centeredTop);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.layoutChildren();
        // A new layout may reveal the first or last cell, so their half-heights and the padding
        // are rechecked.
        calcFirstLastItemCenters();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);
        // True for down and move events; up and cancel end the touch.
        isTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (isTouched && isCenteringSelection) {
            endFling(); // Interrupts snap-to-center fling
        }
        boolean result = super.onInterceptTouchEvent(ev);
        // A released touch with no fling in progress has nothing left to settle it, so centering
        // starts here; a fling centers later through the idle scroll state.
        if (!isTouched && !isCenteringSelection && getTouchMode() == TOUCH_MODE_REST) {
            centerVisibleSelection();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = (ev.getAction() & MotionEvent.ACTION_MASK);
        isTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (isTouched && isCenteringSelection) {
            endFling(); // Interrupts snap-to-center fling
        }
        boolean result = super.onTouchEvent(ev);
        if (!isTouched && !isCenteringSelection && getTouchMode() == TOUCH_MODE_REST) {
            centerVisibleSelection();
        }
        return result;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is kept apart because the framework-level slot holds the internal
        // scrollListener.
        nestedScrollListener = l;
        invokeNestedOnItemScrollListener();
        onScrollChanged(0, 0, 0, 0); // Causes invalidation
    }

    protected void invokeNestedOnItemScrollListener() {
        if (nestedScrollListener != null) {
            // The caller gets an immediate onScroll with the current positions, since the internal
            // listener may not be attached yet.
            nestedScrollListener.onScroll(this, getFirstVisiblePosition(),
                    getChildCount(), getAdapter() != null ? getAdapter().getCount() : 0);
        }
    }

    protected int findVisibleSelection() {
        return findVisibleSelection(0);
    }

    /**
     * Returns the adapter position of the child whose center is nearest centerY. A direction of 1
     * or -1 only admits children whose center is below or above it, or exactly on it. Example:
     * centerY 300 with child centers 250 and 340 gives 340 for direction 0 and 250 for -1. If no
     * child qualifies, or there are none, the first visible position is returned.
     */
    protected int findVisibleSelection(int direction) {
        int closestDistance = Integer.MAX_VALUE, closestChildIdx = 0, absDistance, dist;
        View child;
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            child = getChildAt(i);
            child.getHitRect(childSelectionRect);
            int childCenterY = childSelectionRect.centerY();
            dist = childCenterY - centerY;
            absDistance = Math.abs(dist);
            // A non-zero direction only accepts cells centered on that side of the center.
            if (absDistance < closestDistance && (direction == 0 || dist == 0 || Math.signum(dist) == direction)) {
                closestDistance = absDistance;
                closestChildIdx = i;
            }
        }
        return getFirstVisiblePosition() + closestChildIdx;
    }

    /**
     * The top edge is exclusive and the bottom inclusive, so a y on a shared border belongs to the
     * upper child. The matching bounds are copied into rect when it is given.
     */
    protected View findViewAtY(int y, Rect rect) {
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            child.getHitRect(childViewRect);
            if (childViewRect.top < y && childViewRect.bottom >= y) {
                if (rect != null) {
                    rect.set(childViewRect);
                }
                return child;
            }
        }
        return null;
    }

    /**
     * Same border rule as findViewAtY, but returns the child index, or -1 when no child covers y.
     */
    protected int findChildIdxAtY(int y) {
        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            child.getHitRect(childViewRect);
            if (childViewRect.top < y && childViewRect.bottom >= y) {
                return i;
            }
        }
        return -1;
    }

    protected void centerVisibleSelection() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            setVisibleSelectionInt(findVisibleSelection(isScrollDirectionKnown ? scrollDirection : 0));

            // The child is null when the chosen position is not laid out; centering is then
            // skipped.
            int childIdx = visibleSelection - getFirstVisiblePosition();
            View child = getChildAt(childIdx);
            if (child == null) {
                return;
            }
            child.getHitRect(visibleSelectionRect);
            int centerOffset = visibleSelectionRect.centerY() - centerY;

            // Smooth-scroll selected cell to the center
            if (!isTouched && centerOffset != 0) {
                // centerOffset is nonzero here, so the division is defined. After a retargeted
                // fling, small offsets take longer: 50 px gives 2000, 200 px gives 500, before the
                // result goes through MathUtils.constrain.
                int offsetDuration = flingAdjusted ? 100000 / Math.abs(centerOffset) : SNAP_TO_CENTER_DURATION;
                mainHandler.post(() -> {
                    if (!isCenteringSelection) {
                        // Setting a non-idle state makes the idle change after smoothScrollBy pass
                        // the duplicate filter in the listener. That triggers another pass, which
                        // finds a zero offset and clears the flags below.
                        lastScrollState = OnScrollListener.SCROLL_STATE_FLING;
                        isCenteringSelection = true;
                        smoothScrollBy(centerOffset, MathUtils.constrain(offsetDuration, -2000, 2000));
                    }
                });
            } else {
                // The selection is centered or a finger is down, so the snap and fling state for
                // this gesture is cleared.
                isCenteringSelection = false;
                isScrollDirectionKnown = false;
                flingAdjusted = false;
            }
        });
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Overscroll is always turned off, whatever mode is requested.
        super.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setSelector(int resID) {
        // A resource selector is also replaced by the transparent one.
        setSelector(null);
    }

    @Override
    public void setSelector(Drawable sel) {
        // A transparent selector is always used instead of the given drawable; the centered cell
        // is the selection.
        super.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    protected OverScroller getOverScroller() {
        try {
            // The fling runnable is null before the first fling, and the method then returns null.
            Object flingRunnable = mFlingRunnableFld.get(this);
            if (flingRunnable != null) {
                return (OverScroller) mScrollerFld.get(flingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void endFling() {
        try {
            Object flingRunnable = mFlingRunnableFld.get(this);
            if (flingRunnable != null) {
                // Stops the framework's fling, including the smooth scroll used to snap to center.
                endFlingMethod.invoke(flingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getTouchMode() {
        try {
            return (Integer) mTouchModeFld.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TOUCH_MODE_REST;
    }

    /**
     * Repeats of the same position are ignored. Otherwise AdapterView's next and current selection
     * fields are updated, and its change check runs so selection callbacks follow the centered
     * cell.
     */
    protected void setVisibleSelectionInt(int position) {
        if (visibleSelection != position) {
            visibleSelection = position;
            try {
                setNextSelectedPositionIntMethod.invoke(this, position);
                setSelectedPositionIntMethod.invoke(this, position);
                checkSelectionChangedMethod.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Gets height for a requested position, including those currently outside the window bounds. */
    protected int getHeightForPositionExposed(int position) {
        int firstVisiblePosition = getFirstVisiblePosition();
        int childCount = getChildCount();
        int index = position - firstVisiblePosition;
        int height;
        if (index >= 0 && index < childCount) {
            // View is currently laid out
            View view = getChildAt(index);
            height = view.getHeight();
        } else {
            // View is not laid out, so it is obtained and measured
            try {
                // The scrap view is measured, then handed back to the recycle bin, so the next
                // layout can reuse it instead of inflating again. If anything fails, twice the
                // first cell's half-height is used as an estimate.
                View view = (View) obtainViewMethod.invoke(this, position, mIsScrap);
                measureScrapChild(view, mWidthMeasureSpec, getHeight());
                height = view.getMeasuredHeight();
                recycleBinAddScrapViewMethod.invoke(mRecycler, view, position);
            } catch (Exception e) {
                e.printStackTrace();
                height = firstCellCenterY * 2;
            }
        }
        return height;
    }

    /** Measures a scrap child view for the given width spec and height hint. */
    protected void measureScrapChild(View child, int widthMeasureSpec, int heightHint) {
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = (AbsListView.LayoutParams) generateDefaultLayoutParams();
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                getListPaddingLeft() + getListPaddingRight(), p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is measured exactly. Zero, MATCH_PARENT and WRAP_CONTENT
        // are measured unspecified, with the height as a hint.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(heightHint, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    protected void calcScrollDirection() {
        if (getChildCount() != 0) {
            int firstVisiblePos = getFirstVisiblePosition();
            getChildAt(0).getHitRect(firstVisibleRect);
            int firstItemTop = firstVisibleRect.top;
            // A change in first visible position decides the direction first; otherwise the first
            // child's top movement does. If neither changed, an already known direction is kept.
            if (firstVisiblePos != lastFirstItemPos) {
                scrollDirection = Math.round(Math.signum(firstVisiblePos - lastFirstItemPos));
            } else if (firstItemTop != lastFirstItemTop) {
                scrollDirection = Math.round(Math.signum(lastFirstItemTop - firstItemTop));
            } else if (!isScrollDirectionKnown) {
                scrollDirection = 0;
            }
            isScrollDirectionKnown = true;
            lastFirstItemPos = firstVisiblePos;
            lastFirstItemTop = firstItemTop;
        }
    }

    protected void calcFirstLastItemCenters() {
        if (getAdapter() != null && getAdapter().getCount() != 0) {
            boolean needCalcPadding = false;
            // The first cell's height can only be read while it is laid out as child 0; the last
            // cell is read likewise at the end.
            if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
                View firstItemView = getChildAt(0);
                int cy = Math.round(firstItemView.getHeight() / 2f);
                if (cy != firstCellCenterY) {
                    firstCellCenterY = cy;
                    // Until the last cell has been seen, its half-height is assumed equal to the
                    // first's, so the bottom padding is not the whole center distance.
                    if (lastCellCenterY == 0) {
                        lastCellCenterY = firstCellCenterY;
                    }
                    needCalcPadding = true;
                }
            }
            if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                View lastItemView = getChildAt(getChildCount() - 1);
                int cy = Math.round(lastItemView.getHeight() / 2f);
                if (cy != lastCellCenterY) {
                    lastCellCenterY = cy;
                    needCalcPadding = true;
                }
            }
            if (needCalcPadding) {
                calcMinPadding();
            }
        }
    }

    protected void calcMinPadding() {
        // Needs both the view center and a measured first cell. Example: centerY 300 and a 100 px
        // first cell give minPaddingTop 250, so the cell's middle lands at 250 + 50 = 300.
        if (centerY != 0 && firstCellCenterY != 0) {
            int top = centerY - firstCellCenterY;
            int bottom = centerY - lastCellCenterY;
            if (top != minPaddingTop || bottom != minPaddingBottom) {
                boolean topWasZero = minPaddingTop == 0;
                minPaddingTop = top;
                minPaddingBottom = bottom;
                ThreadUtil.postOnHandler(mainHandler, () -> {
                    // Re-applying the caller's padding through the override adds the new minimums
                    // on top.
                    setPadding(getPaddingLeft(), preservedPaddingTop, getPaddingRight(),
                            preservedPaddingBottom);
                });
                Log.d(getClass().getSimpleName(), "nextSelectedPos=" + nextSelectedPos);
                // On the first calculation, the held selection is applied, and then the internal
                // listener is attached one post later, after that selection is queued.
                if (topWasZero) {
                    mainHandler.post(() -> {
                        setSelection(nextSelectedPos >= 0 ? nextSelectedPos : 0);
                        mainHandler.post(() -> {
                            super.setOnScrollListener(scrollListener);
                        });
                    });
                }
            }
        }
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        if (getAdapter() != null) {
            Log.d(getClass().getSimpleName(),
                    "setSelectionFromTop   position=" + position + "   minPaddingTop=" + minPaddingTop);
            // The request is always recorded, but a non-negative position is only passed on once
            // minPaddingTop is known. Otherwise calcMinPadding applies it later.
            nextSelectedPos = position;
            if (position < 0 || minPaddingTop != 0) {
                super.setSelectionFromTop(position, y);
            }
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores the caller's values so calcMinPadding can re-apply them. The view's real padding
        // is always the caller's padding plus the current minimums.
        preservedPaddingTop = top;
        preservedPaddingBottom = bottom;
        super.setPadding(left, top + minPaddingTop, right, bottom + minPaddingBottom);
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        preservedPaddingTop = top;
        preservedPaddingBottom = bottom;
        super.setPaddingRelative(start, top + minPaddingTop, end, bottom + minPaddingBottom);
    }

    private int getBackgroundFadeColor() {
        Drawable background = getBackground();
        // Used as the overlay's fade color; any non-color background falls back to white.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        viewCamera.setLocation(0f, 0f, -(float) wheelRadius / DEPTH_EXAGGERATION);

        float centerY = (float) this.centerY,
            radius = (float) wheelRadius,
            childCenterY = child.getHeight() / 2f,
            childCenterX = child.getWidth() / 2f;
        child.getHitRect(viewFrame);
        int childTop = viewFrame.top, childBottom = viewFrame.bottom;
        // The angle comes from the child's middle: (centerY - top + centerY - bottom) / 2, divided
        // by the radius, in radians.
        float childOffset = childTop + childCenterY - centerY,

            // Dynamic math values
            angleTopDist = centerY - childTop,
            angleBottomDist = centerY - childBottom,
            angleDist = (angleTopDist + angleBottomDist) / 2f;

        double angleTopRads = angleTopDist / radius,
            angleBottomRads = angleBottomDist / radius,
            angleRads = (angleTopRads + angleBottomRads) / 2.0;
        // Clamped to a quarter turn each way, so cells far from the center are turned edge-on and
        // not flipped over.
        if (angleRads < -Math.PI / 2.0) {
            angleRads = -Math.PI / 2.0;
        }
        if (angleRads > Math.PI / 2.0) {
            angleRads = Math.PI / 2.0;
        }
        // Example with radius 249 and a 100 px cell centered 100 px above center: angle 0.402 rad
        // (about 23 degrees), radialY 97.3, so radialTransY moves it 2.7 px down. Depth is 249 -
        // 229.2 + 0.08 × 50, about 23.8.
        float angle = (float) MathUtils.radianToDegree(angleRads),
            sinVal = (float) Math.sin(angleRads), cosVal = (float) Math.cos(angleRads),
            radialY = sinVal * radius, radialX = cosVal * radius,
            radialTransY = angleDist - radialY,
            perspectiveTransX = 0,
            depthTransZ = (radius - radialX) + (1 - cosVal) * childCenterY;

        Matrix matrix = t.getMatrix();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // The camera is saved and restored, so its state does not carry over from one child to the
        // next.
        viewCamera.save();
        viewCamera.translate(perspectiveTransX, 0, depthTransZ);
        viewCamera.rotateX(angle);
        viewCamera.getMatrix(matrix);
        viewCamera.restore();
        // Pre and post translations make the rotation turn about the child's own center. The post
        // step also adds the vertical shift that places the cell on the arc.
        matrix.preTranslate(-childCenterX, -childCenterY);
        matrix.postTranslate(childCenterX - perspectiveTransX, childCenterY + radialTransY);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Painted after the list, so the overlay lies on top of every transformed cell.
        foregroundOverlay.draw(canvas);
    }
}
