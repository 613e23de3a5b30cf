/*
 * Hosts an input form that slides up from the bottom of the screen to sit above either the soft
 * keyboard or a custom input panel, and slides away again before the activity finishes.
 * Configuration comes from Dumbstruck.Input().activityArgs, and the form and optional panel are
 * inflated into an InputFormContainer root and placed only by setY. WindowSizeRunnable polls on
 * every animation frame while resumed, tracking the visible window frame (keyboard height) and the
 * root's window Y (pan offset), and calcResizeAdjustment turns those readings into show or hide
 * calls. Shared flags such as formViewShown, customInputShown and isLaidOutForKeyboard, plus
 * keyboardHeight, customInputHeight and panOffset, feed every position computation, and most state
 * changes are routed through mainHandler.
 */
package com.evdevo.dumbstruck;

import activity.DumbstruckActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import application.Dumbstruck;

import util.KeyboardUtil;
import util.ThreadUtil;
import util.ViewUtil;

import view.input.InputFormContainer;

import viewmodel.PageViewModel;

@SuppressWarnings({"Convert2MethodRef", "Anonymous2MethodRef", "FieldCanBeLocal", "FieldMayBeFinal"})
public class InputActivity extends DumbstruckActivity {
    // Data binding variable id the view model is bound to
    private static final int VIEW_MODEL_BINDING_VARIABLE = 3;

    private int formViewLayout;
    // Inflated once in onCreate and never replaced; the animation update listeners check it for
    // null before positioning, because setFormViewPosition dereferences it.
    View formView;
    // Zero means no custom input panel; onStart and setCustomInput both branch on this value.
    private int customInputLayout = 0;
    private View customInputFocus;
    // A freshly inflated panel that waits for its first layout pass before it replaces
    // customInputView in showCustomInput.
    View nextCustomInputView;
    private View customInputView;
    // The panel currently sliding out; customInputHideAnimationListener removes it from root when
    // the hide animation ends.
    private View hidingCustomInputView;
    private InputFormContainer root;
    private int backgroundColor = 0;
    private PageViewModel viewModel;
    // The panOffset in force when the form was last positioned, so the next call can correct the
    // form's current Y for any pan that happened in between.
    private int previousFormPosPanOffset;
    // Window Y of the root view, updated by WindowSizeRunnable and subtracted from every target Y
    // so the views stay put while the window is panned.
    private int panOffset;
    private int keyboardHeight;
    private int customInputHeight;
    private boolean isRunning;
    boolean formViewShown = false;
    private boolean customInputShown = false;
    private boolean nextCustomInputShown = false;
    // True from createCustomInput until the new panel's first layout; while it is set,
    // calcResizeAdjustment keeps the form shown even if the keyboard disappears.
    boolean isCreatingCustomInput = false;
    // True while the measured invisible window height says the soft keyboard occupies the bottom
    // of the screen.
    private boolean isLaidOutForKeyboard = false;
    private boolean isClosed = false;

    private ValueAnimator formViewShowAnimator;
    private ValueAnimator formViewHideAnimator;
    private ValueAnimator formViewCloseAnimator;

