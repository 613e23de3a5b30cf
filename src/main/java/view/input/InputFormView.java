/*
 * Shows a multi-page input form: an inflated frame (heading, footer, back, next and submit
 * buttons, title switcher) covers page children that sit side by side one view width apart,
 * shifted together by pageOffset. setPage stores nextPage, and changePage animates pageOffset
 * through offsetPages while it animates the buttons. When that animation ends, the new page is
 * committed and its validated inputs and text fields are collected again. Page validity sets the
 * confirm button's look through setButtonProperties, which is held back while page or button
 * animations run. A submission function keyed by page view id drives the submit overlay.
 */
package view.input;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.InputActivity;
import com.evdevo.dumbstruck.R;

import drawable.InputFormBackgroundDrawable;

import event.Event;
import event.EventHandler;

import java.util.ArrayList;
import java.util.Collections;

import lambda.InlineComparator;

import org.apache.commons.lang3.ObjectUtils;

import util.AlertDialogUtil;
import util.DisplayUtil;
import util.MathUtils;
import util.SpannableStringUtil;
import util.ThreadUtil;
import util.ViewUtil;

import view.TouchConsumerFrameLayout;

public class InputFormView extends ViewGroup implements InputFormChild {
    //CONSTANT
    protected static final int BUTTON_ANIMATION_DURATION = 250;

    /**
     * ANDed with the form background color to give the submission overlay's color. It keeps the
     * RGB bits and clips alpha to at most 0xe5, so opaque white 0xffffffff becomes 0xe5ffffff. The
     * long literal cast to int keeps the same bit pattern.
     */
    protected static final int SUBMISSION_BACKGROUND_COLOR_MASK = (int) 0xe5ffffffL;
    /**
     * Milliseconds for the submission overlay content's fade-in and the overlay's fade-out.
     */
    protected static final int SUBMISSION_LAYOUT_SHOW_DURATION = 250;
    protected static final int SUBMISSION_LAYOUT_DISMISS_DURATION = 250;

    /**
     * Milliseconds per page crossed. changePage multiplies it by the page distance, so going from
     * page 0 to page 3 takes 450 ms.
     */
    protected static final int PAGE_CHANGE_DURATION = 150;


    //PROPERTY
    private int frameLayout = R.layout.layout_input_form_frame;
    private int formBackgroundColor = Color.WHITE;
    /**
     * Defaults to 30 dp converted to pixels. The corner radius attribute can replace it in the
     * constructor.
     */
    private float cornerRadius = DisplayUtil.dpToPx(30);

    /**
     * Index of the shown page, counted over children that are neither frames nor GONE. It comes
     * from the initial page attribute, from setPage during a layout pass, or from the end of a
     * page change. onLayout clamps it into the range of existing pages.
     */
    private int page = 0;

    /**
     * Submission functions keyed by page view id. Null means no page submits.
     */
    private SparseArray<SubmissionFunction> submissionFunctions;

    /**
     * Scratch rectangle reused by onLayout, so no object is created per layout pass.
     */
    private Rect tmpRect = new Rect();

    /**
     * Hit rectangle of the heading in its parent's coordinates, refreshed on every layout and
     * returned by getClosePanRect.
     */
    private RectF closePanRect = new RectF();
    /**
     * Hit rectangle of the pull view, refreshed on every layout and returned by getCloseTapRect.
     */
    private RectF closeTapRect = new RectF();

    /**
     * Triggered by updatePageId only when the committed page's id differs from the last one.
     * pageIdChangedEvent below is the same object, exposed for subscribers such as
     * setPageIdToSource.
     */
    protected EventHandler<InputFormView, Integer> pageIdChangedEventHandler = new EventHandler<>();
    public Event<InputFormView, Integer> pageIdChangedEvent = pageIdChangedEventHandler;

    /**
     * Non-GONE ValidatedInput views of the current page, each carrying this form's validation
     * listener. findPageValidatedInputs rebuilds the list and checkPageValidated scans it, both
     * while holding the list's lock.
     */
    protected final ArrayList<ValidatedInput> pageValidatedInputs = new ArrayList<>();
    /**
     * Non-GONE TextViews of the current page, sorted top to bottom and then left to right.
     * onEditorAction moves focus along this order.
     */
    protected final ArrayList<TextView> pageTextViews = new ArrayList<>();


    //FIELD
    protected View frame;
    /**
     * These parts of the frame are found by id in inflateFrame. Each is null when the frame layout
     * lacks that id, and the code that uses them checks for null first.
     */
    protected View heading;
    protected View footer;
    protected View nextButton;
    protected View backButton;
    protected View submitButton;
    /**
     * Text the submit button has in the frame layout. It is used for any page whose LayoutParams
     * give no submitButtonText.
     */
    private CharSequence defaultSubmitButtonText;
    protected View pullView;
    protected TextSwitcher titleSwitcher;

    /**
     * Draws the rounded form background in formBackgroundColor and cornerRadius around an optional
     * inner drawable. The constructor installs it as this view's real background.
     */
    private InputFormBackgroundDrawable formBackgroundDrawable;

    /**
     * Overlay that covers the form while a submission runs. It is non-null only from
     * showSubmissionLayout until dismissSubmissionLayout. While it exists, onLayout gives it the
     * full size and skips the page refresh.
     */
    protected TouchConsumerFrameLayout submissionFrame;
    /**
     * Kept so setFormBackgroundColor and setCornerRadius can update the overlay while it is shown.
     */
    private InputFormBackgroundDrawable submissionBackgroundDrawable;

    /**
     * Number of page children counted in the last onMeasure: children that are neither frames nor
     * GONE.
     */
    protected int pageCount;
    /**
     * Id of the last committed page view. updatePageId compares against it so the event fires only
     * on a change.
     */
    protected int pageId;
    /**
     * Horizontal shift of the page row in pixels. At rest it is -(page × width), for example -2160
     * for page 2 at 1080 px wide. During an animation offsetPages moves it step by step.
     */
    protected int pageOffset;
    /**
     * Page requested by setPage. It equals page when no change is pending.
     */
    protected int nextPage;

    /**
     * Child shown as the current page. onMeasure picks it when it is null, onLayout picks it again
     * when it clamps page, and the end of a page change replaces it with nextPageView.
     */
    protected View pageView;
    /**
     * Target child of the running page change. changePage sets it before the animator starts, so
     * the update listener can read its left edge.
     */
    protected View nextPageView;

    /**
     * True when every entry of pageValidatedInputs reports validated, and also when the list is
     * empty.
     */
    protected boolean isPageValidated;

