package view;

import android.content.Context;
import android.util.AttributeSet;

//A touch consuming layout that is marked as a centered child,
//so it gets shifted to stay centered below a tab bar
public class NestedScrollingCenteredLayout extends TouchConsumerFrameLayout implements ScrollingViewCenteredChild{
    /**
     * Adds no behavior of its own. The marker interface alone makes the pager shift this layout up
     * by half the header height.
     */
    public NestedScrollingCenteredLayout(Context context) {
        super(context);
    }

    public NestedScrollingCenteredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollingCenteredLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
