package view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import toolbar.Stretchable;

import util.AnimationUtils;

import view.toolbar.AppBarLayout;

/**
 * The app's collapsing top bar. Beyond the library bar it can finish every scroll gesture at one
 * of its extents, let the bar be dragged whatever the scrolling content shows, exit faster than
 * the content scrolls, and stretch its {@link Stretchable} children when the content is pulled
 * down past the fully expanded bar.
 */
@CoordinatorLayout.DefaultBehavior(DumbstruckAppBarLayout.Behavior.class)
public class DumbstruckAppBarLayout extends AppBarLayout {

    private boolean completeAtExtentEnabled;
    private boolean alwaysAllowDragEnabled;
    private float scrollWhileExitingFactor = 1f;

    public DumbstruckAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When enabled, a partly collapsed bar animates to fully expanded or fully collapsed,
     * whichever is nearer, once the touch scroll ends.
     */
    public void setCompleteAtExtentEnabled(boolean completeAtExtentEnabled) {
        this.completeAtExtentEnabled = completeAtExtentEnabled;
    }

    /**
     * When enabled, dragging the bar itself moves it even while the scrolling content is not at
     * its top.
     */
    public void setAlwaysAllowDragEnabled(boolean alwaysAllowDragEnabled) {
        this.alwaysAllowDragEnabled = alwaysAllowDragEnabled;
        requestLayout();
    }

    /**
     * How many pixels the bar moves per pixel scrolled while it exits. For example 2 hides a
     * 200 px bar after 100 px of scrolling.
     */
    public void setScrollWhileExitingFactor(float scrollWhileExitingFactor) {
        this.scrollWhileExitingFactor = scrollWhileExitingFactor;
    }

    /**
     * Passes the stretch to every child that can stretch now.
     */
    void stretch(int amount) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Stretchable && ((Stretchable) child).canStretch()) {
                ((Stretchable) child).stretch(amount);
            }
        }
    }

    public static class Behavior extends android.support.design.widget.AppBarLayout.Behavior {

        /**
         * Lets the bar be dragged at any time.
         */
        private static final DragCallback ALWAYS_DRAG = new DragCallback() {
            @Override
            public boolean canDrag(android.support.design.widget.AppBarLayout appBarLayout) {
                return true;
            }
        };

        /**
         * Pulled distance is halved into stretch, so the bar resists the pull.
         */
        private static final float STRETCH_RESISTANCE = 0.5f;
        private static final int STRETCH_RELEASE_DURATION = 250;

        private int stretchTravel;
        private ValueAnimator stretchAnimator;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Where siblings that scroll with the bar are placed relative to it: the bar's current
         * top/bottom offset.
         */
        public int getTopBottomOffsetForScrollingSiblingNew() {
            return getTopAndBottomOffset();
        }

        /**
         * Measures the bar within the parent's height, as the bars were written for; the library
         * measures a wrap-content bar with an unspecified height of 0.
         */
        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, android.support.design.widget.AppBarLayout child,
                                      int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
            return true;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, android.support.design.widget.AppBarLayout abl, int layoutDirection) {
            if (abl instanceof DumbstruckAppBarLayout) {
                // Without a callback the library allows dragging only while the content is at
                // its top.
                setDragCallback(((DumbstruckAppBarLayout) abl).alwaysAllowDragEnabled ? ALWAYS_DRAG : null);
            }
            return super.onLayoutChild(parent, abl, layoutDirection);
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, android.support.design.widget.AppBarLayout child,
                                           View directTargetChild, View target, int nestedScrollAxes, int type) {
            boolean started = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
            if (started && type == ViewCompat.TYPE_TOUCH && stretchAnimator != null) {
                stretchAnimator.cancel();
            }
            return started;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, android.support.design.widget.AppBarLayout child,
                                      View target, int dx, int dy, int[] consumed, int type) {
            int usedByStretch = 0;
            // Scrolling up first takes back a stretch.
            if (dy > 0 && stretchTravel > 0) {
                usedByStretch = Math.min(dy, stretchTravel);
                setStretchTravel(child, stretchTravel - usedByStretch);
                dy -= usedByStretch;
            }

            float factor = child instanceof DumbstruckAppBarLayout ? ((DumbstruckAppBarLayout) child).scrollWhileExitingFactor : 1f;
            if (dy > 0 && factor > 0 && factor != 1f) {
                // The bar moves factor times the scroll; the content is charged only for the
                // part of the scroll that moved the bar.
                super.onNestedPreScroll(coordinatorLayout, child, target, dx, Math.round(dy * factor), consumed, type);
                consumed[1] = Math.min(dy, (int) Math.ceil(consumed[1] / factor));
            } else {
                super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            }
            consumed[1] += usedByStretch;
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, android.support.design.widget.AppBarLayout child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            // A pull down that the content cannot use, with the bar already fully out, stretches.
            if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
                setStretchTravel(child, stretchTravel - dyUnconsumed);
            } else {
                super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            }
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, android.support.design.widget.AppBarLayout abl,
                                       View target, int type) {
            super.onStopNestedScroll(coordinatorLayout, abl, target, type);
            if (type == ViewCompat.TYPE_TOUCH) {
                if (stretchTravel > 0) {
                    releaseStretch(abl);
                }
                if (abl instanceof DumbstruckAppBarLayout && ((DumbstruckAppBarLayout) abl).completeAtExtentEnabled) {
                    int offset = getTopAndBottomOffset();
                    int range = abl.getTotalScrollRange();
                    if (offset < 0 && offset > -range) {
                        abl.setExpanded(offset > -range / 2, true);
                    }
                }
            }
        }

        private void setStretchTravel(android.support.design.widget.AppBarLayout abl, int travel) {
            stretchTravel = Math.max(0, travel);
            if (abl instanceof DumbstruckAppBarLayout) {
                ((DumbstruckAppBarLayout) abl).stretch(Math.round(stretchTravel * STRETCH_RESISTANCE));
            }
        }

        private void releaseStretch(final android.support.design.widget.AppBarLayout abl) {
            if (stretchAnimator == null) {
                stretchAnimator = new ValueAnimator();
                stretchAnimator.setInterpolator(AnimationUtils.DECELERATE_INTERPOLATOR);
                stretchAnimator.setDuration(STRETCH_RELEASE_DURATION);
            } else {
                stretchAnimator.cancel();
            }
            stretchAnimator.removeAllUpdateListeners();
            stretchAnimator.addUpdateListener(animator -> setStretchTravel(abl, (Integer) animator.getAnimatedValue()));
            stretchAnimator.setIntValues(stretchTravel, 0);
            stretchAnimator.start();
        }
    }

    /**
     * Lays the content out below the bar, moved by a static offset: a negative offset lets the
     * content reach under the bar's lower edge (its shadow), and the content is made that much
     * taller so it still reaches the bottom.
     */
    public static class ScrollingViewBehavior extends android.support.design.widget.AppBarLayout.ScrollingViewBehavior {

        private int staticOffset;

        public ScrollingViewBehavior() {
        }

        public ScrollingViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setStaticOffset(int staticOffset) {
            this.staticOffset = staticOffset;
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                                      int parentHeightMeasureSpec, int heightUsed) {
            return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                    heightUsed + staticOffset);
        }

        @Override
        protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            super.layoutChild(parent, child, layoutDirection);
            ViewCompat.offsetTopAndBottom(child, staticOffset);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // The library puts the content back right below the bar; the offset is applied again.
            super.onDependentViewChanged(parent, child, dependency);
            ViewCompat.offsetTopAndBottom(child, staticOffset);
            return true;
        }
    }
}
