/*
 * Binds an "adapter" attribute to an AutoCompleteTextView, passing the adapter on only when it
 * also supports filtering.
 */
package binding.adapter.autocompletetextview;

import android.databinding.BindingAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

public class Adapter {
	@BindingAdapter("adapter")
	public static void setAdapter(AutoCompleteTextView view, ListAdapter adapter) {
		// A null or non-filterable adapter is ignored, so any adapter set earlier stays in place.
		if (view != null && adapter instanceof Filterable) {
			view.setAdapter((ListAdapter & Filterable) adapter);
		}
	}
}
