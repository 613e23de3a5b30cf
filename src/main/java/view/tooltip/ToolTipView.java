package view.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import drawable.ColorStyleShapeDrawable;
import drawable.shape.PointerShape;

/**
 * A coloured bubble with text and a pointer, placed above the view it points at when there is
 * room, else below it, and kept inside its parent. It points at the view's centre, or at the
 * centre of a part of the view (a rect in the view's own coordinates).
 */
public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {

    private static final int ANIMATION_DURATION = 300;
    private static final int POINTER_WIDTH_DP = 16;
    private static final int POINTER_HEIGHT_DP = 8;
    private static final int CORNER_RADIUS_DP = 6;
    private static final int TEXT_PADDING_HORIZONTAL_DP = 12;
    private static final int TEXT_PADDING_VERTICAL_DP = 8;
    private static final int EDGE_MARGIN_DP = 8;

    private final float density;
    private final View topPointer;
    private final View bottomPointer;
    private final TextView textView;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private final ColorStyleShapeDrawable topPointerDrawable;
    private final ColorStyleShapeDrawable bottomPointerDrawable;
    private ToolTip toolTip;
    private View anchorView;
    private final Rect anchorSubRect = new Rect();
    private boolean positioned;
    private boolean removing;

    public ToolTipView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setClipChildren(false);
        // Containers such as a FrameLayout would otherwise stretch the bubble over themselves.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until placed on the first draw.
        setVisibility(INVISIBLE);

        int pointerWidth = dp(POINTER_WIDTH_DP);
        int pointerHeight = dp(POINTER_HEIGHT_DP);

        topPointerDrawable = new ColorStyleShapeDrawable(new PointerShape(PointerShape.DIRECTION_UP));
        topPointer = new View(context);
        topPointer.setBackground(topPointerDrawable);
        addView(topPointer, new LayoutParams(pointerWidth, pointerHeight));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(TEXT_PADDING_HORIZONTAL_DP), dp(TEXT_PADDING_VERTICAL_DP),
                dp(TEXT_PADDING_HORIZONTAL_DP), dp(TEXT_PADDING_VERTICAL_DP));
        bubbleBackground.setCornerRadius(dp(CORNER_RADIUS_DP));
        textView.setBackground(bubbleBackground);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bottomPointerDrawable = new ColorStyleShapeDrawable(new PointerShape(PointerShape.DIRECTION_DOWN));
        bottomPointer = new View(context);
        bottomPointer.setBackground(bottomPointerDrawable);
        addView(bottomPointer, new LayoutParams(pointerWidth, pointerHeight));
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    public void setToolTip(ToolTip toolTip, View view) {
        setToolTip(toolTip, view, null);
    }

    /**
     * @param subRect The part of the view to point at, in the view's coordinates; null or empty
     *                means the whole view.
     */
    public void setToolTip(ToolTip toolTip, View view, Rect subRect) {
        this.toolTip = toolTip;
        this.anchorView = view;
        if (subRect != null && !subRect.isEmpty()) {
            anchorSubRect.set(subRect);
        } else {
            anchorSubRect.setEmpty();
        }

        if (toolTip.getTextResId() != 0) {
            textView.setText(toolTip.getTextResId());
        } else {
            textView.setText(toolTip.getText());
        }
        bubbleBackground.setColor(toolTip.getColor());
        topPointerDrawable.getPaint().setColor(toolTip.getColor());
        bottomPointerDrawable.getPaint().setColor(toolTip.getColor());

        // Both pointers count in the measured height until applyPosition hides one.
        topPointer.setVisibility(VISIBLE);
        bottomPointer.setVisibility(VISIBLE);
        positioned = false;
        getViewTreeObserver().addOnPreDrawListener(this);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bubble never gets wider than the parent less a margin on each side.
        ViewParent parent = getParent();
        if (parent instanceof View && ((View) parent).getWidth() > 0) {
            int maxWidth = ((View) parent).getWidth() - 2 * dp(EDGE_MARGIN_DP);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onPreDraw() {
        if (!positioned && getWidth() > 0 && anchorView != null && getParent() instanceof View) {
            positioned = true;
            getViewTreeObserver().removeOnPreDrawListener(this);
            applyPosition();
            // The first frame is skipped so the bubble appears already in place.
            return false;
        }
        return true;
    }

    private void applyPosition() {
        View parent = (View) getParent();
        int[] anchorLocation = new int[2];
        int[] parentLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        parent.getLocationOnScreen(parentLocation);

        Rect target = new Rect();
        if (anchorSubRect.isEmpty()) {
            target.set(0, 0, anchorView.getWidth(), anchorView.getHeight());
        } else {
            target.set(anchorSubRect);
        }
        target.offset(anchorLocation[0] - parentLocation[0], anchorLocation[1] - parentLocation[1]);

        int margin = dp(EDGE_MARGIN_DP);
        int width = getWidth();
        int height = getHeight();
        int pointerHeight = dp(POINTER_HEIGHT_DP);
        // Above when the bubble fits there, else below. Either way only one pointer shows and
        // the hidden one's height is not counted.
        boolean above = target.top - (height - pointerHeight) >= 0;
        topPointer.setVisibility(above ? GONE : VISIBLE);
        bottomPointer.setVisibility(above ? VISIBLE : GONE);
        int shownHeight = height - pointerHeight;

        float x = target.centerX() - width / 2f;
        x = Math.max(margin, Math.min(x, parent.getWidth() - margin - width));
        float y = above ? target.top - shownHeight : target.bottom;
        setX(x);
        setY(y);

        // The pointer sits under the target's centre, within the bubble's rounded corners.
        View pointer = above ? bottomPointer : topPointer;
        int cornerInset = dp(CORNER_RADIUS_DP);
        float pointerX = target.centerX() - x - pointer.getWidth() / 2f;
        pointerX = Math.max(cornerInset, Math.min(pointerX, width - cornerInset - pointer.getWidth()));
        pointer.setTranslationX(pointerX - pointer.getLeft());

        setPivotX(pointerX + pointer.getWidth() / 2f);
        setPivotY(above ? shownHeight : 0);
        setVisibility(VISIBLE);
        animateIn(above);
    }

    private void animateIn(boolean above) {
        ToolTip.AnimationType type = toolTip != null ? toolTip.getAnimationType() : ToolTip.AnimationType.NONE;
        if (type == ToolTip.AnimationType.FROM_MASTER_VIEW) {
            setScaleX(0f);
            setScaleY(0f);
            setAlpha(0f);
            animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
        } else if (type == ToolTip.AnimationType.FROM_TOP) {
            float y = getY();
            setTranslationY(getTranslationY() - (y + getHeight()));
            animate().y(y).setDuration(ANIMATION_DURATION).setListener(null);
        }
    }

    /**
     * Animates out the way the bubble came in and then detaches it from its parent.
     */
    public void remove() {
        if (removing) {
            return;
        }
        removing = true;
        getViewTreeObserver().removeOnPreDrawListener(this);
        ToolTip.AnimationType type = toolTip != null ? toolTip.getAnimationType() : ToolTip.AnimationType.NONE;
        if (!positioned || type == ToolTip.AnimationType.NONE) {
            detach();
        } else {
            animate().cancel();
            if (type == ToolTip.AnimationType.FROM_MASTER_VIEW) {
                animate().scaleX(0f).scaleY(0f).alpha(0f);
            } else {
                animate().y(-getHeight());
            }
            animate().setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    detach();
                }
            });
        }
    }

    private void detach() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }
}
