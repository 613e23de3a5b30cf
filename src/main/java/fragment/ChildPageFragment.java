/*
 * Builds a fragment whose layout resource id travels in its argument bundle, inflates that layout
 * with data binding in onCreateView, and exposes the root view as a Page. Listeners on
 * pageCreatedEventHandler are triggered only after the page field holds the root, so they can
 * already call getPage.
 */
package fragment;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import event.Event;

import page.Page;

/**
 * Fragment that inflates a layout whose root view is a {@link Page}.
 */
public class ChildPageFragment extends Fragment {
	
	public static final String EXTRA_LAYOUT = "layout";
	
	public static final ChildPageFragment newInstance(int layout) {
		ChildPageFragment fragment = new ChildPageFragment();
		Bundle args = new Bundle(1);
		args.putInt(EXTRA_LAYOUT, layout);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the arguments set by newInstance; a fragment built without them has no bundle
		// to read.
		int layout = getArguments().getInt(EXTRA_LAYOUT);
		ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, container, false);
		try {
			// If the root is not a Page, the cast throws, the event is skipped and the error
			// logged, but the inflated view is still returned.
			page = ((Page<?>)binding.getRoot());
			pageCreatedEventHandler.trigger(this, page);
			Log.d(getClass().getSimpleName(), "page = " + page);
		} catch(Exception exception) {
			Log.e(getClass().getSimpleName(), "Could not initialize child page fragment.", exception);
		}
		return binding.getRoot();
	}
	
	public Page<?> getPage() {
		return page;
	}

	public static class PageCreatedEvent extends Event<ChildPageFragment, Page<?>> {
		@Override
		protected void trigger(ChildPageFragment sender, Page<?> args) {
			super.trigger(sender, args);
		}
	}
	public PageCreatedEvent pageCreatedEventHandler = new PageCreatedEvent();
	protected Page<?> page;

}
