/*
 * Binds an "animate" flag to an ImageView, starting or stopping its drawable when that drawable is
 * Animatable.
 */
package binding.adapter.imageview;

import android.databinding.BindingAdapter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Animate {
	@BindingAdapter("animate")
	public static void setAnimate(ImageView view, boolean animate) {
		final Drawable d = view.getDrawable();
		if (d instanceof Animatable) {
			Animatable anim = (Animatable) d;
			// The isRunning checks stop a repeated true or false value from restarting or
			// re-stopping the animation.
			if (animate && !anim.isRunning()) {
				anim.start();
			}
			if (!animate && anim.isRunning()) {
				anim.stop();
			}
		}
	}

}
