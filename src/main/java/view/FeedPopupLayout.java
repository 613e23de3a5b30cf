/*
 * Hosts a popup whose action buttons and info panels slide in and out, and which can take in an
 * outside view and place it at a given screen rectangle. Setting showIcons or showInfo to a new
 * value starts the matching animation, and the style attributes go through the same setters during
 * construction. loan runs inside Async.wrap, posts the view move to the handler, then reads the
 * result of a completion source that the global-layout listener completes after the view has been
 * laid out. The globalLayoutCompletion field is shared by these two sides.
 */
package view;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.OvershootInterpolator;

import com.evdevo.dumbstruck.R;

import threading.Async;
import threading.Task;
import threading.TaskCompletionSource;

public class FeedPopupLayout extends PopupRelativeLayout implements ViewBorrower<View> {

    // 0 marks a gap between button groups that adds an extra delay
    private static final int[] ICON_ORDERED_IDS = new int[]{
            R.id.likeButton,
            R.id.reactButton,
            R.id.shareButton,
            R.id.moreButton,
            0,
            R.id.infoButton,
            R.id.gridButton
    };

    private static final int BUTTON_ANIMATION_DURATION = 300;
    private static final int INFO_ANIMATION_DURATION = 450;
    private static final int ID_EXTRA_DELAY = 0;
    private static final int BUTTON_ANIMATION_INCREMENTAL_DELAY = 30;

    private boolean showIcons;
    private boolean showInfo;