    private ValueAnimator customInputShowAnimator;
    private ValueAnimator customInputHideAnimator;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private WindowSizeRunnable windowSizeRunnable = new WindowSizeRunnable();
    private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Marks the visible frame as stale so the next run re-reads it, then runs once right
            // away so a keyboard change is handled in the same layout pass.
            windowSizeRunnable.isWindowRectDirty = true;
            windowSizeRunnable.run();
        }
    };

    private Rect windowVisibleFrame = new Rect();

    private ViewTreeObserver.OnGlobalLayoutListener formLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = formView;
            if (view != null) {
                // Removes itself so the keyboard request happens only on the first layout of the
                // form.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                KeyboardUtil.showKeyboard(view);
            }
        }
    };
    private ViewTreeObserver.OnGlobalLayoutListener customInputLayoutListener =
        new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The new panel has a real height only after layout, so revealing it waits until this
            // callback.
            ThreadUtil.postOnHandler(mainHandler, () -> {
                View customInputView = nextCustomInputView;
                if (customInputView != null) {
                    customInputView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Locked opening at 0 can only hold or raise the form, so a form that is
                    // already visible is not dropped down while the panel appears.
                    InputActivity.this.setFormViewPosition(0, true, true);
                    formView.setVisibility(View.VISIBLE);
                    formViewShown = true;
                    showCustomInput();
                }
                // Cleared even when the pending panel was discarded, so calcResizeAdjustment stops
                // treating a panel as on its way.
                isCreatingCustomInput = false;
            });
        }
    };

    @SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
    private ValueAnimator.AnimatorUpdateListener formViewShowAnimationUpdateListener =
        new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            View formView = InputActivity.this.formView;
            if(formView != null) {
                float value = (float) animation.getAnimatedValue();
                // The value runs from 0 (below the screen) to 1 (resting above the keyboard or
                // panel).
                setFormViewPosition(value, true);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener formViewHideAnimationUpdateListener =
        new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            View formView = InputActivity.this.formView;
            if(formView != null) {
                float value = (float) animation.getAnimatedValue();
                setFormViewPosition(value, false);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener customInputShowAnimationUpdateListener =
        new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            View formView = InputActivity.this.formView;
            if(formView != null) {
                float value = (float) animation.getAnimatedValue();
                // customInputView is read on each frame, so it must keep pointing at the panel
                // being shown until the animation ends.
                setCustomInputPosition(customInputView, value, true);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener customInputHideAnimationUpdateListener =
        new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            View formView = InputActivity.this.formView;
            if(formView != null) {
                float value = (float) animation.getAnimatedValue();
                // Moves the view captured in hidingCustomInputView, which can differ from
                // customInputView once a new panel has been promoted.
                setCustomInputPosition(hidingCustomInputView, value, false);
            }
        }
    };

    private Animator.AnimatorListener customInputHideAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears the panel state only if no other panel took over while this one was hiding; a
            // panel swapped out by showCustomInput leaves the new panel untouched.
            if(hidingCustomInputView == customInputView) {
                customInputHeight = 0;
                customInputShown = false;
                customInputView = null;
            }
            if(hidingCustomInputView != null) {
                root.removeView(hidingCustomInputView);
                hidingCustomInputView = null;
            }
        }
    };

    private Animator.AnimatorListener closeAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Finishing waits until the form has slid away.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself before checking the arguments, so Dumbstruck.Input() knows
        // about it even on the early finish path.
        Dumbstruck.Input().setCurrentInputActivity(this);
        if(!Dumbstruck.Input().activityArgs.isActive) {
            // Inactive arguments mean there is nothing to edit, and the activity ends without
            // building any views.
            finish();
        } else {
            viewModel = Dumbstruck.Input().activityArgs.viewModel;
            formViewLayout = Dumbstruck.Input().activityArgs.formLayout;
            customInputLayout = Dumbstruck.Input().activityArgs.customInputLayout;
            backgroundColor = Dumbstruck.Input().activityArgs.backgroundColor;

            root = new InputFormContainer(this);
            root.setOnClose(() -> close());
            root.setBackgroundColor(backgroundColor);
            // This listener feeds window-size changes into WindowSizeRunnable; without it the
            // keyboard would not be detected after the first frame.
            root.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
            // The form is built and added before setContentView so that it is part of the first
            // layout.
            createFormView();
            setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            initAnimators();
            // Disables clipping on every ancestor so the form and panel are still drawn while setY
            // places them partly outside a parent's bounds during a slide.
            for (ViewGroup vp : ViewUtil.getParentViewGroups(root)) {
                vp.setClipChildren(false);
            }
        }
    }

    // Show animators run 0 to 1 and hide animators 1 to 0, all linear, with durations in
    // milliseconds from the constants at the end of the class.
    private void initAnimators() {
        formViewShowAnimator = new ValueAnimator();
        formViewShowAnimator.setDuration(FORM_VIEW_SHOW_ANIMATION_DURATION);
        formViewShowAnimator.setInterpolator(new LinearInterpolator());
        formViewShowAnimator.setFloatValues(0, 1);
        formViewShowAnimator.addUpdateListener(formViewShowAnimationUpdateListener);

        formViewHideAnimator = new ValueAnimator();
        formViewHideAnimator.setDuration(FORM_VIEW_HIDE_ANIMATION_DURATION);
        formViewHideAnimator.setInterpolator(new LinearInterpolator());
        formViewHideAnimator.setFloatValues(1, 0);
        formViewHideAnimator.addUpdateListener(formViewHideAnimationUpdateListener);

        formViewCloseAnimator = new ValueAnimator();
        formViewCloseAnimator.setDuration(CLOSE_ANIMATION_DURATION);
        formViewCloseAnimator.setInterpolator(new LinearInterpolator());
        formViewCloseAnimator.setFloatValues(1, 0);
        // The close animator reuses the hide update listener, so it moves the form just as a hide
        // would, and it finishes the activity when it ends.
        formViewCloseAnimator.addUpdateListener(formViewHideAnimationUpdateListener);
        formViewCloseAnimator.addListener(closeAnimationListener);

        customInputShowAnimator = new ValueAnimator();
        customInputShowAnimator.setDuration(CUSTOM_INPUT_SHOW_ANIMATION_DURATION);
        customInputShowAnimator.setInterpolator(new LinearInterpolator());
        customInputShowAnimator.setFloatValues(0, 1);
        customInputShowAnimator.addUpdateListener(customInputShowAnimationUpdateListener);

        customInputHideAnimator = new ValueAnimator();
        customInputHideAnimator.setDuration(CUSTOM_INPUT_HIDE_ANIMATION_DURATION);
        customInputHideAnimator.setInterpolator(new LinearInterpolator());
        customInputHideAnimator.setFloatValues(1, 0);
        customInputHideAnimator.addUpdateListener(customInputHideAnimationUpdateListener);
        customInputHideAnimator.addListener(customInputHideAnimationListener);
    }

    private void calcResizeAdjustment() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Height of the window hidden below the visible frame; for example, a root bottom of
            // 2000 and a visible bottom of 1200 give 800.
            int mainInvisibleHeight = root.getRootView().getBottom() - windowVisibleFrame.bottom;
            int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();

            // A hidden height no larger than the content view's top is not treated as a keyboard
            // (the keyboard is seen as hidden).
            if (mainInvisibleHeight <= contentViewTop) {
                isLaidOutForKeyboard = false;
                // With the keyboard gone, the form stays up only if a custom panel is shown or on
                // its way; it is then snapped to rest above that panel.
                if(customInputShown || isCreatingCustomInput) {
                    if(formViewShown) {
                        setFormViewPosition(1, false);
                    }
                } else {
                    hideFormView();
                }
            } else {
                // The keyboard takes the place of any custom panel, and the form rests on top of
                // it.
                keyboardHeight = mainInvisibleHeight;
                isLaidOutForKeyboard = true;
                hideCustomInput();
                showFormView();
            }
        });
    }

    private void showFormView() {
        View formView = this.formView;
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // The form is captured when the call is made, and the flags are read when the posted
            // task runs.
            if(formView != null && !formViewShown) {
                setFormViewPosition(0, true);
                // Visibility is switched on the next animation frame, after the form has been
                // moved off screen at 0, so it never shows at its old position.
                formView.postOnAnimation(() -> formView.setVisibility(View.VISIBLE));
                formViewShowAnimator.start();
                formViewShown = true;
            } else if(formViewShown) {
                // Already shown: the form is snapped to rest at the current keyboard or panel
                // height.
                setFormViewPosition(1, true);
            }
        });
    }

    private void hideFormView() {
        View formView = this.formView;
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if(formView != null && formViewShown) {
                setFormViewPosition(1, false);
                formViewHideAnimator.start();
                formViewShown = false;
            } else if(formViewCloseAnimator.isRunning()){
                // The form is already hidden but closing: it is repositioned using the close
                // animator's current value.
                formViewShowAnimationUpdateListener.onAnimationUpdate(formViewCloseAnimator);
            }
        });
    }

    public void close() {
        View formView = this.formView;
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // isClosed makes repeat calls, such as onPause after a back press, notify
            // Dumbstruck.Input() and start the close only once.
            if(!isClosed) {
                isClosed = true;
                Dumbstruck.Input().inputActivityClosed(InputActivity.this);
                if(formView != null && formViewShown) {
                    formViewShown = false;
                    formViewCloseAnimator.start();
                    hideCustomInput();
                    // The keyboard is hidden a little after the slide starts (CLOSE_KEYBOARD_DELAY
                    // ms) rather than at the same moment.
                    mainHandler.postDelayed(() -> KeyboardUtil.hideKeyboard(formView), CLOSE_KEYBOARD_DELAY);
                } else {
                    // Nothing is on screen to animate, so the activity ends at once.
                    finish();
                }
            }
        });
    }

    private void createFormView() {
        // With a view model the layout is inflated through data binding and the model is bound;
        // otherwise it is inflated plainly.
        if(viewModel != null) {
            ViewDataBinding form = DataBindingUtil.inflate(
                LayoutInflater.from(InputActivity.this),
                formViewLayout,
                root,
                false
            );
            form.setVariable(VIEW_MODEL_BINDING_VARIABLE, viewModel);
            formView = form.getRoot();
        } else {
            formView = LayoutInflater.from(InputActivity.this).inflate(
                formViewLayout,
                root,
                false
            );
        }
        // Hidden until showFormView or the custom panel path first places it with setY.
        formView.setVisibility(View.INVISIBLE);
        // Inflating with root as parent but not attaching gives layout params from root; the cast
        // expects them to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) formView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        root.addView(formView, lp);
    }

    private void createCustomInput() {
        // Set before inflating, so calcResizeAdjustment keeps the form up while the new panel
        // waits for layout.
        isCreatingCustomInput = true;
        if(viewModel != null) {
            ViewDataBinding custom = DataBindingUtil.inflate(
                LayoutInflater.from(InputActivity.this),
                customInputLayout,
                root,
                false
            );

            custom.setVariable(VIEW_MODEL_BINDING_VARIABLE, viewModel);
            nextCustomInputView = custom.getRoot();
        } else {
            nextCustomInputView = LayoutInflater.from(InputActivity.this).inflate(
                customInputLayout,
                root,
                false
            );
        }
        nextCustomInputView.setVisibility(View.INVISIBLE);
        // The panel is revealed by customInputLayoutListener once it has been measured, not here.
        nextCustomInputView.getViewTreeObserver().addOnGlobalLayoutListener(customInputLayoutListener);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) nextCustomInputView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        // The new panel starts unshown, so showCustomInput will slide it in.
        nextCustomInputShown = false;
        root.addView(nextCustomInputView, lp);
    }

    final void showCustomInput() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // A pending panel takes priority over the current one; the shown flag is read from
            // whichever view was chosen.
            boolean usingNextInputView = nextCustomInputView != null;
            View inputView = usingNextInputView ? nextCustomInputView : customInputView;
            boolean inputViewShown = usingNextInputView ? nextCustomInputShown : customInputShown;

            // A custom panel replaces the soft keyboard, so the keyboard is dismissed and focus
            // moves to customInputFocus if one was given.
            KeyboardUtil.hideKeyboard(formView);

            if (customInputFocus != null) {
                customInputFocus.requestFocus();
            }
            if (inputView != null && !inputViewShown) {
                if(usingNextInputView) {
                    // The old panel slides out while the new one is promoted to customInputView.
                    hideCustomInput();
                    nextCustomInputShown = true;
                    // If the old panel was still sliding in, its animation is ended and it is
                    // snapped fully up before it is replaced, because the shared animator is
                    // restarted for the new panel.
                    if(customInputShowAnimator.isRunning() && customInputView != null) {
                        customInputShowAnimator.end();
                        setCustomInputPosition(customInputView, 1, true);
                    }
                    customInputView = nextCustomInputView;
                    nextCustomInputView = null;
                }
                setCustomInputPosition(inputView, 0, true);
                inputView.setVisibility(View.VISIBLE);
                customInputShowAnimator.start();
                customInputShown = true;
            } else if (customInputShown) {
                // Already shown: re-snap the panel (and, through it, the form) to its rest
                // position.
                setCustomInputPosition(inputView, 1, true);
            }
        });
    }

    private void hideCustomInput() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            View inputView = customInputView;
            // Only a panel that is actually shown is animated out; otherwise the recorded panel
            // height is simply reset.
            if (inputView != null && customInputShown) {
                View alreadyHidingView = hidingCustomInputView;
                if(alreadyHidingView != null) {
                    // Only one panel hides at a time, so an older hide still running is stopped
                    // and its view removed.
                    customInputHideAnimator.cancel();
                    root.removeView(alreadyHidingView);
                }
                hidingCustomInputView = inputView;
                setCustomInputPosition(hidingCustomInputView, 1, false);
                customInputHideAnimator.start();
                customInputShown = false;
                // When no other panel is coming and the keyboard is not already up, the keyboard
                // returns so the user can keep typing in the form.
                if (nextCustomInputView == null && formViewShown && !isLaidOutForKeyboard) {
                    KeyboardUtil.showKeyboard(formView);
                }
            } else {
                customInputHeight = 0;
                customInputShown = false;
            }
        });
    }

    public int getFormViewLayout() {
        return formViewLayout;
    }

    public PageViewModel getViewModel() {
        return viewModel;
    }

    public void setCustomInput(int layout) {
        setCustomInput(layout, null);
    }

    public void setCustomInput(int customInputLayout, View customInputFocus) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Asking again for the panel already shown or being built does nothing.
            if((customInputShown || isCreatingCustomInput) && this.customInputLayout == customInputLayout) {
                return;
            }
            this.customInputLayout = customInputLayout;
            this.customInputFocus = customInputFocus;
            if (root != null) {
                // A non-zero layout builds a new panel; zero removes the panel and brings the
                // keyboard back.
                if (customInputLayout != 0) {
                    // Only one custom input is built at a time: one still being built is discarded.
                    if (isCreatingCustomInput && nextCustomInputView != null) {
                        nextCustomInputView.getViewTreeObserver().removeOnGlobalLayoutListener(customInputLayoutListener);
                        root.removeView(nextCustomInputView);
                    }
                    createCustomInput();
                } else {
                    if (customInputShown) {
                        hideCustomInput();
                    } else {
                        nextCustomInputView = null;
                        showKeyboard();
                    }
                }
            }
        });
    }

    public int getCustomInputLayout() {
        return customInputLayout;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    // The color is applied to root only when it changes and root exists.
    public void setBackgroundColor(int backgroundColor) {
        if(this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            if (root != null) {
                root.setBackgroundColor(backgroundColor);
            }
        }
    }

    public void showKeyboard() {
        // The keyboard is requested only once the form is visible and the keyboard is not already
        // laid out.
        if(formViewShown && !isLaidOutForKeyboard) {
            KeyboardUtil.showKeyboard(formView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a custom panel the form waits for the panel; otherwise the window asks for the
        // keyboard to be visible and pans to keep focus in view.
        if(customInputLayout != 0) {
            createCustomInput();
        } else {
            getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isRunning keeps WindowSizeRunnable reposting itself each frame; onPause clears it, which
        // stops the loop.
        isRunning = true;
        getWindow().getDecorView().postOnAnimation(windowSizeRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        // Leaving the activity always closes it; there is no resuming a half-open form.
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void setFormViewPosition(float perc, boolean opening) {
        setFormViewPosition(perc, opening, false);
    }

    // Places the form between off-screen (0) and resting (1). With a root of 2000, a form of 300,
    // a keyboard of 800 and no pan: rest Y is 900, start Y is 2000, and 0.5 gives 1450. When
    // locked, an opening move never pushes the form down and a closing move never lifts it.
    final void setFormViewPosition(float perc, boolean opening, boolean locked) {
        // With the keyboard up, the larger of the keyboard and panel heights is used; otherwise
        // only the panel height counts (zero when there is none).
        int currentKeyboardHeight = Math.max(isLaidOutForKeyboard ? keyboardHeight : customInputHeight, customInputHeight);
        float formShowYPos = root.getHeight() - formView.getHeight() - currentKeyboardHeight - panOffset;
        float formPreShowYPos = root.getHeight() - 0 - panOffset;
        float showDiff = (formShowYPos - formPreShowYPos);
        // The form's current Y, corrected for any pan change since it was last placed.
        float lastFormYPos = formView.getY() + previousFormPosPanOffset - panOffset;
        float formYPos = formPreShowYPos + (perc * showDiff);
        if(locked) {
            if (opening && formYPos > lastFormYPos || (!opening && formYPos < lastFormYPos)) {
                formYPos = lastFormYPos;
            }
        }
        formView.setY(formYPos);
        previousFormPosPanOffset = panOffset;
    }

    // Slides a panel from below the form's height off screen to resting at the bottom. With a root
    // of 2000, a panel of 600 and a form of 300: rest is 1400, start is 2300, and 0.5 gives 1850.
    private void setCustomInputPosition(View customInput, float perc, boolean opening) {
        if(customInput != null) {
            float customInputShowYPos = root.getHeight() - customInput.getHeight() - panOffset;
            float customInputPreShowYPos = root.getHeight() + formView.getHeight() - panOffset;
            float customInputShowDiff = (customInputShowYPos - customInputPreShowYPos);
            customInput.setY(customInputPreShowYPos + (perc * customInputShowDiff));
            // Only the current panel drives the form; in the example, customInputHeight becomes
            // 150, so the form is placed directly on top of the panel.
            if(customInput == this.customInputView) {
                customInputHeight = Math.round(root.getHeight() - customInput.getY());
                // The form is locked while opening until 90% of the way, so it can rise with the
                // panel but not dip below where it already is.
                setFormViewPosition(1, opening, opening && perc < 0.9f);
            }
        }
    }

    @SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
    private class WindowSizeRunnable
        implements Runnable {

        private int previousRootY;
        private int rootY;
        private Rect visibleWindowRect = new Rect();
        private Rect previousWindowRect = new Rect();
        private int[] rootLocation = new int[2];
        private boolean isWindowRectDirty = true;

        @Override
        public void run() {
            // The visible frame is re-read only after a layout has marked it stale, and
            // calcResizeAdjustment runs only when it actually changed.
            if(isWindowRectDirty) {
                getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(visibleWindowRect);
                if (!visibleWindowRect.equals(previousWindowRect)) {
                    windowVisibleFrame.set(visibleWindowRect);
                    calcResizeAdjustment();
                }
                previousWindowRect.set(visibleWindowRect);
                isWindowRectDirty = false;
            }
            getWindow().getDecorView().getRootView().getLocationInWindow(rootLocation);
            rootY = rootLocation[1];

            // A changed root Y means the window was panned; diff is how far content moved,
            // positive when it moved up.
            if(rootY != previousRootY) {
                panOffset = rootY;

                float diff = (float) previousRootY - (float) rootY;
                if(customInputView != null) {
                    // The panel is shifted by the same diff and its visible height recomputed,
                    // then the form is re-seated on top of it.
                    customInputView.setY(customInputView.getY() + diff);
                    customInputHeight = Math.round(root.getHeight() - customInputView.getY());
                    setFormViewPosition(1, diff < 0);
                } else {
                    float percent = 1f;
                    boolean showing = false;
                    // Without a panel, the form is re-placed at the progress of whichever form
                    // animator is running, or at rest (1) when none is.
                    if(formViewShowAnimator.isRunning()) {
                        showing = true;
                        percent = (float) formViewShowAnimator.getAnimatedValue();
                    } else if(formViewHideAnimator.isRunning()) {
                        percent = (float) formViewHideAnimator.getAnimatedValue();
                    } else if(formViewCloseAnimator.isRunning()) {
                        percent = (float) formViewCloseAnimator.getAnimatedValue();
                    }
                    setFormViewPosition(percent, showing);
                }
            }
            previousRootY = rootY;
            if(isRunning) {
                // Posted again on the next frame, but only while resumed.
                getWindow().getDecorView().postOnAnimation(this);
            }
        }
    }

    // Animation durations and the keyboard-hide delay, in milliseconds.
    private static final int FORM_VIEW_SHOW_ANIMATION_DURATION = 250;
    private static final int FORM_VIEW_HIDE_ANIMATION_DURATION = 100;
    private static final int CUSTOM_INPUT_SHOW_ANIMATION_DURATION = 200;
    private static final int CUSTOM_INPUT_HIDE_ANIMATION_DURATION = 200;
    private static final int CLOSE_ANIMATION_DURATION = 200;
    private static final int CLOSE_KEYBOARD_DELAY = 100;
}
