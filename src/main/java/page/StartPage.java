/*
 * Plays the start screen's intro animation, then loops face pins that pop in and out on the earth
 * image. When the page is inflated, laid out and has its page info, onPageReady takes the binding,
 * adds one pin view per dataset to the earth container and slides the earth into place. When that
 * animation ends, the heading appears and the pin frame loop begins. The loop is a runnable that
 * reposts itself through the view's handler and ticks each dataset's frame counter, so each pin
 * pops in at a spot, then shrinks away and moves to a new random spot and face. Detaching removes
 * the pending tick and the pin views; attaching again rebuilds them and resumes the loop if it had
 * started.
 */
package page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.PageStartBinding;

import org.apache.commons.lang3.RandomUtils;

import util.ThreadUtil;

import view.ImageView;
import view.page.PageView;

import viewmodel.StartViewModel;

/**
 * The pin datasets and their pin views live in static fields, so every StartPage instance works
 * with the same three datasets, while the frame delay and the started flag belong to each
 * instance.
 */
@SuppressWarnings("unused")
@MvvmPage(StartViewModel.class)
public class StartPage extends PageView<StartViewModel> {

    /**
     * One spot a pin can take: scale is the size it pops to, rotation is in degrees, and x and y
     * are fractions of the earth container's width and height where the pin's tip lands.
     */
    static class PinData {
        float scale;
        int rotation;
        float x, y;

        public PinData(float scale, int rotation, float x, float y) {
            this.scale = scale;
            this.rotation = rotation;
            this.x = x;
            this.y = y;
        }
    }


    /**
     * Drives one pin view through show and hide cycles. State is changed inside runnables posted
     * to the main looper, and isAnimatingPin lets only one scale animation run at a time. A show
     * or hide asked for during an animation only updates isShown, and the animation's end listener
     * then carries it out.
     */
    static class PinDataset {

        /**
         * Faces drawn on the pin; getNewFace picks an index into this array.
         */
        private static final int[] pinFaceRes = {
                R.drawable.angry_face,
                R.drawable.confused_face,
                R.drawable.happy_face,
                R.drawable.laughing_face,
                R.drawable.love_face,
                R.drawable.shocked_face,
                R.drawable.surprised_face,
                R.drawable.unamused_face
        };

        private static final int SHOW_ANIMATION_DURATION = 400;
        private static final int HIDE_ANIMATION_DURATION = 300;
        /**
         * Pin width is this percent of the container's width and height is width divided by this
         * ratio; with a 1000 px container the pin is round(110.51) = 111 by round(142.86) = 143
         * px.
         */
        private static final float PIN_ASPECT_RATIO = 0.7735849f;
        private static final float PIN_WIDTH_PERCENT = 0.11051213f;

        /**
         * Frame ticks a pin stays in each state: onFrame switches once the counter exceeds the
         * limit, so with 6 and 4 a pin stays shown for 7 ticks and hidden for 5.
         */
        int showDurationFrames;
        int hideDurationFrames;

        ImageView pinView;
        PinData[] pinData;
        boolean isShown = false;
        /**
         * Ticks counted since the last switch; the page also sets it directly to stagger datasets,
         * and a negative value lengthens the current state.
         */
        int stateFrameCtr = 0;
        /**
         * False until the pin view's first layout; until then showPin and hidePin only set
         * isShown, because placing the pin needs the parent's size.
         */
        boolean isPinViewLaidOut = false;
        /**
         * Indices into pinData and pinFaceRes; -1 until init has picked one.
         */
        int currentPinData = -1;
        int currentFace = -1;

        boolean isAnimatingPin;

        OvershootInterpolator showInterpolator = new OvershootInterpolator(2f);

