package view.tooltip;

/**
 * What a {@link ToolTipView} shows: text (a string resource or any CharSequence, spans included),
 * the bubble colour and how it appears.
 */
public class ToolTip {

    public enum AnimationType {
        /**
         * Grows out of the view it points at.
         */
        FROM_MASTER_VIEW,
        /**
         * Slides in from the top of its container.
         */
        FROM_TOP,
        /**
         * Appears without animation.
         */
        NONE
    }

    private CharSequence text;
    private int textResId;
    private int color = 0xFF000000;
    private AnimationType animationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip() {
    }

    /**
     * A resource id replaces text set earlier, and text replaces a resource id.
     */
    public ToolTip withText(int resId) {
        this.textResId = resId;
        this.text = null;
        return this;
    }

    public ToolTip withText(CharSequence text) {
        this.text = text;
        this.textResId = 0;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getColor() {
        return color;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }
}
