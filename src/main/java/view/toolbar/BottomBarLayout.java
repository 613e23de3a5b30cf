/*
 * A FrameLayout bar whose default CoordinatorLayout behaviour slides it out and back in with
 * nested scrolling, but only after setCollapsible(true). Behavior records each nested scroll's
 * deltas, moves the bar through an offset kept between 0 and the bar's height, and on scroll stop
 * animates to one end. The end is picked from the release velocity when it exceeds the fling
 * threshold, or otherwise from whichever end is nearer.
 */
package view.toolbar;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import util.AnimationUtils;
import util.MathUtils;
import util.SimpleVelocityTracker;

@CoordinatorLayout.DefaultBehavior(BottomBarLayout.Behavior.class)
public class BottomBarLayout extends FrameLayout {

    /**
     * False by default, which holds the bar at offset 0; any leftover offset is reset on the next
     * pre-scroll.
     */
    private boolean isCollapsible;

    public BottomBarLayout(Context context) {
        super(context);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCollapsible() {
        return isCollapsible;
    }

    public void setCollapsible(boolean collapsible) {
        isCollapsible = collapsible;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static class Behavior extends ViewOffsetBehavior<BottomBarLayout> {

        private ValueAnimator mAnimator;
        private final SimpleVelocityTracker velocityTracker = new SimpleVelocityTracker();
        /**
         * Null when the no-arg constructor is used; onStopNestedScroll fills it lazily before
         * first use.
         */
        private ViewConfiguration viewConfiguration;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
            viewConfiguration = ViewConfiguration.get(context);
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, BottomBarLayout child,
                                           View directTargetChild, View target, int nestedScrollAxes) {
            // Each gesture starts fresh: old velocity samples are dropped, and a running snap
            // animation is cancelled so it does not fight the finger.
            velocityTracker.reset();
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Every axis is accepted, so horizontal scrolls also reach onNestedPreScroll, but only
            // dy moves the bar.
            return true;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomBarLayout child,
                                      View target, int dx, int dy, int[] consumed) {

            int currentOffset = getTopAndBottomOffset();
            if (child.isCollapsible()) {
                velocityTracker.track(dx, dy);
                // The result is clamped, e.g. height 120 and offset 100: dy 40 gives 120 and dy
                // -150 gives 0.
                int targetOffset = MathUtils.constrain(currentOffset + dy, 0, child.getHeight());
                if (targetOffset != currentOffset) {
                    setTopAndBottomOffset(targetOffset);
                }
            } else if (currentOffset != 0) {
                setTopAndBottomOffset(0);
            }
            // Nothing is reported as consumed, so the scrolling child still scrolls the full
            // distance while the bar moves.
            consumed[0] = 0;
            consumed[1] = 0;
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, BottomBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, BottomBarLayout child, View target) {
            if (viewConfiguration == null) {
                viewConfiguration = ViewConfiguration.get(coordinatorLayout.getContext());
            }
            velocityTracker.calculateVelocity();
            float velocityY = velocityTracker.getVelocityY();
            // A release slower than the platform fling threshold counts as 0, which makes
            // animateCollapseExpand choose the nearer end.
            float dyConsumed = Math.abs(velocityY) > viewConfiguration.getScaledMinimumFlingVelocity() ? velocityY : 0;
            animateCollapseExpand(child, dyConsumed);
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, BottomBarLayout child, View target,
                                        float velocityX, float velocityY) {
            // Flings are left to the target; the release velocity comes from the tracked deltas
            // instead.
            return false;
        }

        protected void animateCollapseExpand(BottomBarLayout child, float dyConsumed) {
            // Without a fling, snap to whichever edge is closer
            if (dyConsumed == 0) {
                int offs = getTopAndBottomOffset();
                // For height 120, offset 80 gives 40 and ends at 120, while offset 50 gives -20
                // and ends at 0; exactly half gives 0 and ends at the height.
                dyConsumed = offs - (child.getHeight() - offs);
            }
            // Only a negative value returns to 0; zero or positive goes to the full height.
            this.animateOffsetTo(dyConsumed < 0 ? 0 : child.getHeight());
        }

        protected void animateOffsetTo(int offset) {
            if (mAnimator == null) {
                // Created once and reused for every snap, with a decelerating curve.
                mAnimator = new ValueAnimator();
                mAnimator.setInterpolator(AnimationUtils.DECELERATE_INTERPOLATOR);
            } else {
                mAnimator.cancel();
            }
            // Old listeners are cleared so only one listener writes the offset.
            mAnimator.removeAllUpdateListeners();
            mAnimator.addUpdateListener(animator -> setTopAndBottomOffset((Integer) animator.getAnimatedValue()));

            // Starts from the live offset, so an interrupted animation continues from wherever the
            // bar currently sits.
            mAnimator.setIntValues(getTopAndBottomOffset(), offset);
            mAnimator.start();
        }
    }
}