    /**
     * True from the start of a page animation until its finish handler runs. While set, it blocks
     * back, next and submit actions, button resets and the input refresh in onLayout.
     */
    protected boolean isChangingPage;
    /**
     * Set when a page change is requested mid-animation. The finish handler then runs changePage
     * again instead of committing the interrupted target.
     */
    protected boolean isPageChangeDeferred;
    /**
     * Created on the first page change and reused afterwards. Its listeners are added only once.
     */
    protected ValueAnimator pageOffsetAnimator;

    /**
     * Button animations started by the last changePage that have not finished yet. Final button
     * state is applied only when this count drops to zero.
     */
    protected int numButtonAnimationsRunning;


    //DELEGATES
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Scratch location arrays written by the comparator in findPageInputs, reused on every
     * comparison.
     */
    private int[] inputLocFirst = new int[2];
    private int[] inputLocSecond = new int[2];

    /**
     * Turns the animator's integer track into incremental moves. The new value minus
     * nextPageView's current left gives the step, so a value of 540 with left at 720 moves every
     * page by -180.
     */
    private ValueAnimator.AnimatorUpdateListener pageOffsetAnimationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int v = (int) animation.getAnimatedValue();

            // nextPageView is non-null here, because changePage returns before starting the
            // animator when no target view exists.
            int diff = v - nextPageView.getLeft();
            if(diff != 0) {
                offsetPages(diff);
            }
        }
    };

    /**
     * Both the end and the cancel of the page animation go to the same finish handler. That
     * handler commits the change or restarts a deferred one.
     */
    private Animator.AnimatorListener pageOffsetAnimationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            onPageOffsetAnimationFinished(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // onAnimationEnd also follows a cancel; the finish handler runs its work only once.
            onPageOffsetAnimationFinished(false);
        }
    };

    private OnClickListener onClickBack;
    private OnClickListener onClickNext;
    private OnClickListener onClickSubmit;
    private Runnable onAlertValidation;


    //METHOD
    public InputFormView(Context context) {
        this(context, null);
    }

    public InputFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Wraps any background already set during super's constructor. Because this happens before
        // the attribute loop, setCornerRadius and setFormBackgroundColor called from that loop
        // find formBackgroundDrawable in place.
        formBackgroundDrawable = new InputFormBackgroundDrawable(formBackgroundColor, cornerRadius, getBackground());
        // Calls super directly, because this class's override would store the drawable inside
        // formBackgroundDrawable instead of installing it.
        super.setBackground(formBackgroundDrawable);

        final TypedValue tmpVal = new TypedValue();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputFormView, defStyle, 0);

        // Only attributes present in the XML or style are visited, so any absent one keeps its
        // field default.
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);

            a.getValue(attr, tmpVal);

            switch (attr) {
                case 0: //corner radius
                    setCornerRadius(a.getDimension(attr, cornerRadius));
                    break;
                case 1: //frame layout
                    setFrameLayout(a.getResourceId(attr, frameLayout));
                    break;
                case 2: //background color
                    setFormBackgroundColor(a.getColor(attr, formBackgroundColor));
                    break;
                case 3: //initial page
                    page = a.getInteger(attr, page);
                    // nextPage follows the initial page, so a later setPage to the same index is
                    // seen as already requested.
                    nextPage = page;
                    break;
            }
        }
        // Returns the TypedArray to the framework's pool. The array must not be read after this.
        a.recycle();

        // Inflated after the attribute loop, so a frame layout id read in case 1 is the one used.
        inflateFrame(context);
    }


    //STATIC
    @BindingAdapter("pageIdToSource")
    public static void setPageIdToSource(InputFormView view, PropertyToSource<Integer> pageProperty) {
        // Pushes each committed page id back to the bound source, so a data-binding property
        // tracks the current page by view id.
        view.pageIdChangedEvent.addInstance(view, (sender, pageId) -> {
            pageProperty.fromTarget(pageId);
        });
    }


    //METHOD
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Frames are added without touching the submit button text. Every child reaches
        // super.addView below.
        if(child == frame || child == submissionFrame) {
            //frames do not affect the submit button text
        }
        else if((page <= 0 && index <= 0 && getChildCount() <= 1) || (page > 0 && index == page)) {
            LayoutParams ifParams = null;
            if(params instanceof LayoutParams) {
                ifParams = (LayoutParams) params;
            }

            CharSequence text = ifParams != null && ifParams.submitButtonText != null ? ifParams.submitButtonText : defaultSubmitButtonText;
            if(submitButton instanceof TextView) {
                ((TextView) submitButton).setText(text);
            }
        }

        super.addView(child, index, params);
    }

    protected void inflateFrame(Context context) {
        // Inflated without attaching, so it can be added below with frame layout params that mark
        // it as an overlay rather than a page.
        frame = LayoutInflater.from(context).inflate(frameLayout, this, false);
        // The fixed id lets getPageView and offsetPages skip the frame by id.
        frame.setId(R.id.inputFormFrame);
        addView(frame, generateFrameLayoutParams(frame.getLayoutParams()));

        heading = frame.findViewById(R.id.inputFormHeading);
        footer = frame.findViewById(R.id.inputFormFooter);
        pullView = frame.findViewById(R.id.inputFormPullView);

        nextButton = frame.findViewById(R.id.inputFormNextButton);
        backButton = frame.findViewById(R.id.inputFormBackButton);
        submitButton = frame.findViewById(R.id.inputFormSubmitButton);
        titleSwitcher = (TextSwitcher) frame.findViewById(R.id.inputFormTitleTextSwitcher);

        if(nextButton != null) {
            // Button clicks go to the protected handlers, which check validation and animation
            // state before calling the public listeners.
            nextButton.setOnClickListener((v) -> onClickNext(v));
        }
        if(backButton != null) {
            backButton.setOnClickListener((v) -> onClickBack(v));
        }
        if(submitButton != null) {
            submitButton.setOnClickListener((v) -> onClickSubmit(v));

            if(submitButton instanceof TextView) {
                // Captured before any page child is added, so addView and changePage can fall back
                // to the frame's own submit text.
                defaultSubmitButtonText = ((TextView) submitButton).getText();
            }
        }

        if(titleSwitcher != null) {
            // A TextSwitcher calls this factory for each of the two TextViews it alternates
            // between, so both share the same look.
            titleSwitcher.setFactory(() -> {
                TextView t = new TextView(getContext());
                t.setTextSize(14);
                t.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                t.setTextColor(getResources().getColor(R.color.text_grey));
                t.setGravity(Gravity.CENTER);
                return t;
            });
        }
    }

    protected void showSubmissionLayout(int submissionLayout) {
        // Builds the overlay at most once while one is shown: a non-null submissionFrame makes
        // later calls do nothing.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if(submissionFrame == null) {
                submissionFrame = new TouchConsumerFrameLayout(getContext());
                submissionFrame.setAlwaysConsume(true);

                submissionBackgroundDrawable = new InputFormBackgroundDrawable(formBackgroundColor & SUBMISSION_BACKGROUND_COLOR_MASK, cornerRadius, null);
                submissionFrame.setBackground(submissionBackgroundDrawable);

                // A layout id of 0 gives an overlay with only the translucent background.
                if(submissionLayout != 0) {
                    View l = LayoutInflater.from(getContext()).inflate(submissionLayout, submissionFrame, false);
                    l.setAlpha(0);
                    // Being focusable in touch mode lets the requestFocus after layout take focus
                    // away from the page fields.
                    l.setFocusableInTouchMode(true);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l.getLayoutParams();
                    params.gravity = Gravity.CENTER;

                    // Waits for the first global layout, when the content has a size, and removes
                    // itself first so the fade-in starts only once.
                    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            l.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            l.animate()
                            .alpha(1)
                            .setDuration(SUBMISSION_LAYOUT_SHOW_DURATION)
                            .setInterpolator(new LinearInterpolator());

                            l.requestFocus();
                        }
                    };

                    l.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                    submissionFrame.addView(l, params);
                }

                // Added after the pages and the frame, so it is drawn above them. Its frame params
                // keep it out of page counting in measure and layout.
                addView(submissionFrame, generateFrameLayoutParams());
            }
        });
    }

    protected void dismissSubmissionLayout() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // The local reference lets the fade's end action remove this overlay even after the
            // field is cleared or replaced.
            FrameLayout f = submissionFrame;
            if(f != null) {
                f.animate()
                .alpha(0)
                .setDuration(SUBMISSION_LAYOUT_DISMISS_DURATION)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> {
                    removeView(f);
                });

                // Cleared at once, not after the fade, so a new showSubmissionLayout can build a
                // fresh overlay while the old one fades out.
                submissionFrame = null;
                submissionBackgroundDrawable = null;

                // Focus goes back to the page only at rest. During a page change, the finish
                // handler gives focus to the new page itself.
                if(isChangingPage || pageView == null) {

                }
                else {
                    pageView.requestFocus();
                }
            }
        });
    }

    @Override
    public void setBackground(Drawable background) {
        // The platform View constructor can apply an XML background before this class's
        // constructor body runs, while formBackgroundDrawable is still null. That background is
        // installed directly, and the constructor then wraps it. After construction, any
        // background becomes the form drawable's inner drawable.
        if(formBackgroundDrawable == null) {
            super.setBackground(background);
        }
        else {
            setFormBackgroundDrawable(background);
        }
    }

    /**
     * Swaps the inner drawable with the usual View bookkeeping. The old drawable loses its
     * callback and scheduled work; the new one gets this view as its callback, plus the current
     * drawable state and visibility. formBackgroundDrawable must already exist.
     */
    public void setFormBackgroundDrawable(Drawable background) {
        Drawable oldBackground = formBackgroundDrawable.getBackgroundDrawable();
        if(background != oldBackground) {
            if(oldBackground != null) {
                oldBackground.setCallback(null);
                unscheduleDrawable(oldBackground);
            }

            if(background != null) {
                background.setCallback(this);
                if(background.isStateful()) {
                    background.setState(getDrawableState());
                }
                background.setVisible(getVisibility() == VISIBLE, false);

                formBackgroundDrawable.setBackgroundDrawable(background);
            }
            else {
                formBackgroundDrawable.setBackgroundDrawable(null);
            }

            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures in three steps: the frame at the full given size, to learn the header and
        // footer heights; then each page in the space between them; then the frame again at the
        // final size.
        int maxWidth;
        int maxHeight;
        int childWidth;
        int childHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //measure frame to match size
        if(frame != null) {
            frame.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

        //header and footer heights
        int headerHeight = 0;
        int footerHeight = 0;
        if(heading != null) {
            headerHeight = heading.getMeasuredHeight();
        }
        if(footer != null) {
            footerHeight = footer.getMeasuredHeight();
        }

        //measure children
        int count = getChildCount();

        int childAvailWidth = widthSize;
        // Pages get the height left between header and footer. For example, 1600 px with a 200 px
        // heading and a 150 px footer leaves 1250.
        int childAvailHeight = heightSize - headerHeight - footerHeight;

        maxWidth = 0;
        maxHeight = 0;
        int pagePositionCounter = 0;
        for(int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();

            if(isFrameLayoutParams(lp) || child.getVisibility() == GONE) {
                continue;
            }

            // A fixed size in the params is used as is. MATCH_PARENT gets exactly the available
            // space, and WRAP_CONTENT gets at most the available space.
            childWidth = lp.width >= 0 ? lp.width : childAvailWidth;
            childHeight = lp.height >= 0 ? lp.height : childAvailHeight;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, (lp.width >= 0 || lp.width == LayoutParams.MATCH_PARENT) ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, (lp.height >= 0 || lp.height == LayoutParams.MATCH_PARENT) ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());

            // The first measure with no pageView picks the child at position page among counted
            // children. Later passes keep that choice.
            if(pageView == null && pagePositionCounter == page) {
                pageView = child;
            }

            pagePositionCounter++;
        }
        // Counted pages are every child that is neither a frame nor GONE.
        pageCount = pagePositionCounter;

        // The content height includes both bars, so a wrap-content form fits its tallest page plus
        // heading and footer.
        maxHeight += headerHeight + footerHeight;

        //check size constraints
        widthSize = widthMode != MeasureSpec.EXACTLY && maxWidth <= widthSize ? maxWidth : widthSize;
        heightSize = heightMode != MeasureSpec.EXACTLY && maxHeight <= heightSize ? maxHeight : heightSize;

        //apply size to frames
        if(frame != null) {
            // Measured again so the frame, and with it header and footer placement, matches the
            // final size rather than the spec size.
            frame.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

        if(submissionFrame != null) {
            submissionFrame.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop = 0;
        int childRight = r - l;
        int childBottom = b - t;

        int childWidth = childRight;
        int childHeight = childBottom;

        // Pulls page back into range after pages were added or removed; for example, page 5 with 3
        // pages becomes 2. nextPage and pageView follow the new value.
        if(page < 0 || page >= pageCount) {
            page = MathUtils.constrain(page, 0, pageCount - 1);
            nextPage = page;
            pageView = getPageView(page);
        }
        // While an animation runs, pageOffset is left to offsetPages, so a layout pass does not
        // snap the pages. At rest it is recomputed; for example, page 1 at 1080 px wide gives
        // -1080.
        if(!isChangingPage) {
            pageOffset = -(page * childWidth);
        }

        if(frame != null) {
            //frame fills the whole view
            frame.layout(childLeft, childTop, childRight, childBottom);
        }
        if(heading != null) {
            // Read after the frame is laid out, so the close rectangles match the current
            // positions of heading and pull view.
            heading.getHitRect(tmpRect);
            closePanRect.set(tmpRect);
        }
        if(pullView != null) {
            pullView.getHitRect(tmpRect);
            closeTapRect.set(tmpRect);
        }

        //header and footer heights
        int headerHeight = 0;
        int footerHeight = 0;
        if(heading != null) {
            headerHeight = heading.getMeasuredHeight();
        }
        if(footer != null) {
            footerHeight = footer.getMeasuredHeight();
        }

        //layout children
        int count = getChildCount();

        int displayWidth = childWidth;
        int displayHeight = childHeight;

        // Pages start at pageOffset and step one display width to the right. Each sits between the
        // heading's bottom and the footer's top, clipped to its measured size. With an offset of
        // -1080 and a width of 1080, page 0 spans -1080..0 and page 1 spans 0..1080.
        childLeft = pageOffset;
        childTop = headerHeight;
        childRight = childLeft + displayWidth;
        childBottom = displayHeight - footerHeight;

        for(int i = 0; i < count && childTop < b; i++) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();

            if(isFrameLayoutParams(lp) || child.getVisibility() == GONE) {
                continue;
            }

            child.layout(childLeft, childTop, Math.min(childRight, childLeft + child.getMeasuredWidth()),
                    Math.min(childBottom, childTop + child.getMeasuredHeight()));

            childLeft += displayWidth;
            childRight += displayWidth;
        }

        // While the overlay exists it covers the whole view, and the page refresh below waits
        // until it is gone.
        if(submissionFrame != null) {
            submissionFrame.layout(0, 0, childWidth, childHeight);
        }
        else if(!isChangingPage) {
            // At rest, every layout rebuilds the input lists, since page children may have
            // changed. Validated inputs are collected before checkPageValidated runs, so validity
            // is computed over the current page.
            findPageValidatedInputs();
            checkPageValidated();
            findPageInputs();

            if(titleSwitcher != null) {
                // The title is replaced only when it differs. setCurrentText swaps it without the
                // switcher's animation, unlike the setText used during page changes.
                if(ObjectUtils.notEqual(((TextView) titleSwitcher.getCurrentView()).getText().toString(), pageView != null && pageView.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) pageView.getLayoutParams()).title : "")) {
                    titleSwitcher.setCurrentText(pageView != null && pageView.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) pageView.getLayoutParams()).title : "");
                }
            }

            if(pageView != null) {
                // The page keeps focus when the focused view is the page or lies inside it.
                // Otherwise the page requests focus.
                if(getFocusedChild() == pageView || ViewUtil.getParentViewGroups(getFocusedChild()).contains(pageView)) {

                }
                else {
                    pageView.requestFocus();
                }
            }
        }
    }

    protected void setButtonProperties() {
        // The confirm button is next when a later page exists and this page has no submission
        // function; it is also next when there is no submit button. Otherwise it is submit,
        // provided next exists. For example, with 3 pages and no functions, page 1 shows next and
        // page 2 shows submit.
        View confirmButtonIn = ((page < pageCount - 1 && findSubmissionFunction(page) == null) || submitButton == null) && nextButton != null ? nextButton : submitButton;
        View confirmButtonOut = confirmButtonIn == submitButton ? nextButton : submitButton;
        // Sets button state directly, with no animation. This is the resting counterpart of the
        // animated moves in changePage.
        if(page == 0) {
            if(backButton != null) {
                backButton.setAlpha(0);
                backButton.setTranslationX(0);

                backButton.setEnabled(false);
            }
            if(confirmButtonOut != null) {
                confirmButtonOut.setTranslationX(0);
            }
            if(confirmButtonIn != null) {
                if(confirmButtonIn.getAlpha() < 1 || confirmButtonIn.getTranslationX() != 0)
                confirmButtonIn.setTranslationX(0);
            }
        }
        else {
            if(backButton != null) {
                backButton.setAlpha(1);
                // Positions are absolute x values in pixels: 30 from the left edge for back, and
                // 30 from the right edge for the confirm buttons.
                backButton.setX(30);

                backButton.setEnabled(true);
            }
            if(confirmButtonOut != null) {
                // For example, 1080 − 30 − 200 = 850 for a 200 px wide button.
                confirmButtonOut.setX(getWidth() - 30 - confirmButtonOut.getWidth());
            }
            if(confirmButtonIn != null) {
                confirmButtonIn.setX(getWidth() - 30 - confirmButtonIn.getWidth());
            }
        }

        if(confirmButtonIn != null) {
            // An invalid page only dims the confirm button to half alpha and keeps it enabled, so
            // a tap still reaches the validation alert in the click handlers.
            confirmButtonIn.setAlpha(isPageValidated ? 1f : .5f);
            confirmButtonIn.setEnabled(true);
        }
        if(confirmButtonOut != null) {
            confirmButtonOut.setAlpha(0);
            confirmButtonOut.setEnabled(false);
        }
    }

    protected void onValidationChanged(ValidatedInput input, boolean isValidated) {
        boolean prevIsPageValidated = isPageValidated;

        checkPageValidated();

        // Button state changes only when page validity flips and no page or button animation is
        // running.
        if(prevIsPageValidated != isPageValidated && numButtonAnimationsRunning == 0 && !isChangingPage) {
            setButtonProperties();
        }
    }

    protected void checkPageValidated() {
        // Starts true, so a page without validated inputs counts as valid and can always advance.
        boolean newValid = true;

        // Holds the same lock as findPageValidatedInputs, so the scan never sees a list that is
        // only partly rebuilt.
        synchronized (pageValidatedInputs) {
            for(ValidatedInput inputView : pageValidatedInputs) {
                if(!inputView.isValidated()) {
                    newValid = false;
                    break;
                }
            }
        }

        isPageValidated = newValid;

        if(numButtonAnimationsRunning == 0 && !isChangingPage) {
            setButtonProperties();
        }
    }

    protected void findPageValidatedInputs() {
        // Unhooks the old page's inputs before clearing, so inputs left behind stop reporting
        // validation changes to this form.
        synchronized (pageValidatedInputs) {
            for(ValidatedInput inputView : pageValidatedInputs) {
                inputView.setValidationListener(null);
            }
            pageValidatedInputs.clear();

            if(pageView != null) {
                // Collects every non-GONE ValidatedInput under pageView and hooks its validation
                // listener to onValidationChanged.
                for(View inputViewV : ViewUtil.getAllChildrenOfType(pageView, ValidatedInput.class)) {
                    if(inputViewV.getVisibility() != GONE) {
                        pageValidatedInputs.add((ValidatedInput) inputViewV);
                        ((ValidatedInput) inputViewV).setValidationListener((v, isValidated) -> onValidationChanged(v, isValidated));
                    }
                }
            }
        }
    }

    protected void findPageInputs() {
        synchronized (pageTextViews) {
            for(TextView inputView : pageTextViews) {
                // Removes this form's editor action listener from the previous page's fields
                // before the list is rebuilt.
                inputView.setOnEditorActionListener(null);
            }
            pageTextViews.clear();

            if(pageView != null) {
                for(View inputTextViewV : ViewUtil.getAllChildrenOfType(pageView, TextView.class)) {
                    if(inputTextViewV.getVisibility() != GONE) {
                        // Each field is inserted at the front, which reverses the order found, but
                        // the sort below sets the final order anyway.
                        pageTextViews.add(0, (TextView) inputTextViewV);
                        ((TextView) inputTextViewV).setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
                    }
                }

                //order inputs top to bottom, then left to right
                Collections.sort(pageTextViews, new InlineComparator((v1, v2) -> {
                    TextView t1 = (TextView) v1;
                    TextView t2 = (TextView) v2;
                    int result = -1;

                    if(t1.getParent() == t2.getParent()) {
                        inputLocFirst[0] = t1.getLeft();
                        inputLocFirst[1] = t1.getTop();

                        inputLocSecond[0] = t2.getLeft();
                        inputLocSecond[1] = t2.getTop();
                    }
                    else {
                        t1.getLocationOnScreen(inputLocFirst);
                        t2.getLocationOnScreen(inputLocSecond);
                    }

                    if(inputLocFirst[1] < inputLocSecond[1]) {
                        result = -1;
                    }
                    else if(inputLocFirst[1] > inputLocSecond[1]) {
                        result = 1;
                    }
                    else if(inputLocFirst[0] < inputLocSecond[0]) {
                        result = -1;
                    }
                    else if(inputLocFirst[0] > inputLocSecond[0]) {
                        result = 1;
                    }
                    else {
                        result = 0;
                    }

                    return result;
                }));
            }
        }
    }

    protected void onClickBack(View v) {
        // Ignored during a page animation and on the first page. The public listener runs before
        // the page change is requested.
        if(!isChangingPage && page > 0) {
            if(onClickBack != null) {
                onClickBack.onClick(v);
            }

            setPage(page - 1);
        }
    }

    protected void onClickNext(View v) {
        SubmissionFunction submissionFunction = findSubmissionFunction();

        // On the last page, or on a page with a submission function, next acts as submit.
        if(page >= pageCount - 1 || submissionFunction != null) {
            onClickSubmit(v);
        }
        else {
            // Validity is checked again before moving forward. An invalid page shows the alert and
            // does not move.
            checkPageValidated();

            if(!isPageValidated) {
                showNotValidatedAlert();
            }
            else if(!isChangingPage) {
                if(onClickNext != null) {
                    onClickNext.onClick(v);
                }

                setPage(page + 1);
            }
        }
    }

    protected void onClickSubmit(View v) {
        SubmissionFunction submissionFunction = findSubmissionFunction();

        // This test is the exact opposite of the one in onClickNext, so the two handlers never
        // pass a click back and forth.
        if(page < pageCount - 1 && submissionFunction == null) {
            onClickNext(v);
        }
        else {
            checkPageValidated();

            if(!isPageValidated) {
                showNotValidatedAlert();
            }
            else if(!isChangingPage && submissionFunction != null) {
                // The overlay is shown before the public listener and before the submission
                // starts.
                showSubmissionLayout(getSubmissionLayout());

                if(onClickSubmit != null) {
                    onClickSubmit.onClick(v);
                }

                // The result is read as a Boolean on the main thread. True closes the hosting
                // InputActivity, and false dismisses the overlay and leaves the form as it was.
                submissionFunction.submit()

                .continueOnMainTread((result) -> {
                    boolean success = (Boolean) result;

                    if(success) {
                        if(getContext() instanceof InputActivity) {
                            ((InputActivity) getContext()).close();
                        }
                    }
                    else {
                        dismissSubmissionLayout();
                    }
                });
            }
        }
    }

    protected void showNotValidatedAlert() {
        // The alert needs the page's LayoutParams for its title and message. Those come from XML,
        // from the setValidationMessage methods, or from resource defaults.
        if(pageView != null && pageView.getLayoutParams() instanceof LayoutParams) {
            AlertDialogUtil.showOkAlert(getContext(), ((LayoutParams) pageView.getLayoutParams()).validationMessageTitle, ((LayoutParams) pageView.getLayoutParams()).validationMessage);

            if(onAlertValidation != null) {
                onAlertValidation.run();
            }
        }
    }

    protected View getPageView(int page) {
        // Counts children while skipping the one with the frame id and any GONE ones. It returns
        // null for a negative page or one past the end.
        int count = getChildCount();

        int i = 0;
        for(int c = 0; c < count; c++) {
            View child = getChildAt(c);
            if(child.getId() != R.id.inputFormFrame && child.getVisibility() != GONE) {
                if(i == page) {
                    return child;
                }

                i++;
            }
        }

        return null;
    }

    protected void offsetPages(int offset) {
        int count = getChildCount();

        // Every child except the one with the frame id and GONE ones moves by offset. The
        // visible-page pair is computed before and after the move, and a redraw is requested only
        // when it changes. getWidth must not be 0, since it divides.
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if(child.getId() == R.id.inputFormFrame || child.getVisibility() == GONE) {
                continue;
            }

            child.offsetLeftAndRight(offset);
        }

        int lastFirstVisiblePage = -pageOffset / getWidth();
        int lastLastVisiblePage = lastFirstVisiblePage + (-pageOffset % getWidth() == 0 ? 0 : 1);

        pageOffset += offset;

        // At 1080 px wide, a pageOffset of -540 gives first 0 and last 1, since the remainder is
        // non-zero; -1080 gives first 1 and last 1.
        int firstVisiblePage = -pageOffset / getWidth();
        int lastVisiblePage = firstVisiblePage + (-pageOffset % getWidth() == 0 ? 0 : 1);

        if(firstVisiblePage != lastFirstVisiblePage || lastVisiblePage != lastLastVisiblePage) {
            postInvalidate();

            Log.d(getClass().getSimpleName(), "New page visible   firstVisiblePage=" + firstVisiblePage + "   lastVisiblePage=" + lastVisiblePage);
        }
    }

    protected void changePage() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // A request during an animation marks the change as deferred and cancels the animator.
            // The finish handler then starts changePage again from the pages' current, partly
            // shifted positions toward the latest nextPage.
            if(isChangingPage) {
                //the change is repeated once the running animation ends
                isPageChangeDeferred = true;

                pageOffsetAnimator.cancel();
            }
            else if(nextPage == page) {
                //already on the requested page
            }
            else {
                // The target is resolved by index. Null means no such page, and nothing changes.
                nextPageView = getPageView(nextPage);

                if(nextPageView == null) {
                    //no such page
                }
                else {
                    LayoutParams ifParams = null;
                    if(nextPageView != null && nextPageView.getLayoutParams() instanceof LayoutParams) {
                        ifParams = (LayoutParams) nextPageView.getLayoutParams();
                    }

                    // The target page's submit text is set before the button animations start, so
                    // the button reads correctly while it moves in.
                    CharSequence text = ifParams != null && ifParams.submitButtonText != null ? ifParams.submitButtonText : defaultSubmitButtonText;
                    if(submitButton instanceof TextView) {
                        ((TextView) submitButton).setText(text);
                    }

                    isChangingPage = true;

                    // The duration scales with the page distance, so a jump of 2 pages takes twice
                    // as long as a single step.
                    int diff = nextPage - page;

                    int duration = PAGE_CHANGE_DURATION * Math.abs(diff);
                    if(pageOffsetAnimator == null) {
                        pageOffsetAnimator = new ValueAnimator();
                        pageOffsetAnimator.setInterpolator(new LinearInterpolator());
                        pageOffsetAnimator.addUpdateListener(pageOffsetAnimationUpdateListener);
                        pageOffsetAnimator.addListener(pageOffsetAnimationListener);
                    }
                    pageOffsetAnimator.setDuration(duration);
                    // Runs from the target's current left edge to 0, so the target ends flush with
                    // this view's left edge. For example, going from page 0 to page 2 at 1080 px
                    // wide runs 2160 → 0 over 300 ms.
                    pageOffsetAnimator.setIntValues(nextPageView.getLeft(), 0);
                    pageOffsetAnimator.start();

                    // Same confirm choice as setButtonProperties, but made for the target page.
                    View confirmButtonIn = ((nextPage < pageCount - 1 && findSubmissionFunction(nextPage) == null) || submitButton == null) && nextButton != null ? nextButton : submitButton;
                    View confirmButtonOut = confirmButtonIn == submitButton ? nextButton : submitButton;

                    Log.d(getClass().getSimpleName(), "changePage   page=" + page +
                            "   nextPage=" + nextPage +
                            "   confirmIn=" + (confirmButtonIn instanceof TextView ? ((TextView) confirmButtonIn).getText() : null) +
                            "   confirmOut=" + (confirmButtonOut instanceof TextView ? ((TextView) confirmButtonOut).getText() : null));

                    if(backButton != null) {
                        // A cancelled ViewPropertyAnimator does not run its withEndAction. For
                        // that reason the counter is reset below and counts only the animations
                        // started here.
                        backButton.animate().cancel();
                    }
                    if(confirmButtonIn != null) {
                        confirmButtonIn.animate().cancel();
                    }
                    if(confirmButtonOut != null) {
                        confirmButtonOut.animate().cancel();
                    }

                    numButtonAnimationsRunning = 0;
                    // Toward page 0, back and the outgoing confirm fade to 0 and the incoming
                    // confirm goes to half alpha, all at translationX 0. An animation starts only
                    // for a button not already in that state.
                    if(nextPage == 0) {
                        if(backButton != null && (backButton.getAlpha() > 0 || backButton.getTranslationX() != 0)) {
                            numButtonAnimationsRunning++;

                            backButton
                            .animate()
                            .alpha(0)
                            .translationX(0)
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());

                            backButton.setEnabled(false);
                        }
                        if(confirmButtonOut != null && (confirmButtonOut.getAlpha() > 0 || confirmButtonOut.getTranslationX() != 0)) {
                            numButtonAnimationsRunning++;

                            confirmButtonOut
                            .animate()
                            .alpha(0)
                            .translationX(0)
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());
                        }
                        if(confirmButtonIn != null && (confirmButtonIn.getAlpha() < 1 || confirmButtonIn.getTranslationX() != 0)) {
                            numButtonAnimationsRunning++;

                            // The incoming button stops at half alpha. setButtonProperties sets
                            // full alpha once all animations have ended and the page is valid.
                            confirmButtonIn
                            .animate()
                            .alpha(.5f)
                            .translationX(0)
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());
                        }
                    }
                    else {
                        // Toward any later page, back goes to x = 30 and both confirm buttons go
                        // to the right edge, width − 30 − button width.
                        if(backButton != null && (backButton.getAlpha() < 1 || backButton.getX() != 30)) {
                            numButtonAnimationsRunning++;

                            backButton
                            .animate()
                            .alpha(1)
                            .x(30)
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());

                            backButton.setEnabled(true);
                        }
                        if(confirmButtonOut != null && (confirmButtonOut.getAlpha() > 0 || confirmButtonOut.getX() != getWidth() - 30 - confirmButtonOut.getWidth())) {
                            numButtonAnimationsRunning++;

                            confirmButtonOut
                            .animate()
                            .alpha(0)
                            .x(getWidth() - 30 - confirmButtonOut.getWidth())
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());
                        }
                        if(confirmButtonIn != null && (confirmButtonIn.getAlpha() < 1 || confirmButtonIn.getX() != getWidth() - 30 - confirmButtonIn.getWidth())) {
                            numButtonAnimationsRunning++;

                            confirmButtonIn
                            .animate()
                            .alpha(.5f)
                            .x(getWidth() - 30 - confirmButtonIn.getWidth())
                            .setDuration(BUTTON_ANIMATION_DURATION)
                            .setInterpolator(new OvershootInterpolator(1f))
                            .withEndAction(() -> onButtonAnimationFinished());
                        }
                    }

                    // The incoming confirm is enabled at once. The outgoing one is disabled by
                    // setButtonProperties after the animations end.
                    if(confirmButtonIn != null) {
                        confirmButtonIn.setEnabled(true);
                    }

                    // setText plays the switcher's animation; a page with plain params gets an
                    // empty title.
                    if(titleSwitcher != null) {
                        if(nextPageView.getLayoutParams() instanceof LayoutParams) {
                            titleSwitcher.setText(((LayoutParams) nextPageView.getLayoutParams()).title);
                        }
                        else {
                            titleSwitcher.setText("");
                        }
                    }
                }
            }
        });
    }

    protected void onButtonAnimationFinished() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Counts down but never below 0. The last animation to finish applies the final button
            // state, unless a page change is still running; in that case the page change's own
            // checkPageValidated applies it.
            numButtonAnimationsRunning = Math.max(numButtonAnimationsRunning - 1, 0);

            if(numButtonAnimationsRunning == 0 && !isChangingPage) {
                setButtonProperties();
            }
        });
    }

    protected void onPageOffsetAnimationFinished(boolean isDeath) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            // Work is done once per change: the first call clears isChangingPage, and any later
            // call for the same change returns here.
            if(!isChangingPage) {
                return;
            }
            isChangingPage = false;

            if(isPageChangeDeferred) {
                isPageChangeDeferred = false;
                // Posted, not run here: this runs inside the animator's cancel, and a start from
                // there is ended again by the same cancel.
                mainHandler.post(() -> changePage());
            }
            else {
                // page and pageView are committed first, because updatePageId, focus and the input
                // refresh all read them.
                pageView = nextPageView;
                page = nextPage;

                updatePageId(pageView.getId());

                pageView.requestFocus();

                findPageValidatedInputs();
                findPageInputs();
                // Runs after isChangingPage is cleared, so it applies the final button state
                // unless button animations are still counting down.
                checkPageValidated();

                if(getContext() instanceof InputActivity) {
                    ((InputActivity) getContext()).showKeyboard();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.d(getClass().getSimpleName(), "dispatchKeyEventPreIme");

        boolean result;

        // The back key-down goes to the InputActivity's onBackPressed before the soft keyboard can
        // take it to hide itself. Other keys follow the normal pre-IME path.
        if(getContext() instanceof InputActivity && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((InputActivity) getContext()).onBackPressed();
            result = true;
        }
        else {
            result = super.dispatchKeyEventPreIme(event);
        }

        return result;
    }

    final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        Log.d(getClass().getSimpleName(), "onEditorAction   actionId=" + actionId);

        boolean result = false;

        if(actionId == EditorInfo.IME_ACTION_NONE) {

        }
        else {
            View focused = findFocus();
            // Focus moves to the field after the focused one in pageTextViews. A focused view not
            // in the list gives index 0, the first field, and no focus at all gives index 1.
            int curr = focused != null ? pageTextViews.indexOf(focused) + 1 : 1;
            // Past the last field the form advances. For example, with 3 fields and focus on index
            // 2, curr is 3, so submit or next runs. Any action other than IME_ACTION_NONE is
            // consumed.
            if(curr >= 0 && curr < pageTextViews.size()) {
                TextView next = pageTextViews.get(curr);
                next.requestFocus();

                result = true;
            }
            else {
                // A page with a submission function submits directly. Otherwise next decides, and
                // on the last page next itself routes to submit.
                if(findSubmissionFunction() != null) {
                    onClickSubmit(submitButton);
                }
                else {
                    onClickNext(nextButton);
                }

                result = true;
            }
        }

        return result;
    }

    public int getFrameLayout() {
        return frameLayout;
    }

    /**
     * The id is read only by inflateFrame, so a change affects the frame only before inflation, as
     * in the constructor's attribute loop.
     */
    protected void setFrameLayout(int frameLayout) {
        this.frameLayout = frameLayout;
    }

    protected int getSubmissionLayout() {
        // 0 when there is no current page or its params are not this class's LayoutParams. The
        // overlay then has no content.
        return pageView != null && pageView.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) pageView.getLayoutParams()).submissionLayout : 0;
    }

    public int getFormBackgroundColor() {
        return formBackgroundColor;
    }

    public void setFormBackgroundColor(int formBackgroundColor) {
        // The same color goes to the form drawable and, through the mask, to a shown overlay. A
        // repeated value does nothing.
        if(this.formBackgroundColor != formBackgroundColor) {
            this.formBackgroundColor = formBackgroundColor;
            formBackgroundDrawable.setColor(formBackgroundColor);

            if(submissionBackgroundDrawable != null) {
                submissionBackgroundDrawable.setColor(formBackgroundColor & SUBMISSION_BACKGROUND_COLOR_MASK);
            }
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        // Applied to both the form drawable and any shown overlay. A repeated value does nothing.
        if(this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            formBackgroundDrawable.setCornerRadius(cornerRadius);

            if(submissionBackgroundDrawable != null) {
                submissionBackgroundDrawable.setCornerRadius(cornerRadius);
            }
        }
    }

    public int getPage() {
        return page;
    }

    //Note: View must be added to layout before
    public void setPage(int page) {
        // During a layout pass only page is set, and onLayout places the pages at once without
        // animation. Otherwise a new target is stored and animated through changePage. A repeat of
        // the pending target is ignored.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if(isInLayout()) {
                this.page = page;
            }
            else if(nextPage == page) {
                //already requested
            }
            else {
                nextPage = page;

                changePage();
            }
        });
    }

    //Note: View must be added to layout before
    public void setPageId(int pageId) {
        // Converts a child id to a page index, counting as onMeasure does (frames and GONE
        // children are skipped), then calls setPage. An id with no matching child does nothing.
        int i = 0;
        int count = getChildCount();
        for(int c = 0; c < count; c++) {
            final View child = getChildAt(c);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();

            if(isFrameLayoutParams(lp) || child.getVisibility() == GONE) {
                continue;
            }

            if(getChildAt(c).getId() == pageId) {
                setPage(i);

                return;
            }

            i++;
        }

    }

    public void updatePageId(int pageId) {
        // The event fires only when the id changes, so reaching the same page again does not
        // trigger it.
        if(this.pageId != pageId) {
            this.pageId = pageId;

            pageIdChangedEventHandler.trigger(this, pageId);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public SubmissionFunction findSubmissionFunction() {
        // Looks up by the current page view's id. It is null when there is no page, no map, or no
        // entry for that id.
        return pageView != null && submissionFunctions != null ? submissionFunctions.get(pageView.getId()) : null;
    }

    public SubmissionFunction findSubmissionFunction(int pageNumber) {
        // Resolves the page by index first. It is null for an index that matches no page.
        View v = getPageView(pageNumber);
        return v != null && submissionFunctions != null ? submissionFunctions.get(v.getId()) : null;
    }

    public void setSubmissionFunctions(SparseArray<SubmissionFunction> submissionFunctions) {
        this.submissionFunctions = submissionFunctions;
    }

    public void setSubmissionFunctions(Pair<Integer, SubmissionFunction>[] submissionFunctions) {
        setSubmissionFunctionsInt(submissionFunctions);
    }

    public void setSubmissionFunction(Pair<Integer, SubmissionFunction> submissionFunction) {
        setSubmissionFunctionsInt(submissionFunction);
    }

    /**
     * Builds a fresh map from the pairs. Pairs with a null id or a null function are dropped, and
     * a later pair with the same id replaces an earlier one. A null array clears all functions.
     */
    protected void setSubmissionFunctionsInt(Pair<Integer, SubmissionFunction> ...submissionFunctions) {
        if(submissionFunctions != null) {
            SparseArray<SubmissionFunction> tmpSubmissionFunctions = new SparseArray<>();

            for(Pair<Integer, SubmissionFunction> item : submissionFunctions) {
                if(item.first != null && item.second != null) {
                    tmpSubmissionFunctions.put(item.first, item.second);
                }
            }

            this.submissionFunctions = tmpSubmissionFunctions;
        }
        else {
            this.submissionFunctions = null;
        }
    }

    public void setValidationMessageTitles(Pair<Integer, CharSequence>[] validationMessageTitles) {
        setValidationMessageTitlesInt(validationMessageTitles);
    }

    public void setValidationMessageTitle(Pair<Integer, CharSequence> validationMessageTitle) {
        setValidationMessageTitlesInt(validationMessageTitle);
    }

    /**
     * Writes each title into the params of the child whose id matches; pairs for other ids are
     * ignored. The Integer key is unboxed for the == comparison, and when ids repeat, the last
     * pair wins.
     */
    public void setValidationMessageTitlesInt(Pair<Integer, CharSequence> ...validationMessageTitles) {
        if(validationMessageTitles != null) {
            int count = getChildCount();
            for(int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if(child.getLayoutParams() instanceof LayoutParams) {
                    for(Pair<Integer, CharSequence> messageTitle : validationMessageTitles) {
                        if(messageTitle.first == child.getId()) {
                            ((LayoutParams) child.getLayoutParams()).validationMessageTitle = messageTitle.second;
                        }
                    }
                }
            }
        }
    }

    public void setValidationMessages(Pair<Integer, CharSequence>[] validationMessages) {
        setValidationMessagesInt(validationMessages);
    }

    public void setValidationMessage(Pair<Integer, CharSequence> validationMessage) {
        setValidationMessagesInt(validationMessage);
    }

    /**
     * Works like setValidationMessageTitlesInt, but sets the alert message instead of its title.
     */
    public void setValidationMessagesInt(Pair<Integer, CharSequence> ...validationMessages) {
        if(validationMessages != null) {
            int count = getChildCount();
            for(int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if(child.getLayoutParams() instanceof LayoutParams) {
                    for(Pair<Integer, CharSequence> message : validationMessages) {
                        if(message.first == child.getId()) {
                            ((LayoutParams) child.getLayoutParams()).validationMessage = message.second;
                        }
                    }
                }
            }
        }
    }

    @Override
    public RectF getClosePanRect() {
        return closePanRect;
    }

    @Override
    public RectF getCloseTapRect() {
        return closeTapRect;
    }

    public OnClickListener getOnClickBack() {
        return onClickBack;
    }

    public void setOnClickBack(OnClickListener onClickBack) {
        this.onClickBack = onClickBack;
    }

    public OnClickListener getOnClickNext() {
        return onClickNext;
    }

    public void setOnClickNext(OnClickListener onClickNext) {
        this.onClickNext = onClickNext;
    }

    public OnClickListener getOnClickSubmit() {
        return onClickSubmit;
    }

    public void setOnClickSubmit(OnClickListener onClickSubmit) {
        this.onClickSubmit = onClickSubmit;
    }

    public Runnable getOnAlertValidation() {
        return onAlertValidation;
    }

    public void setOnAlertValidation(Runnable onAlertValidation) {
        this.onAlertValidation = onAlertValidation;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check. ViewGroup then converts them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, getContext());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The conversion keeps only width and height. Title, messages, submit text and the frame
        // flag start from their defaults.
        return p != null ? new LayoutParams(p.width, p.height, getContext()) : generateDefaultLayoutParams();
    }

    protected LayoutParams generateFrameLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, getContext());

        // The frame flag makes onMeasure, onLayout and setPageId treat the view as an overlay
        // rather than a page.
        params.isFrame = true;

        return params;
    }

    protected LayoutParams generateFrameLayoutParams(ViewGroup.LayoutParams params) {
        LayoutParams frameParams;

        // With no params the frame gets match-parent size. Params already of this type are reused
        // and marked in place; others are copied by size.
        if(params == null) {
            frameParams = generateFrameLayoutParams();
        }
        else {
            if(params instanceof LayoutParams) {
                frameParams = (LayoutParams) params;
            }
            else {
                frameParams = new LayoutParams(params.width, params.height, getContext());
            }

            frameParams.isFrame = true;
        }

        return frameParams;
    }

    protected static boolean isFrameLayoutParams(ViewGroup.LayoutParams params) {
        // False for params of any other type, so such children count as pages.
        return params instanceof LayoutParams && ((LayoutParams) params).isFrame;
    }


    //INNER
    public static class LayoutParams extends ViewGroup.LayoutParams {
        //CONSTANT
        private static final int DEFAULT_VALIDATION_MESSAGE_TITLE = R.string.alert_page_not_validated_title;
        /**
         * Resource ids for the alert text used when no page-specific title or message is given.
         */
        private static final int DEFAULT_VALIDATION_MESSAGE = R.string.alert_page_not_validated_message;


        //PROPERTY
        boolean isFrame;

        /**
         * Empty by default. The XML constructor replaces it with whatever the title attribute
         * returns.
         */
        String title = "";
        CharSequence validationMessageTitle;
        CharSequence validationMessage;

        /**
         * Layout id for the submission overlay content. 0 means no content.
         */
        int submissionLayout;

        /**
         * Null means the frame's default submit text is used.
         */
        CharSequence submitButtonText;


        //METHOD
        public LayoutParams(int width, int height, Context context) {
            super(width, height);

            // Programmatic params start with the default alert title and message loaded from
            // resources.
            validationMessageTitle = getDefaultValidationMessageTitle(context);
            validationMessage = getDefaultValidationMessage(context);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputFormViewLayoutParams);
            try {
                // Attributes are read by their position in the styleable: 0 title, 1 alert title,
                // 2 alert message, 3 submission layout, 4 submit text.
                title = a.getString(0);
                submissionLayout = a.getResourceId(3, 0);
                validationMessageTitle = a.getString(1);
                validationMessage = a.getString(2);
                submitButtonText = a.getString(4);

                // A missing alert title or message falls back to the resource default.
                if(validationMessageTitle == null) {
                    validationMessageTitle = getDefaultValidationMessageTitle(context);
                }
                if(validationMessage == null) {
                    validationMessage = getDefaultValidationMessage(context);
                }
            }
            finally {
                // Recycled in finally, so the TypedArray is returned even if a read throws.
                a.recycle();
            }
        }

        private CharSequence getDefaultValidationMessageTitle(Context context) {
            // With a null context there is no default, and the field stays null.
            return context != null ? context.getResources().getString(DEFAULT_VALIDATION_MESSAGE_TITLE) : null;
        }

        private CharSequence getDefaultValidationMessage(Context context) {
            // The default message is formatted with two inline icon replacements, built from the
            // check and x drawables.
            return context != null ? SpannableStringUtil.format(
                    context.getResources().getString(DEFAULT_VALIDATION_MESSAGE),
                    SpannableStringUtil.createIconReplacement(context, R.drawable.check),
                    SpannableStringUtil.createIconReplacement(context, R.drawable.x))
                    : null;
        }
    }
}
