/*
 * Binds a "level" value onto an ImageView's current drawable; if no drawable is set, nothing
 * happens.
 */
package binding.adapter.imageview;

import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Level {
	@BindingAdapter("level")
	public static void setLevel(ImageView view, int level) {
		final Drawable d = view.getDrawable();
		if (d != null) {
			d.setLevel(level);
		}
	}

}
