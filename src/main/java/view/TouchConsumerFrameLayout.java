/*
 * A FrameLayout that controls which touches reach its children and whether it swallows them. When
 * clickable or disabled it intercepts every touch, so children get none. A disabled layout, or one
 * with alwaysConsume set, reports every event as handled.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evdevo.dumbstruck.R;

public class TouchConsumerFrameLayout extends FrameLayout {

	private boolean alwaysConsume;

	public TouchConsumerFrameLayout(Context context) {
		this(context, null);
	}

	public TouchConsumerFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchConsumerFrameLayout(Context context, AttributeSet attrs, @SuppressWarnings("SameParameterValue") int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TouchConsumerFrameLayout);
		try {
			// Index 0 of the TouchConsumerFrameLayout styleable; it defaults to false.
			alwaysConsume = a.getBoolean(0, alwaysConsume);
		} finally {
			a.recycle();
		}
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Clickable or disabled takes every gesture from the children; otherwise FrameLayout
        // decides.
        return isClickable() || !isEnabled() || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are consumed and go no further. With alwaysConsume set, even
        // touches FrameLayout did not handle count as consumed.
        return !isEnabled() || super.onTouchEvent(event) || alwaysConsume;
    }

	public boolean isAlwaysConsume() {
		return alwaysConsume;
	}

	public void setAlwaysConsume(boolean alwaysConsume) {
		this.alwaysConsume = alwaysConsume;
	}

}