        AccelerateInterpolator hideInterpolator = new AccelerateInterpolator(1f);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Runs once, on the first layout of a new pin view: it unregisters itself, places the pin
         * at its spot and pops it in if a show was already asked for.
         */
        private ViewTreeObserver.OnGlobalLayoutListener pinLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageView pinView = PinDataset.this.pinView;
                if (pinView != null) {
                    pinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ThreadUtil.postOnHandler(mainHandler, () -> {
                        isPinViewLaidOut = true;
                        applyPinDataTransforms();
                        if (isShown) {
                            showPin();
                        }
                    });
                }
            }
        };

        /**
         * When a pop-in ends, a hide asked for in the meantime starts now.
         */
        private Animator.AnimatorListener showAnimationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageView pinView = PinDataset.this.pinView;
                if (pinView != null) {
                    ThreadUtil.postOnHandler(mainHandler, () -> {
                        isAnimatingPin = false;
                        if (!isShown) {
                            hidePin();
                        }
                    });
                }
            }
        };


        /**
         * Once a pin has shrunk to zero it is moved while invisible: a new face and spot, each
         * different from the last, are chosen and applied, and the pin pops in again if a show is
         * pending.
         */
        private Animator.AnimatorListener hideAnimationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageView pinView = PinDataset.this.pinView;
                if (pinView != null) {
                    ThreadUtil.postOnHandler(mainHandler, () -> {
                        isAnimatingPin = false;
                        currentFace = getNewFace();
                        currentPinData = getNewPinData();
                        applyFace();
                        applyPinDataTransforms();
                        if (isShown) {
                            showPin();
                        }
                    });
                }
            }
        };

        public PinDataset(int showDurationFrames, int hideDurationFrames, PinData... pinData) {
            this.showDurationFrames = showDurationFrames;
            this.hideDurationFrames = hideDurationFrames;
            this.pinData = pinData;
        }

        public boolean isInitialized() {
            return pinView != null;
        }

        /**
         * Creates the pin view at scale zero, so it stays invisible until showPin. The pivot is
         * the bottom centre, so scaling grows the pin from its tip and applyPinDataTransforms can
         * put that tip on the chosen point. The view is added with the computed pixel size, and
         * the layout listener finishes setup after its first layout.
         */
        public void init(ViewGroup mapContainer) {
            ThreadUtil.postOnHandler(mainHandler, () -> {
                if (mapContainer != null) {
                    float pinWidth = (PIN_WIDTH_PERCENT * mapContainer.getWidth());
                    float pinHeight = pinWidth / PIN_ASPECT_RATIO;
                    int pinWidthInt = Math.round(pinWidth);
                    int pinHeightInt = Math.round(pinHeight);
                    isPinViewLaidOut = false;
                    pinView = new ImageView(mapContainer.getContext());
                    pinView.setBackground(pinView.getResources().getDrawable(R.drawable.smiley_dude));
                    pinView.setScaleX(0);
                    pinView.setScaleY(0);
                    pinView.setPivotX(pinWidthInt / 2.0f);
                    // pinHeightInt - 1 is the last pixel row, the tip of the pin.
                    pinView.setPivotY(pinHeightInt - 1);
                    currentFace = getNewFace();
                    currentPinData = getNewPinData();
                    applyFace();
                    pinView.getViewTreeObserver().addOnGlobalLayoutListener(pinLayoutListener);
                    mapContainer.addView(pinView, pinWidthInt, pinHeightInt);
                }
            });
        }

        /**
         * pinView is cleared first, so the animation listeners, showPin and hidePin do nothing
         * afterwards. isInitialized turns false, so the next attach builds a new view. A running
         * animation is cancelled and no longer counts, so the new view can animate.
         */
        public void deInit() {
            ThreadUtil.postOnHandler(mainHandler, () -> {
                ImageView pinView = this.pinView;
                this.pinView = null;
                isAnimatingPin = false;
                if (pinView != null) {
                    pinView.animate().cancel();
                    ViewGroup pinParent = (ViewGroup) pinView.getParent();
                    pinParent.removeView(pinView);
                }
            });
        }

        /**
         * Advances the frame counter on the main looper and switches state when the counter passes
         * the current state's limit, resetting it to 0. The returned value is isShown as read when
         * this call returns, which the page uses to tell whether all pins are up.
         */
        public boolean onFrame() {
            ThreadUtil.postOnHandler(mainHandler, () -> {
                stateFrameCtr++;
                // With showDurationFrames 6, a counter of 7 while shown resets to 0 and starts the
                // hide.
                if (isShown && stateFrameCtr > showDurationFrames) {
                    if (stateFrameCtr > showDurationFrames) {

                        stateFrameCtr = 0;
                        hidePin();
                    } else {
                        showPin();
                    }
                } else if (!isShown && stateFrameCtr > hideDurationFrames) {
                    if (stateFrameCtr > hideDurationFrames) {
                        stateFrameCtr = 0;
                        showPin();
                    } else {
                        hidePin();
                    }
                }
            });
            return isShown;
        }

        /**
         * Marks the pin as wanted shown and, if it is idle and laid out, scales it to the spot's
         * scale over 400 ms with an overshoot, so it briefly grows past that size before settling.
         */
        final void showPin() {
            ImageView pinView = this.pinView;
            if (pinView != null) {
                ThreadUtil.postOnHandler(mainHandler, () -> {
                    isShown = true;
                    if (!isAnimatingPin && isPinViewLaidOut) {
                        isAnimatingPin = true;
                        float scale = getPinDataScale();
                        pinView.animate()
                                .scaleX(scale)
                                .scaleY(scale)
                                .setDuration(SHOW_ANIMATION_DURATION)
                                .setInterpolator(showInterpolator)
                                .setListener(showAnimationListener);
                    }
                });
            }
        }

        /**
         * Marks the pin as wanted hidden and, if it is idle and laid out, shrinks it to scale zero
         * over 300 ms, speeding up toward the end.
         */
        final void hidePin() {
            ImageView pinView = this.pinView;
            if (pinView != null) {
                ThreadUtil.postOnHandler(mainHandler, () -> {
                    isShown = false;
                    if (!isAnimatingPin && isPinViewLaidOut) {
                        isAnimatingPin = true;
                        pinView.animate()
                                .scaleX(0)
                                .scaleY(0)
                                .setDuration(HIDE_ANIMATION_DURATION)
                                .setInterpolator(hideInterpolator)
                                .setListener(hideAnimationListener);
                    }
                });
            }
        }

        /**
         * The face index is read before posting, so the posted work applies the face chosen at
         * call time; an out-of-range index such as -1, or a missing view, is ignored.
         */
        final void applyFace() {
            ImageView pinView = this.pinView;
            final int currentFace = this.currentFace;
            ThreadUtil.postOnHandler(mainHandler, () -> {
                if (currentFace >= 0 && currentFace < pinFaceRes.length && pinView != null) {
                    pinView.setImageResource(pinFaceRes[currentFace]);
                }
            });
        }

        /**
         * Rotates the pin and translates it so its pivot lands at the spot's fractions of the
         * parent's size. With x 0.437, a parent 1000 px wide and a pivot at 55.5, translationX is
         * 437 - 55.5 = 381.5. Values are captured before posting, as in applyFace.
         */
        final void applyPinDataTransforms() {
            ImageView pinView = this.pinView;
            final int currentPinData = this.currentPinData;
            final PinData[] pinData = this.pinData;
            ThreadUtil.postOnHandler(mainHandler, () -> {
                if (pinData != null && currentPinData >= 0 && currentPinData < pinData.length && pinView != null) {
                    PinData data = pinData[currentPinData];
                    View parent = (View) pinView.getParent();
                    pinView.setRotation(data.rotation);
                    pinView.setTranslationX((data.x * parent.getWidth()) - pinView.getPivotX());
                    pinView.setTranslationY((data.y * parent.getHeight()) - pinView.getPivotY());
                }
            });
        }

        /**
         * Falls back to scale 1 when no valid spot is selected.
         */
        private float getPinDataScale() {
            float scale = 1;
            if (pinData != null && currentPinData >= 0 && currentPinData < pinData.length) {
                PinData data = pinData[currentPinData];
                scale = data.scale;
            }
            return scale;
        }

        /**
         * Draws a random index in [0, 8) and draws again, by recursion, while it equals the
         * current face or any excluded index, so consecutive faces always differ.
         */
        final int getNewFace(int... exclude) {
            int result = RandomUtils.nextInt(0, pinFaceRes.length);
            if (result == currentFace) {
                result = getNewFace(exclude);
            } else if (exclude != null) {
                for (int ex : exclude) {
                    if (ex == result) {
                        result = getNewFace(exclude);
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Uses the same redraw rule for spots, and returns -1 when there is no pin data.
         */
        final int getNewPinData(int... exclude) {
            int result = -1;
            if (pinData != null && pinData.length != 0) {
                result = RandomUtils.nextInt(0, pinData.length);
                if (result == currentPinData) {
                    result = getNewPinData(exclude);
                } else if (exclude != null) {
                    for (int ex : exclude) {
                        if (ex == result) {
                            result = getNewPinData(exclude);
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Thirteen spots on the earth image, each given as scale, rotation in degrees, and x, y
     * fractions of the container.
     */
    private static final PinData[] allPins = {
            new PinData(0.8f, 10, 0.437f, 0.097f),
            new PinData(0.6f, 0, 0.323f, 0.137f),
            new PinData(1f, -10, 0.237f, 0.148f),
            new PinData(0.9f, -15, 0.193f, 0.22f),
            new PinData(0.6f, -5, 0.291f, 0.233f),
            new PinData(1.0f, 5, 0.395f, 0.241f),
            new PinData(0.6f, -5, 0.278f, 0.332f),
            new PinData(0.7f, -15, 0.175f, 0.35f),
            new PinData(0.85f, -20, 0.122f, 0.293f),
            new PinData(0.5f, -20, 0.146f, 0.443f),
            new PinData(0.45f, -10, 0.241f, 0.479f),
            new PinData(0.6f, 0, 0.321f, 0.538f),
            new PinData(0.7f, 10, 0.402f, 0.557f)

    };

    /**
     * Each dataset takes every third spot (indices 2, 5, 8, 11; 1, 4, 7, 10; 0, 3, 6, 9, 12), so
     * each spot belongs to exactly one dataset and each pin moves only among its own spots.
     */
    private static final PinDataset[] pinDataSets = {
            new PinDataset(6, 4, allPins[2], allPins[5], allPins[8], allPins[11]),
            new PinDataset(6, 4, allPins[1], allPins[4], allPins[7], allPins[10]),
            new PinDataset(6, 4, allPins[0], allPins[3], allPins[6], allPins[9], allPins[12])
    };

    /**
     * Fractions of the earth container that stay inside the page once it has moved into place; the
     * rest extends past the right and bottom edges.
     */
    private static final float EARTH_PERCENT_WIDTH_VISIBLE = 0.5425f;
    private static final float EARTH_PERCENT_HEIGHT_VISIBLE = 0.8383f;

    private static final int BACKGROUND_SCALE_ANIMATION_DURATION = 700;
    private static final int EARTH_SCALE_TRANSLATE_ANIMATION_DURATION = 800;
    private static final int HEADING_SCALE_ANIMATION_DURATION = 400;
    private static final int HEADING_AlPHA_ANIMATION_DURATION = 200;
    /**
     * Delay in ms between frame ticks: the shorter one is used while the pins first appear, the
     * longer one once all are shown.
     */
    private static final int PIN_INITIAL_FRAME_DURATION = 250;
    private static final int PIN_FRAME_DURATION = 500;

    private int pinAnimationFrameDelay = PIN_INITIAL_FRAME_DURATION;
    private boolean arePinAnimationsStarted;
    /**
     * Kept in a field so removeCallbacks can remove the same runnable that was posted.
     */
    private final Runnable pinFrame = () -> newPinFrame();


    private boolean isAttachedToWindow;
    private boolean isInflating;
    private boolean isLaidOut;
    private PageStartBinding startBinding;
    private float earthDestX;
    private float earthDestY;

    public StartPage(Context context) {
        super(context, null);
    }

    public StartPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public StartPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Either this or the first layout may be the last readiness condition to hold, so both check
     * isPageReady.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isInflating = false;
        if (isPageReady()) {
            onPageReady();
        }
    }

    /**
     * Only the first layout counts, so later layouts do not restart the intro.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isLaidOut) {
            isLaidOut = true;
            if (isPageReady()) {
                onPageReady();
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        initPinViews();
        // The frame loop ended at detach; once the pins have started, it runs again.
        if (arePinAnimationsStarted) {
            schedulePinFrame();
        }
    }

    /**
     * Stops the frame loop and removes every pin view, so no pin animates while the page is off
     * the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
        removeCallbacks(pinFrame);
        deInitPinViews();
    }

    /**
     * Adds a pin view for each dataset that lacks one; it needs the earth container from the
     * binding, so it does nothing until the page is attached and ready.
     */
    private void initPinViews() {
        if (isAttachedToWindow && isPageReady() && startBinding != null) {
            for (int i = 0; i < pinDataSets.length; i++) {
                PinDataset dataset = pinDataSets[i];
                if (!dataset.isInitialized()) {
                    dataset.init(startBinding.startEarthContainer);
                }
            }
        }
    }

    private void deInitPinViews() {
        for (int i = 0; i < pinDataSets.length; i++) {
            PinDataset dataset = pinDataSets[i];
            dataset.deInit();
        }
    }

    /**
     * pageInfo comes from PageView; the binding and view sizes are used only once all three
     * conditions hold.
     */
    private boolean isPageReady() {
        return pageInfo != null && !isInflating && isLaidOut;
    }

    protected void onPageReady() {
        if (pageInfo.getBinding() instanceof PageStartBinding) {
            startBinding = (PageStartBinding) pageInfo.getBinding();
            if (startBinding != null) {
                initPinViews();
                animateEarth();
            }
        }
    }

    /**
     * Example: with a page 1080 px wide and a container 1200 px wide, destX is 1080 - 651 = 429.
     * The earth starts a quarter of its width further right, at 729, and after a 400 ms delay
     * slides to 429 while scaling to 1 over 800 ms. The background scales to 1 after the same
     * delay. At the end, the listener starts the pins and the end action shows the heading.
     */
    protected void animateEarth() {
        earthDestX = (getWidth() - (EARTH_PERCENT_WIDTH_VISIBLE * startBinding.startEarthContainer.getWidth()));
        earthDestY = (getHeight() - (EARTH_PERCENT_HEIGHT_VISIBLE * startBinding.startEarthContainer.getHeight()));
        startBinding.startEarthContainer.setX(earthDestX + (startBinding.startEarthContainer.getWidth() / 4.0f));
        startBinding.startEarthContainer.setY(earthDestY + (startBinding.startEarthContainer.getHeight() / 4.0f));
        startBinding.startEarthContainer.setVisibility(View.VISIBLE);
        startBinding.startBackgroundImage.animate()
                .setStartDelay(400)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(BACKGROUND_SCALE_ANIMATION_DURATION);
        startBinding.startEarthContainer.animate()
                .setStartDelay(400)
                .scaleX(1)
                .scaleY(1)
                .x(earthDestX)
                .y(earthDestY)
                .setDuration(EARTH_SCALE_TRANSLATE_ANIMATION_DURATION)
                .setListener(earthAnimationListener)
                .setInterpolator(new OvershootInterpolator(1))
                .withEndAction(() -> {
                    animateHeading();
                });
    }

    /**
     * The logo and tag line fade in over 200 ms while the heading container scales up with an
     * overshoot over 400 ms; all three start together.
     */
    protected void animateHeading() {
        startBinding.startLogo.animate()
                .alpha(1)
                .setDuration(HEADING_AlPHA_ANIMATION_DURATION)
                .setInterpolator(new LinearInterpolator());
        startBinding.startTagLineText.animate()
                .alpha(1)
                .setDuration(HEADING_AlPHA_ANIMATION_DURATION)
                .setInterpolator(new LinearInterpolator());
        startBinding.startHeadingContainer.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(HEADING_SCALE_ANIMATION_DURATION)
                .setInterpolator(new OvershootInterpolator(2));
    }


    /**
     * Staggers the first appearance. Counters are set to hideDurationFrames - i (4, 3, 2) and
     * ticked once. On a first run, with every pin hidden, dataset 0 passes 4 and pops in at once,
     * dataset 1 on the next tick and dataset 2 on the tick after, 250 ms apart.
     */
    protected void initPinAnimations() {
        for (int i = 0; i < pinDataSets.length; i++) {
            PinDataset dataset = pinDataSets[i];
            dataset.stateFrameCtr = dataset.hideDurationFrames - i;
            dataset.onFrame();
        }
        arePinAnimationsStarted = true;
        schedulePinFrame();
    }

    protected void schedulePinFrame() {
        // getHandler() returns null once the view is detached, which ends the frame loop until the
        // next attach.
        if (getHandler() != null) {
            getHandler().postDelayed(pinFrame, pinAnimationFrameDelay);
        }
    }

    /**
     * Ticks every dataset and then reposts itself. The first time all datasets report shown, the
     * delay grows to 500 ms and the counters are re-staggered: each becomes the previous dataset's
     * new counter minus 2i, so 3 turns into 3, 1, -3 and the pins later hide on different ticks.
     */
    protected void newPinFrame() {
        ThreadUtil.postOnHandler(getHandler(), () -> {
            boolean allPinsShown = true;
            for (PinDataset dataset : pinDataSets) {
                allPinsShown &= dataset.onFrame();
            }
            if (allPinsShown && pinAnimationFrameDelay != PIN_FRAME_DURATION) {
                pinAnimationFrameDelay = PIN_FRAME_DURATION;
                int previousFrameCtr = pinDataSets[0].stateFrameCtr;
                for (int i = 0; i < pinDataSets.length; i++) {
                    pinDataSets[i].stateFrameCtr = previousFrameCtr - (i * 2);
                    previousFrameCtr = pinDataSets[i].stateFrameCtr;
                }
            }
            schedulePinFrame();
        });
    }

    /**
     * The pin animations start when the earth animation ends.
     */
    private Animator.AnimatorListener earthAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            initPinAnimations();
        }
    };
}
