/*
 * A message cell that lays out two square thumbnails, a content image and a reaction image, each
 * with a one-line caption below it and a round sender avatar to one side. It also draws a round
 * button that toggles between a collapsed stack and an expanded side-by-side pair. onMeasure
 * splits the width into two side columns of up to MARGIN_THUMB_HORIZONTAL and a centre that holds
 * two thumbs, and caches sizes in fields. onLayout places every thumb and caption at the left
 * padding, then updateCollapsedState moves them horizontally with setX or animations. Each change
 * of collapsed state fires collapsedStateChangedEvent, which the binding adapter forwards to a
 * two-way data-binding property.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import drawable.RoundedBackgroundDrawable;

import event.Event;
import event.EventHandler;

import util.DisplayUtil;
import util.ThreadUtil;

public class MessagePreview extends ViewGroup {

    /**
     * Pixel sizes are resolved once through DisplayUtil when the class loads and are shared by
     * every instance; the worked numbers below assume MARGIN_THUMB_HORIZONTAL is 50 px.
     */
    private static int MARGIN_THUMB_HORIZONTAL = DisplayUtil.dpToPx(50);
    private static int MARGIN_TEXT_TOP = DisplayUtil.dpToPx(1);
    private static int PADDING_TEXT_HORIZONTAL = DisplayUtil.dpToPx(10);
    private static int PADDING_COLLAPSE_EXPAND_BTN = DisplayUtil.dpToPx(10);
    private static int SIZE_USER_IMAGE = DisplayUtil.dpToPx(32);
    private static int RES_COLLAPSE_EXPAND_BTN = R.drawable.message_expand_icon;
    private static int RES_TEXT_APPEARANCE_CONTENT = R.style.MessageCellTextAppearance_Content;
    private static int RES_TEXT_APPEARANCE_REACTION = R.style.MessageCellTextAppearance_Reaction;
    private static float SCALE_COLLAPSED_ITEM = 0.8f;
    private static float ALPHA_COLLAPSED_ITEM = 0.5f;
    private static int AMT_COLLAPSED_ITEM_REVEAL = DisplayUtil.dpToPx(15);
    private static int DURATION_ANIMATION_COLLAPSE_EXPAND = 200;
    private static Interpolator INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND = new AccelerateDecelerateInterpolator();

    /**
     * Two-way binding hook: every collapsed-state change reported by the view is pushed back to
     * the bound source through fromTarget, so the source follows taps on the toggle button.
     */
    @BindingAdapter("collapsedToSource")
    public static void setCollapsedToSource(MessagePreview preview, PropertyToSource<Boolean> property) {
        preview.collapsedStateChangedEvent.addInstance(preview, (sender, state) -> property.fromTarget(state));
    }

    /**
     * Starts true, so a view with no collapsed attribute and no reaction image starts in the
     * collapsed layout, with content and reaction thumbs stacked.
     */
    private boolean collapsed = true;
    /**
     * Only Gravity.LEFT is treated as left; any other value, including the default RIGHT, mirrors
     * the layout to the right side.
     */
    private int gravity = Gravity.RIGHT;
    private float cornerRadius;
    private CharSequence contentText;
    private CharSequence reactionText;
    private Bitmap senderImageBitmap;
    private int contentTextGravity = Gravity.LEFT;
    private int reactionTextGravity = Gravity.RIGHT;
    private Bitmap contentImageBitmap;
    private Bitmap reactionImageBitmap;
    /**
     * Foreground overlays for the two thumbs; they must exist before createViews, which installs
     * them on the thumb views.
     */
    private final RoundedBackgroundDrawable contentOverlayDrawable;
    private final RoundedBackgroundDrawable reactionOverlayDrawable;
    private final EventHandler<MessagePreview, Boolean> collapsedStateChangedEventHandler = new EventHandler<>();
    /**
     * Read-only view of the handler for listeners; only this class can trigger it, via the private
     * handler.
     */
    public final Event<MessagePreview, Boolean> collapsedStateChangedEvent = collapsedStateChangedEventHandler;
    /**
     * Tied to the main looper so the posted layout and image updates run on the UI thread,
     * whatever thread calls a setter.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView senderImageLeft;
    private ImageView senderImageRight;
    private ImageView contentThumbImage;
    private TextView contentTextView;
    private ImageView reactionThumbImage;
    private TextView reactionTextView;
    private ImageView collapseExpandButton;
    /**
     * Cached by onMeasure and read later by the position calculations; they are zero until the
     * first measure pass.
     */
    private int thumbImageMeasuredSize;
    private int thumbHorizontalMeasuredMargin;
    private int collapseExpandMeasuredSize;
    private int expandCollapseHorizontalMargin;
    private int senderImageHorizontalMargin;
    /**
     * Base rotation for the toggle button from gravity alone (0 left, 180 right), cached by
     * updateCollapseExpandRotation and read by updateCollapsedState, which adds 180 when expanded.
     */
    private float collapseExpandGravityRotation;
    /**
     * Distance the collapsed content thumb is shifted from the reaction thumb, so that part of it
     * shows beside the reaction.
     */
    private float revealTranslation;
    /**
     * Touch state kept between the down and the up of one gesture: whether it began on the toggle
     * button and whether it is still a press on the cell itself.
     */
    private boolean collapseExpandPressed;
    private boolean isPressed;
    /**
     * Reused on each down event to receive the button's hit rectangle in this view's coordinates.
     */
    private Rect collapseExpandHitRect = new Rect();

    public MessagePreview(Context context) {
        this(context, null);
    }

    public MessagePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The overlay drawables are built first because createThumbImages installs them as thumb
     * foregrounds; the styled attributes are then applied through the public setters so that their
     * side effects run.
     */
    public MessagePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentOverlayDrawable = new RoundedBackgroundDrawable(context.getResources(), (Bitmap) null, 0);
        reactionOverlayDrawable = new RoundedBackgroundDrawable(context.getResources(), (Bitmap) null, 0);

        createViews(context);

        TypedValue value = new TypedValue();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MessagePreview, defStyleAttr, 0);

        int count = attributes.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = attributes.getIndex(i);
            attributes.getValue(attr, value);
            // Each case is an index into R.styleable.MessagePreview, mapped to its setter; indices
            // not listed are ignored.
            switch (attr) {
                case 1:
                    setCollapsed(attributes.getBoolean(attr, collapsed));
                    break;
                case 0:
                    setGravity(attributes.getInt(attr, gravity));
                    break;
                case 2:
                    setContentText(attributes.getString(attr));
                    break;
                case 3:
                    setCornerRadius(attributes.getDimension(attr, cornerRadius));
                    break;
                case 4:
                    setReactionText(attributes.getString(attr));
                    break;
                case 5:
                    setContentTextGravity(attributes.getInt(attr, contentTextGravity));
                    break;
                case 6:
                    setReactionTextGravity(attributes.getInt(attr, reactionTextGravity));
                    break;
            }
        }
        // TypedArray must be recycled once read, and no attribute values are used after this
        // point.
        attributes.recycle();

        // Called unconditionally because setGravity refreshes only when left-ness changes, so with
        // the default RIGHT gravity the button rotation, position and avatar would otherwise never
        // be set.
        updateGravity();

        // In the layout editor, sample bitmaps and captions are filled in so the preview shows a
        // collapsed pair with a reaction.
        if (isInEditMode()) {
            Bitmap firstBmp = BitmapFactory.decodeResource(getResources(), R.drawable.p_4915);
            Bitmap secondBmp = BitmapFactory.decodeResource(getResources(), R.drawable.p_517);
            setSenderImageBitmap(firstBmp);
            setReactionImageBitmap(firstBmp);
            setContentImageBitmap(secondBmp);
            setContentText("Sent");
            setReactionText("Reaction Sent");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean defaultResult = true;
        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            collapseExpandButton.getHitRect(collapseExpandHitRect);
            // Touch coordinates are relative to this view, like the hit rectangle, so they can be
            // compared directly.
            if (collapseExpandHitRect.contains((int) event.getX(), (int) event.getY())) {
                collapseExpandPressed = true;
            } else {
                collapseExpandPressed = false;
            }
            isPressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A gesture that began on the button ends here without a cell click; returning false
            // leaves the up event for the button.
            if (collapseExpandPressed) {
                collapseExpandPressed = false;
                return result;
            }
            callOnClick();
            isPressed = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            collapseExpandPressed = false;
            isPressed = false;
        }

        // Cancels and ups not on the button fall through here, so the result is true whenever the
        // button is not pressed.
        result = collapseExpandPressed ? false : defaultResult;

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean defaultResult = true;
        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            collapseExpandButton.getHitRect(collapseExpandHitRect);
            if (collapseExpandHitRect.contains((int) event.getX(), (int) event.getY())) {
                collapseExpandPressed = true;
            } else {
                collapseExpandPressed = false;
            }
            isPressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clicks only if the gesture started off the button and was not cancelled; the result
            // of callOnClick becomes the return value.
            if (!collapseExpandPressed && isPressed) {
                isPressed = false;
                return callOnClick();
            }
            collapseExpandPressed = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            collapseExpandPressed = false;
            isPressed = false;
        }

        // Keeps receiving the gesture only while a press outside the button is active, for example
        // true after such a down and false after a cancel.
        result = (collapseExpandPressed || !isPressed) ? false : defaultResult;

        return result;
    }

    /**
     * Children are added in this order, so later ones draw on top: thumbs at the bottom, then
     * avatars and captions, with the toggle button last.
     */
    private void createViews(Context context) {
        createThumbImages(context);
        createUserImages(context);
        createTextViews(context);
        createExpandCollapseButton(context);
    }

    private void createExpandCollapseButton(Context context) {
        collapseExpandButton = new ImageView(context);
        collapseExpandButton.setPadding(PADDING_COLLAPSE_EXPAND_BTN, PADDING_COLLAPSE_EXPAND_BTN, PADDING_COLLAPSE_EXPAND_BTN, PADDING_COLLAPSE_EXPAND_BTN);
        collapseExpandButton.setImageResource(RES_COLLAPSE_EXPAND_BTN);
        collapseExpandButton.setClickable(true);
        collapseExpandButton.setAlpha(0);
        // Taps only count while the button is fully opaque, which updateCollapseExpandAlpha sets
        // only when a reaction image exists; at alpha 0 the button ignores clicks.
        collapseExpandButton.setOnClickListener(v -> {
            if (v.getAlpha() == 1) {
                setCollapsed(!collapsed);
            }
        });
        // -2 is WRAP_CONTENT; onMeasure still limits the button to the side column width.
        addView(collapseExpandButton, -2, -2);
    }

    /**
     * The two avatars are created at a fixed SIZE_USER_IMAGE and disabled; updateSenderImages
     * later gives the bitmap to only one of them.
     */
    private void createUserImages(Context context) {
        senderImageLeft = new ImageView(context);
        senderImageLeft.setOval(true);
        senderImageLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        senderImageLeft.setEnabled(false);
        setClickable(false);
        addView(senderImageLeft, SIZE_USER_IMAGE, SIZE_USER_IMAGE);

        senderImageRight = new ImageView(context);
        senderImageRight.setOval(true);
        senderImageRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        senderImageRight.setEnabled(false);
        setClickable(false);
        addView(senderImageRight, SIZE_USER_IMAGE, SIZE_USER_IMAGE);
    }

    /**
     * Both thumbs use the MATCH_PARENT (-1) params, but onMeasure gives each an exact square size.
     */
    private void createThumbImages(Context context) {
        contentThumbImage = new ImageView(context);
        contentThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentThumbImage.setForeground(contentOverlayDrawable);
        contentThumbImage.setEnabled(false);
        setClickable(false);
        addView(contentThumbImage, -1, -1);

        reactionThumbImage = new ImageView(context);
        reactionThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        reactionThumbImage.setForeground(reactionOverlayDrawable);
        reactionThumbImage.setEnabled(false);
        setClickable(false);
        addView(reactionThumbImage, -1, -1);
    }

    /**
     * Single-line captions with horizontal padding, styled by separate text appearances for
     * content and reaction.
     */
    private void createTextViews(Context context) {
        contentTextView = new TextView(context);
        contentTextView.setTextAppearance(context, RES_TEXT_APPEARANCE_CONTENT);
        contentTextView.setPadding(PADDING_TEXT_HORIZONTAL, 0, PADDING_TEXT_HORIZONTAL, 0);
        contentTextView.setSingleLine();
        contentTextView.setGravity(contentTextGravity);
        addView(contentTextView, -1, -2);

        reactionTextView = new TextView(context);
        reactionTextView.setTextAppearance(context, RES_TEXT_APPEARANCE_REACTION);
        reactionTextView.setPadding(PADDING_TEXT_HORIZONTAL, 0, PADDING_TEXT_HORIZONTAL, 0);
        reactionTextView.setSingleLine();
        reactionTextView.setGravity(reactionTextGravity);
        addView(reactionTextView, -1, -2);
    }

    private boolean isGravityLeft() {
        return gravity == Gravity.LEFT;
    }

    /**
     * Points the toggle arrow by side: 0 degrees for left gravity, 180 for anything else.
     */
    private float calcCollapseExpandGravityRotation() {
        return isGravityLeft() ? 0 : 180;
    }

    /**
     * With a width of 400 px, thumb 150, button 30 and button margin 10: expanded left gives
     * 400-50+10 = 360, expanded right 50-10-30 = 10, collapsed left 50+15+150+10 = 225, and
     * collapsed right 400-10-30-150-50-15 = 145.
     */
    private float calcCollapseExpandX() {
        boolean showExpanded = !collapsed && reactionImageBitmap != null;
        return showExpanded ? isGravityLeft() ? (getWidth() - MARGIN_THUMB_HORIZONTAL + expandCollapseHorizontalMargin) :
                (MARGIN_THUMB_HORIZONTAL - expandCollapseHorizontalMargin - collapseExpandMeasuredSize) :
                isGravityLeft() ? (MARGIN_THUMB_HORIZONTAL + AMT_COLLAPSED_ITEM_REVEAL + thumbImageMeasuredSize + expandCollapseHorizontalMargin) :
                        (getWidth() - expandCollapseHorizontalMargin - collapseExpandMeasuredSize - thumbImageMeasuredSize - MARGIN_THUMB_HORIZONTAL - AMT_COLLAPSED_ITEM_REVEAL);
    }

    /**
     * Computes target positions, scale and alpha for the three states (expanded, collapsed with a
     * reaction, no reaction), then applies them either at once or as a 200 ms animation; the work
     * is posted to the main handler.
     */
    private void updateCollapsedState(boolean animated) {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            boolean showExpanded = !collapsed && reactionImageBitmap != null;
            float contentX, reactionX, contentScale, contentAlpha, contentTextAlpha;
            // Expanded ignores gravity. The reaction's right edge sits MARGIN_THUMB_HORIZONTAL
            // short of getWidth(), and the content thumb sits one thumb width to its left, so the
            // two fill the content area.
            if (showExpanded) {
                reactionX = getWidth() - MARGIN_THUMB_HORIZONTAL - thumbImageMeasuredSize;
                contentX = reactionX - thumbImageMeasuredSize;
                contentScale = 1f;
                contentAlpha = 1f;
                contentTextAlpha = 1f;
            } else if (reactionImageBitmap != null) {
                if (isGravityLeft()) {
                    reactionX = MARGIN_THUMB_HORIZONTAL;
                    contentX = reactionX + revealTranslation;
                } else {
                    reactionX = getWidth() - MARGIN_THUMB_HORIZONTAL - thumbImageMeasuredSize;
                    contentX = reactionX - revealTranslation;
                }
                contentScale = SCALE_COLLAPSED_ITEM;
                contentAlpha = ALPHA_COLLAPSED_ITEM;
                contentTextAlpha = 0f;
            } else {
                if (isGravityLeft()) {
                    reactionX = MARGIN_THUMB_HORIZONTAL;
                    contentX = reactionX;
                } else {
                    reactionX = getWidth() - MARGIN_THUMB_HORIZONTAL - thumbImageMeasuredSize;
                    contentX = reactionX;
                }
                contentScale = 1f;
                contentAlpha = 1f;
                contentTextAlpha = 1f;
            }
            float collapseExpandX = calcCollapseExpandX();
            float collapseExpandRotation = collapseExpandGravityRotation + (showExpanded ? 180 : 0);

            // When expanded, the second and fourth radii of the content thumb and the first and
            // third of the reaction thumb drop to 0; in every other case all four radii use
            // cornerRadius.
            contentThumbImage.setCornerRadius(cornerRadius,
                    showExpanded ? 0 : cornerRadius,
                    cornerRadius,
                    showExpanded ? 0 : cornerRadius);
            reactionThumbImage.setCornerRadius(showExpanded ? 0 : cornerRadius,
                    cornerRadius,
                    showExpanded ? 0 : cornerRadius,
                    cornerRadius);

            // Running animators are cancelled first, so a new state starts from the current values
            // and an earlier animation cannot overwrite it.
            contentThumbImage.animate().cancel();
            contentTextView.animate().cancel();
            reactionThumbImage.animate().cancel();
            reactionTextView.animate().cancel();
            collapseExpandButton.animate().cancel();

            if (!animated) {
                // In the editor the bounds are shifted with offsetLeftAndRight rather than setX,
                // and no scale or rotation is applied; this is why onMeasure uses the unscaled
                // reveal amount there.
                if (isInEditMode()) {
                    reactionThumbImage.offsetLeftAndRight(Math.round(reactionX));
                    reactionTextView.offsetLeftAndRight(Math.round(reactionX));
                    contentThumbImage.offsetLeftAndRight(Math.round(contentX));
                    contentTextView.offsetLeftAndRight(Math.round(contentX));
                    collapseExpandButton.offsetLeftAndRight(Math.round(collapseExpandX));
                } else {
                    // setX sets a translation relative to the left edge given in onLayout, so the
                    // final x is absolute within this view.
                    reactionThumbImage.setX(reactionX);
                    reactionTextView.setX(reactionX);
                    contentThumbImage.setX(contentX);
                    contentTextView.setX(contentX);
                    contentThumbImage.setScaleX(contentScale);
                    contentThumbImage.setScaleY(contentScale);
                    collapseExpandButton.setX(collapseExpandX);
                    collapseExpandButton.setRotation(collapseExpandRotation);
                }
                // Alpha is set in both non-animated branches, so the collapsed content fades to
                // 0.5 and its caption hides even in the editor.
                contentThumbImage.setAlpha(contentAlpha);
                contentTextView.setAlpha(contentTextAlpha);
            } else {
                reactionThumbImage.animate().setInterpolator(INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND)
                        .setDuration(DURATION_ANIMATION_COLLAPSE_EXPAND).x(reactionX);
                reactionTextView.animate().setInterpolator(INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND)
                        .setDuration(DURATION_ANIMATION_COLLAPSE_EXPAND).x(reactionX);
                contentThumbImage.animate().setInterpolator(INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND)
                        .setDuration(DURATION_ANIMATION_COLLAPSE_EXPAND).x(contentX)
                        .scaleX(contentScale)
                        .scaleY(contentScale)
                        .alpha(contentAlpha);
                contentTextView.animate().setInterpolator(INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND)
                        .setDuration(DURATION_ANIMATION_COLLAPSE_EXPAND).x(contentX)
                        .alpha(contentTextAlpha);
                collapseExpandButton.animate().setInterpolator(INTERPOLATOR_ANIMATION_COLLAPSE_EXPAND)
                        .setDuration(DURATION_ANIMATION_COLLAPSE_EXPAND).x(collapseExpandX)
                        .rotation(collapseExpandRotation);
            }
        });
    }

    /**
     * Refreshes everything that depends on left or right gravity; setGravity calls
     * updateCollapsedState afterwards for the thumbs.
     */
    private void updateGravity() {
        updateCollapseExpandRotation();
        updateCollapseExpandPos();
        updateSenderImages();
    }

    private void updateCollapseExpandRotation() {
        ThreadUtil.postOnHandler(mainHandler, () -> {
            collapseExpandGravityRotation = calcCollapseExpandGravityRotation();
            // Collapsed left gives 0 and expanded left gives 180; right gravity gives 180
            // collapsed and 360 expanded.
            boolean showExpanded = !collapsed && reactionImageBitmap != null;
            float collapseExpandRotation = collapseExpandGravityRotation + (showExpanded ? 180 : 0);
            collapseExpandButton.setRotation(collapseExpandRotation);
        });
    }

    private void updateCollapseExpandPos() {
        ThreadUtil.postOnHandler(mainHandler, () -> collapseExpandButton.setX(calcCollapseExpandX()));
    }

    private void updateCollapseExpandAlpha() {
        // The toggle is shown only when there is a reaction image to expand to; its click handler
        // checks this alpha.
        ThreadUtil.postOnHandler(mainHandler, () -> collapseExpandButton.setAlpha(reactionImageBitmap != null ? 1f : 0f));
    }

    private void updateSenderImages() {
        // Only the avatar on the gravity side gets the bitmap; the other is cleared to null, so it
        // shows nothing.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            senderImageLeft.setImageBitmap(isGravityLeft() ? senderImageBitmap : null);
            senderImageRight.setImageBitmap(!isGravityLeft() ? senderImageBitmap : null);
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        boolean unspecifiedWidth = widthMode == MeasureSpec.UNSPECIFIED;
        // With an unspecified width the size is usually 0, so contentWidth clamps to 0 and the
        // thumbs measure as empty.
        if (unspecifiedWidth) {
            Log.w(getClass().getSimpleName(), "Width mode should be specified. This view will not be displayed correctly");
        }
        boolean unspecifiedHeight = heightMode == MeasureSpec.UNSPECIFIED;

        int padH = Math.min(getPaddingLeft() + getPaddingRight(), widthSize);
        // With an unspecified height, comparing against MAX_VALUE keeps the full vertical padding.
        int padV = Math.min(getPaddingTop() + getPaddingBottom(), unspecifiedHeight ? Integer.MAX_VALUE : heightSize);
        widthSize -= padH;
        if (!unspecifiedHeight) {
            heightSize -= padV;
        }

        int contentWidth = Math.max(widthSize - MARGIN_THUMB_HORIZONTAL - MARGIN_THUMB_HORIZONTAL, 0);
        int contentThumbSize = contentWidth / 2;
        // Thumbs stay square unless an exact or at-most height is smaller; for example, a height
        // of 120 with thumbs of 150 gives 150 by 120 thumbs.
        int contentThumbHeight = unspecifiedHeight ? contentThumbSize : Math.min(contentThumbSize, heightSize);
        int userImageWidth = Math.min(MARGIN_THUMB_HORIZONTAL + MARGIN_THUMB_HORIZONTAL, widthSize) / 2;
        // Caption room is what remains below the thumbs and the 1dp gap: a height of 200 with
        // thumbs of 150 leaves 49 at most; with an unspecified height the thumb height is used as
        // the limit.
        int contentTextHeight = unspecifiedHeight ? contentThumbHeight : Math.max(heightSize - contentThumbHeight - MARGIN_TEXT_TOP, 0);
        int userImageSize = Math.min(userImageWidth, SIZE_USER_IMAGE);

        int userImageSpec = MeasureSpec.makeMeasureSpec(userImageSize, MeasureSpec.EXACTLY);
        senderImageLeft.measure(userImageSpec, userImageSpec);
        senderImageRight.measure(userImageSpec, userImageSpec);

        // The button may be at most one side column wide, so it fits in the margin beside the
        // thumbs.
        int collapseExpandButtonWidthSpec = MeasureSpec.makeMeasureSpec(userImageWidth, MeasureSpec.AT_MOST);
        int collapseExpandButtonHeightSpec = MeasureSpec.makeMeasureSpec(unspecifiedHeight ? contentThumbSize : heightSize, MeasureSpec.AT_MOST);
        collapseExpandButton.measure(collapseExpandButtonWidthSpec, collapseExpandButtonHeightSpec);

        int contentThumbWidthSpec = MeasureSpec.makeMeasureSpec(contentThumbSize, MeasureSpec.EXACTLY);
        int contentThumbHeightSpec = MeasureSpec.makeMeasureSpec(contentThumbHeight, MeasureSpec.EXACTLY);
        contentThumbImage.measure(contentThumbWidthSpec, contentThumbHeightSpec);

        int reactionThumbWidthSpec = MeasureSpec.makeMeasureSpec(contentThumbSize, MeasureSpec.EXACTLY);
        int reactionThumbHeightSpec = MeasureSpec.makeMeasureSpec(contentThumbHeight, MeasureSpec.EXACTLY);
        reactionThumbImage.measure(reactionThumbWidthSpec, reactionThumbHeightSpec);

        // The 1dp gap above the captions is dropped when no caption room remains.
        int textTopMargin = contentTextHeight > 0 ? MARGIN_TEXT_TOP : 0;
        int contentTextWidthSpec = MeasureSpec.makeMeasureSpec(contentThumbSize, MeasureSpec.EXACTLY);
        int contentTextHeightSpec = MeasureSpec.makeMeasureSpec(contentTextHeight, MeasureSpec.AT_MOST);
        contentTextView.measure(contentTextWidthSpec, contentTextHeightSpec);

        int reactionTextWidthSpec = MeasureSpec.makeMeasureSpec(contentThumbSize, MeasureSpec.EXACTLY);
        int reactionTextHeightSpec = MeasureSpec.makeMeasureSpec(contentTextHeight, MeasureSpec.AT_MOST);
        reactionTextView.measure(reactionTextWidthSpec, reactionTextHeightSpec);

        thumbImageMeasuredSize = contentThumbSize;
        thumbHorizontalMeasuredMargin = userImageWidth;

        collapseExpandMeasuredSize = collapseExpandButton.getMeasuredWidth();
        // Horizontal insets that centre the button and the avatar in a side column; for example, a
        // 50 px column and a 30 px button give (50-30)/2 = 10.
        expandCollapseHorizontalMargin = Math.max((userImageWidth - collapseExpandMeasuredSize) / 2, 0);
        senderImageHorizontalMargin = Math.max((userImageWidth - userImageSize) / 2, 0);

        if (isInEditMode()) {
            revealTranslation = AMT_COLLAPSED_ITEM_REVEAL;
        } else {
            // Scaling to 0.8 about the centre pulls each edge in by size*0.1, so that amount is
            // added back; with a thumb of 150, 15 + 150*0.2/2 gives 30, and 15 px of the shrunk
            // thumb still shows.
            revealTranslation = AMT_COLLAPSED_ITEM_REVEAL + (contentThumbSize * (1f - SCALE_COLLAPSED_ITEM) / 2f);
        }

        // Height is the thumb height plus the gap plus the taller of the two captions, so the cell
        // fits its content.
        setMeasuredDimension(padH + userImageWidth + userImageWidth + contentWidth, padV +
                contentThumbHeight + textTopMargin + Math.max(contentTextView.getMeasuredHeight(), reactionTextView.getMeasuredHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int paddingL = Math.min(getPaddingLeft(), width);
        int paddingT = Math.min(getPaddingTop(), height);
        int paddingR = Math.max(paddingL, width - getPaddingRight());
        int paddingB = Math.max(paddingT, height - getPaddingBottom());

        //content
        int contentL = paddingL;
        int contentR = Math.min(paddingR, contentL + contentThumbImage.getMeasuredWidth());
        int contentT = paddingT;
        int contentB = Math.min(paddingB, contentT + contentThumbImage.getMeasuredHeight());
        contentThumbImage.layout(contentL, contentT, contentR, contentB);
        // The overlays are thumb foregrounds, so their bounds are in the thumb's own coordinates
        // and start at 0,0.
        contentOverlayDrawable.setBounds(0, 0, contentThumbImage.getMeasuredWidth(), contentThumbImage.getMeasuredHeight());

        int reactionL = paddingL;
        int reactionR = Math.min(paddingR, reactionL + reactionThumbImage.getMeasuredWidth());
        int reactionT = paddingT;
        int reactionB = Math.min(paddingB, reactionT + reactionThumbImage.getMeasuredHeight());
        reactionThumbImage.layout(reactionL, reactionT, reactionR, reactionB);
        reactionOverlayDrawable.setBounds(0, 0, reactionThumbImage.getMeasuredWidth(), reactionThumbImage.getMeasuredHeight());

        // Both avatars are bottom-aligned with the lower edge of the thumbs.
        int senderB = Math.max(contentB, reactionB);
        // The left avatar is inset from x 0 rather than from the left padding; the right one is
        // mirrored from the right padding edge.
        int senderLL = Math.min(senderImageHorizontalMargin, paddingR);
        int senderLR = Math.min(paddingR, senderLL + senderImageLeft.getMeasuredWidth());
        int senderLT = Math.max(senderB - senderImageLeft.getMeasuredHeight(), 0);
        int senderLB = senderB;
        senderImageLeft.layout(senderLL, senderLT, senderLR, senderLB);

        int senderRR = Math.max(paddingR - senderImageHorizontalMargin, paddingL);
        int senderRT = Math.max(senderB - senderImageRight.getMeasuredHeight(), 0);
        int senderRB = senderB;
        int senderRL = Math.max(paddingL, senderRR - senderImageRight.getMeasuredWidth());
        senderImageRight.layout(senderRL, senderRT, senderRR, senderRB);

        //expand / collapse button
        int collapseExpandL = paddingL;
        int collapseExpandR = Math.min(paddingR, collapseExpandL + collapseExpandButton.getMeasuredWidth());
        // Centres the button vertically on the thumb band; with a top of 0, thumbs ending at 150
        // and a 30 px button, the top is 60.
        int collapseExpandT = paddingT + (senderB - paddingT - collapseExpandButton.getMeasuredHeight()) / 2;
        int collapseExpandB = Math.min(paddingB, collapseExpandT + collapseExpandButton.getMeasuredHeight());
        collapseExpandButton.layout(collapseExpandL, collapseExpandT, collapseExpandR, collapseExpandB);

        //text
        int contentTextL = contentL;
        int contentTextR = Math.min(contentTextL + contentTextView.getMeasuredWidth(), paddingR);
        // Captions start 1dp below the thumbs and are clamped to the bottom padding edge, so they
        // may be cut short or have zero height.
        int contentTextT = Math.min(senderB + MARGIN_TEXT_TOP, paddingB);
        int contentTextB = Math.min(contentTextT + contentTextView.getMeasuredHeight(), paddingB);
        contentTextView.layout(contentTextL, contentTextT, contentTextR, contentTextB);

        int reactionTextL = reactionL;
        int reactionTextR = Math.min(reactionTextL + reactionTextView.getMeasuredWidth(), paddingR);
        int reactionTextT = Math.min(senderB + MARGIN_TEXT_TOP, paddingB);
        int reactionTextB = Math.min(reactionTextT + reactionTextView.getMeasuredHeight(), paddingB);
        reactionTextView.layout(reactionTextL, reactionTextT, reactionTextR, reactionTextB);

        // Re-applies positions with no animation, since layout may have changed getWidth() and the
        // measured sizes.
        updateCollapsedState(false);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Does nothing if the value is unchanged; otherwise it animates to the new state and tells
     * listeners, including the binding adapter, the new value.
     */
    public void setCollapsed(boolean collapsed) {
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            updateCollapsedState(true);
            collapsedStateChangedEventHandler.trigger(this, collapsed);
        }
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Refreshes only when the value crosses between LEFT and any other gravity; switching from
     * RIGHT to another non-left value only stores it.
     */
    public void setGravity(int gravity) {
        boolean wasGravityLeft = isGravityLeft();
        this.gravity = gravity;
        if (wasGravityLeft != isGravityLeft()) {
            updateGravity();
            updateCollapsedState(false);
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Radii are re-applied without animation through updateCollapsedState, which also re-applies
     * the current positions.
     */
    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            updateCollapsedState(false);
        }
    }

    public CharSequence getContentText() {
        return contentText;
    }

    /**
     * No equality check; the field and the TextView are set on every call, and null is passed
     * through to setText.
     */
    public void setContentText(CharSequence text) {
        this.contentText = text;
        contentTextView.setText(text);
    }

    public CharSequence getReactionText() {
        return reactionText;
    }

    public void setReactionText(CharSequence text) {
        this.reactionText = text;
        reactionTextView.setText(text);
    }

    public Bitmap getSenderImageBitmap() {
        return senderImageBitmap;
    }

    /**
     * Compared by reference, so passing the same Bitmap object again does nothing.
     */
    public void setSenderImageBitmap(Bitmap senderImageBitmap) {
        if (this.senderImageBitmap != senderImageBitmap) {
            this.senderImageBitmap = senderImageBitmap;
            updateSenderImages();
        }
    }

    public int getContentTextGravity() {
        return contentTextGravity;
    }

    /**
     * Affects only the caption's alignment inside its view; the caption's position is still set by
     * the collapse logic.
     */
    public void setContentTextGravity(int gravity) {
        if (contentTextGravity != gravity) {
            contentTextGravity = gravity;
            contentTextView.setGravity(gravity);
        }
    }

    public int getReactionTextGravity() {
        return reactionTextGravity;
    }

    public void setReactionTextGravity(int textGravity) {
        if (reactionTextGravity != textGravity) {
            reactionTextGravity = textGravity;
            reactionTextView.setGravity(textGravity);
        }
    }

    public Bitmap getContentImageBitmap() {
        return contentImageBitmap;
    }

    /**
     * Only the thumb image changes; the layout state does not depend on the content bitmap.
     */
    public void setContentImageBitmap(Bitmap bitmap) {
        if (contentImageBitmap != bitmap) {
            contentImageBitmap = bitmap;
            contentThumbImage.setImageBitmap(bitmap);
        }
    }

    public Bitmap getReactionImageBitmap() {
        return reactionImageBitmap;
    }

    /**
     * The button's visibility is updated every time, but positions jump without animation only
     * when the visible expanded state flips; for example, setting a first reaction image while not
     * collapsed switches straight to the side-by-side layout.
     */
    public void setReactionImageBitmap(Bitmap bitmap) {
        if (reactionImageBitmap != bitmap) {
            boolean wasShownExpanded = !collapsed && reactionImageBitmap != null;
            reactionImageBitmap = bitmap;
            reactionThumbImage.setImageBitmap(bitmap);
            updateCollapseExpandAlpha();
            boolean isShownExpanded = !collapsed && reactionImageBitmap != null;
            if (wasShownExpanded != isShownExpanded) {
                updateCollapsedState(false);
            }
        }
    }

    public Bitmap getContentOverlayImageBitmap() {
        return contentOverlayDrawable.getBitmap();
    }

    /**
     * These overlay setters change only the foreground drawables; no relayout or position update
     * follows.
     */
    public void setContentOverlayImageBitmap(Bitmap bitmap) {
        contentOverlayDrawable.setBitmap(bitmap);
    }

    public int getContentOverlayColor() {
        return contentOverlayDrawable.getBackgroundColor();
    }

    public void setContentOverlayColor(int color) {
        contentOverlayDrawable.setBackgroundColor(color);
    }

    public Bitmap getReactionOverlayImageBitmap() {
        return reactionOverlayDrawable.getBitmap();
    }

    public void setReactionOverlayImageBitmap(Bitmap bitmap) {
        reactionOverlayDrawable.setBitmap(bitmap);
    }

    public int getReactionOverlayColor() {
        return reactionOverlayDrawable.getBackgroundColor();
    }

    public void setReactionOverlayColor(int color) {
        reactionOverlayDrawable.setBackgroundColor(color);
    }
}
