package view.input;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.WeakHashMap;

/**
 * Container class whose form children can be panned or flung down to close the form
 */
public class InputFormContainer extends FrameLayout {
    /** Fraction of the child's height it must be dragged down before the form closes */
    private static final float CLOSE_TRANSLATION_HEIGHT_FACTOR = 0.35f;

    /** Fling velocity threshold before the entire form should close */
    private static final int CLOSE_FLING_VELOCITY_THRESHOLD = 1000;

    /** Used for hit detection */
    Rect childHitRect = new Rect();

    /** Whether a form element is scrolling right now */
    boolean isScrolling;

    /** Runnable to call when scrolling closed the form */
    Runnable onClose;

    /** The specific child element being scrolled */
    View scrollingChild;

    /** Local translation being applied to each child affected in this touch */
    WeakHashMap<View, Float> childLocalTranslation = new WeakHashMap<View, Float>();

    /** Gesture detector for drag scrolling */
    private GestureDetector pullGestureDetector;

    /** Listener to handle scrolling */
    private GestureDetector.SimpleOnGestureListener pullGestureListener = new GestureDetector.SimpleOnGestureListener() {
        /**
         * Detect right off the bat whether a press starts within a child's close pan rectangle
         * @param e
         * @return
         */
        public boolean onDown(MotionEvent e) {
            // A press that a child took to its end left no reset behind, so each press starts clear.
            scrollingChild = null;
            isScrolling = false;
            final int childCount = getChildCount();
            for (int idx = 0; idx < childCount; ++idx) {
                final View child = InputFormContainer.this.getChildAt(idx);
                if (child instanceof InputFormChild) {
                    // Check whether the press is within the rectangle
                    child.getHitRect(childHitRect);

                    // The hit rect includes the current translation, so x and y are relative to
                    // the child's top-left as currently drawn.
                    float x = e.getX() - childHitRect.left;
                    float y = e.getY() - childHitRect.top;
                    if (((InputFormChild)child).getClosePanRect().contains(x, y)) {
                        scrollingChild = child;
                        isScrolling = true;
                        // Only the first matching child in index order is picked.
                        return true;
                    }
                }
            }

            // Returns true even with no match, so the detector reports every ACTION_DOWN as
            // handled.
            return true;
        }

        /**
         * Pan the touched child down along with the gesture
         *
         * @param e1
         * @param e2
         * @param distanceX
         * @param distanceY
         * @return
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is previous minus current position, so negating it makes downward drags
            // positive. Moving from y=100 to y=130 gives distanceY -30 and deltaY 30.
            float deltaY = -distanceY;

            // Find the child whose close pan rectangle the gesture touches
            final int childCount = getChildCount();
            View scrollingView = scrollingChild;
            if (scrollingChild == null) {
                for (int idx = 0; idx < childCount; ++idx) {
                    final View child = getChildAt(idx);
                    if (child instanceof InputFormChild) {
                        // Check whether the press is within the rectangle
                        child.getHitRect(childHitRect);

                        float x1 = e1.getX() - childHitRect.left;
                        float y1 = e1.getY() - childHitRect.top;

                        float x2 = e2.getX() - childHitRect.left;
                        float y2 = e2.getY() - childHitRect.top;

                        // Either the start or the current point may fall in the rectangle, so a
                        // drag that enters it later still starts a pan.
                        if (((InputFormChild)child).getClosePanRect().contains(x1, y1) ||
                            ((InputFormChild)child).getClosePanRect().contains(x2, y2)) {

                            scrollingChild = child;
                            scrollingView = scrollingChild;
                            isScrolling = true;
                            break;
                        }
                    }
                }
            }

            // Launch a scroll
            if (scrollingView != null) {
                // Get the desired location
                Float childLocalTranslationValue = childLocalTranslation.get(scrollingView);
                if (childLocalTranslationValue == null) {
                    childLocalTranslationValue = 0f;
                }
                // This is the translation the child had before this touch. It is kept apart so
                // settling only undoes this touch's share.
                float originallyDeflected = scrollingView.getTranslationY() - childLocalTranslationValue;

                // Do the scroll
                childLocalTranslationValue = Math.max((float)childLocalTranslationValue + deltaY, 0f);
                childLocalTranslation.put(scrollingView, childLocalTranslationValue);

                // Translate the position
                final float newTranslation = originallyDeflected + childLocalTranslationValue;
                // With a prior translation of 20, dragging down 30 gives 50. Dragging up 50 then
                // clamps the local part to 0 and gives 20, so the child never rises above its
                // start.
                scrollingView.setTranslationY(newTranslation);

                // Yup, we're scrolling this puppy
                isScrolling = true;
            }

            return true;
        }

        /**
         * Close the form when tapping within a child's close tap rectangle
         * @param e
         * @return
         */
        public boolean onSingleTapUp(MotionEvent e) {
            final int childCount = getChildCount();
            for (int idx = 0; onClose != null && idx < childCount; ++idx) {
                final View child = getChildAt(idx);
                if (child instanceof InputFormChild) {
                    // Relative to the child as currently drawn, as in onDown.
                    child.getHitRect(childHitRect);
                    if (((InputFormChild) child).getCloseTapRect().contains(
                            e.getX() - childHitRect.left, e.getY() - childHitRect.top)) {
                        isScrolling = false;
                        scrollingChild = null;
                        childLocalTranslation.clear();

                        Runnable onClose = InputFormContainer.this.onClose;
                        onClose.run();
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Close the form when the panned child is flung down fast enough
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            View scrollingView = scrollingChild;
            Runnable onClose = InputFormContainer.this.onClose;
            // velocityY is positive downward, in pixels per second, so upward flings never close.
            if (onClose != null && scrollingView != null &&
                isScrolling && velocityY > CLOSE_FLING_VELOCITY_THRESHOLD) {
                // Stop the scrolling
                isScrolling = false;
                // State is cleared before animating, and the end action uses the captured locals
                // rather than the fields.
                scrollingChild = null;
                childLocalTranslation.clear();

                // Moves the child's top to getBottom() over 60 ms, hides it, then calls onClose.
                scrollingView.animate().y(getBottom()).setDuration(60).withEndAction(() -> {
                    scrollingView.setVisibility(View.INVISIBLE);
                    onClose.run();
                });

                return true;
            }

            return false;
        }
    };



    /* ***********************************************************************
     * Constructors
     * **********************************************************************/

    public InputFormContainer(Context context) {
        this(context, null);
    }

    public InputFormContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputFormContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Init gesture handling
        pullGestureDetector = new GestureDetector(context, pullGestureListener);
    }


    /* ***********************************************************************
     * Event Responders
     * **********************************************************************/


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to the detector, including ones a child will consume, so it sees the
        // initial ACTION_DOWN.
        pullGestureDetector.onTouchEvent(ev);

        if(isScrolling && !childLocalTranslation.isEmpty()) {
            // Once a pan has moved a child, intercepting takes the rest of the gesture from the
            // child, which then receives ACTION_CANCEL. A plain tap still reaches the child.
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        handled |= pullGestureDetector.onTouchEvent(ev);

        // Let go anyway
        final int action = ev.getAction()&0xff;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Reset and animate settling if needed
            final boolean wasScrolling = isScrolling;
            View scrollingView = scrollingChild;
            Runnable onClose = this.onClose;
            isScrolling = false;
            scrollingChild = null;

            boolean shouldAnimate = true;
            if (action == MotionEvent.ACTION_UP && onClose != null && wasScrolling && scrollingView != null) {
                // Check whether the close would be reached
                Float childLocalTranslationValue = childLocalTranslation.get(scrollingView);
                if (childLocalTranslationValue != null) {
                    // Only this touch's drag counts: a 200 px tall child must be dragged past 70
                    // px (0.35 × 200).
                    if (((float) childLocalTranslationValue) >
                        (CLOSE_TRANSLATION_HEIGHT_FACTOR * scrollingView.getHeight())) {
                        // One, two, three, bye bye
                        scrollingView.animate().y(getBottom()).setDuration(60).withEndAction(() -> {
                            scrollingView.setVisibility(View.INVISIBLE);
                            onClose.run();
                        });
                        shouldAnimate = false;
                    }
                }
            }

            if (shouldAnimate) {
                // Settling subtracts only each child's local share, returning it to its pre-touch
                // translation over 100 ms.
                for (View child : childLocalTranslation.keySet()) {
                    child.animate().translationY(
                        child.getTranslationY() - childLocalTranslation.get(child)).setDuration(100);
                }
            }

            // Emptied on every ACTION_UP or ACTION_CANCEL, so local translations never carry over between touches.
            childLocalTranslation.clear();
        }

        // Handled if either the FrameLayout or the gesture detector consumed the event.
        return super.onTouchEvent(ev) || handled;
    }


    /* ***********************************************************************
     * Getters & Setters
     * **********************************************************************/

    /**
     * Retrieve the callback for when children have closed
     *
     * @return
     */
    public Runnable getOnClose() {
        return onClose;
    }

    /**
     * Set whatever should happen when the input form should be closed
     *
     * @param onClose
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }
}
