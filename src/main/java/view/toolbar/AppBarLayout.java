package view.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The design library's app bar, with offset listeners that receive this type. Its layout params
 * ({@code AppBarLayout.LayoutParams} with the SCROLL_FLAG_* constants), setExpanded and
 * setTargetElevation are the library's.
 */
public class AppBarLayout extends android.support.design.widget.AppBarLayout {

    /**
     * Each listener of ours is registered with the library through one adapter, kept here so that
     * removal finds it again.
     */
    private final Map<OnOffsetChangedListener, android.support.design.widget.AppBarLayout.OnOffsetChangedListener>
            offsetChangedAdapters = new HashMap<>();

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding the same listener twice has no further effect.
     */
    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        if (listener != null && !offsetChangedAdapters.containsKey(listener)) {
            android.support.design.widget.AppBarLayout.OnOffsetChangedListener adapter =
                    new android.support.design.widget.AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(android.support.design.widget.AppBarLayout layout, int verticalOffset) {
                            listener.onOffsetChanged(AppBarLayout.this, verticalOffset);
                        }
                    };
            offsetChangedAdapters.put(listener, adapter);
            addOnOffsetChangedListener(adapter);
        }
    }

    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        android.support.design.widget.AppBarLayout.OnOffsetChangedListener adapter =
                offsetChangedAdapters.remove(listener);
        if (adapter != null) {
            removeOnOffsetChangedListener(adapter);
        }
    }

    /**
     * Called whenever the bar's vertical offset changes: 0 when fully expanded, down to minus the
     * total scroll range when fully collapsed.
     */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout layout, int verticalOffset);
    }
}