    /**
     * Written by loan under the lock on this layout and read by the layout listener; volatile so
     * the listener sees the current source.
     */
    private volatile TaskCompletionSource<Boolean> globalLayoutCompletion;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The hasResult check stops a second layout pass from setting a result on a source
            // that already has one.
            if (globalLayoutCompletion != null && !globalLayoutCompletion.getTask().hasResult()) {
                globalLayoutCompletion.setResult(true);
            }
        }
    };

    public FeedPopupLayout(Context context) {
        super(context);
    }

    public FeedPopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedPopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FeedPopupLayout);
        try {
            // The current field values (false) are the defaults, so only an attribute set to true
            // changes state and starts an animation.
            setShowIcons(a.getBoolean(R.styleable.FeedPopupLayout_showIcons, this.showIcons));
            setShowInfo(a.getBoolean(R.styleable.FeedPopupLayout_showInfo, this.showInfo));
        } finally {
            a.recycle();
        }
    }

    @Override
    public Task<Void> loan(View v, Rect screenLoc) {
        return Async.wrap(() -> {
            if (v != null) {
                final TaskCompletionSource<Boolean> currentCompletion = new TaskCompletionSource<>();
                synchronized (FeedPopupLayout.this) {
                    // The previous source's result is read before the new one replaces it, so the
                    // shared field holds one source at a time.
                    final TaskCompletionSource<Boolean> previousGlobalLayoutCompletion = globalLayoutCompletion;
                    if (previousGlobalLayoutCompletion != null) {
                        previousGlobalLayoutCompletion.getResult();
                    }
                    globalLayoutCompletion = currentCompletion;
                }
                int[] loc = new int[2];
                // The screen location is taken before the post so the view can be placed relative
                // to this layout.
                this.getLocationOnScreen(loc);
                getHandler().post(() -> {
                    // The listener is added before the view is attached so the layout pass caused
                    // by addView completes the source.
                    v.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    if (v.getParent() != null) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    FeedPopupLayout.this.addView(v, screenLoc.width(), screenLoc.height());
                    // Converts screen coordinates to local ones, e.g. screenLoc.left 300 with this
                    // layout at x 100 gives setX(200).
                    v.setX(screenLoc.left - loc[0]);
                    v.setY(screenLoc.top - loc[1]);
                });
                // Reading the result here pairs with the listener setting it once the moved view
                // is laid out.
                currentCompletion.getResult();
                v.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                synchronized (FeedPopupLayout.this) {
                    // The field is cleared only if no later loan has replaced it.
                    if (globalLayoutCompletion == currentCompletion) {
                        globalLayoutCompletion = null;
                    }
                }
            }

            return null;
        });
    }

    protected void animateButtons() {
        int currentDelay = 0;
        View closeBtn = findViewById(R.id.closePopupButton);
        if (closeBtn != null) {
            // Hiding moves the close button up by its own bottom, so it sits fully above the
            // layout's top edge.
            final float destTranslationY = showIcons ? 0 : -closeBtn.getBottom();
            if (closeBtn.getTranslationY() != destTranslationY) {
                TimeInterpolator interpolator = showIcons ? new OvershootInterpolator(1) : new AnticipateInterpolator(1);
                closeBtn.animate().translationY(destTranslationY).setDuration(BUTTON_ANIMATION_DURATION).setInterpolator(interpolator);
            }
        }
        // Each icon that actually moves adds 30 ms to the start delay of the next one, and a 0
        // entry adds 30 ms more. With every icon moving, the delays are 0, 30, 60, 90, then 150
        // and 180 after the gap.
        for (int id : ICON_ORDERED_IDS) {
            if (id == 0) {
                currentDelay += BUTTON_ANIMATION_INCREMENTAL_DELAY;
            } else {
                View icon = findViewById(id);
                if (icon != null) {
                    // Hiding pushes the icon down to the layout's bottom edge, e.g. height 1000
                    // and top 800 give a translation of 200.
                    final float destTranslationY = showIcons ? 0 : getHeight() - icon.getTop();
                    if (icon.getTranslationY() != destTranslationY) {
                        BaseInterpolator interpolator = showIcons ? new OvershootInterpolator(0.5f) : new AnticipateInterpolator(0.5f);
                        icon.animate().translationY(destTranslationY).setDuration(BUTTON_ANIMATION_DURATION).setInterpolator(interpolator).setStartDelay(currentDelay);
                        currentDelay += BUTTON_ANIMATION_INCREMENTAL_DELAY;
                    }
                }
            }
        }
    }

    protected void animateInfo() {
        View elicitorInfoContainer = findViewById(R.id.elicitorInfoContainer);
        View reactorInfoContainer = findViewById(R.id.reactorInfoContainer);
        View elicitationInfoContainer = findViewById(R.id.elicitationInfoContainer);
        if (showInfo) {
            if (elicitorInfoContainer != null) {
                // A hidden panel is first moved off-screen and then made visible, so it slides in
                // from there instead of appearing in place.
                if (elicitorInfoContainer.getVisibility() != View.VISIBLE) {
                    // setX changes translationX, so a panel at left 0 with width 1080 gets
                    // translationX 1080, and animating translationX to 0 brings it back to its
                    // layout position.
                    elicitorInfoContainer.setX(getWidth());
                    elicitorInfoContainer.setVisibility(View.VISIBLE);
                }
                if (elicitorInfoContainer.getTranslationX() != 0) {
                    elicitorInfoContainer.animate().translationX(0).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new OvershootInterpolator(1));
                }
            }
            if (reactorInfoContainer != null) {
                if (reactorInfoContainer.getVisibility() != View.VISIBLE) {
                    reactorInfoContainer.setX(-reactorInfoContainer.getWidth());
                    reactorInfoContainer.setVisibility(View.VISIBLE);
                }
                if (reactorInfoContainer.getTranslationX() != 0) {
                    reactorInfoContainer.animate().translationX(0).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new OvershootInterpolator(1));
                }
            }
            if (elicitationInfoContainer != null) {
                if (elicitationInfoContainer.getVisibility() != View.VISIBLE) {
                    elicitationInfoContainer.setY(getHeight());
                    elicitationInfoContainer.setVisibility(View.VISIBLE);
                }
                if (elicitationInfoContainer.getTranslationY() != 0) {
                    elicitationInfoContainer.animate().translationY(0).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new OvershootInterpolator(1));
                }
            }
        } else {
            // Hiding animates the absolute x or y to just past the matching edge and leaves the
            // panel visible.
            if (elicitorInfoContainer != null) {
                final float destX = getWidth();
                if (elicitorInfoContainer.getX() != destX) {
                    elicitorInfoContainer.animate().x(destX).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new AnticipateInterpolator(1));
                }
            }
            if (reactorInfoContainer != null) {
                final float destX = -reactorInfoContainer.getWidth();
                if (reactorInfoContainer.getX() != destX) {
                    reactorInfoContainer.animate().x(destX).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new AnticipateInterpolator(1));
                }
            }
            if (elicitationInfoContainer != null) {
                final float destY = getHeight();
                if (elicitationInfoContainer.getY() != destY) {
                    elicitationInfoContainer.animate().y(destY).setDuration(INFO_ANIMATION_DURATION).setInterpolator(new AnticipateInterpolator(1));
                }
            }
        }
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    public void setShowIcons(boolean showIcons) {
        // Animations start only on an actual change, so repeating the same value does nothing.
        if (this.showIcons != showIcons) {
            this.showIcons = showIcons;
            animateButtons();
        }
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        if (this.showInfo != showInfo) {
            this.showInfo = showInfo;
            animateInfo();
        }
    }
}
