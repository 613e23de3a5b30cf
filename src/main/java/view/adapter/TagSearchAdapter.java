/*
 * Backs a search box whose first character picks a tag and whose remaining text is sent to the app
 * server's search as a query for that tag's item class. The result list then shows the server's
 * matches. A Builder collects one TagConfig per tag character through TagConfigBuilder.add, and
 * build hands that map to the adapter. The filter's worker thread sets isFiltering through the
 * handler and waits for the server reply. publishResults then clears the flag, picks currentConfig
 * from the tag and replaces the items. Each row is a spinner while filtering, a data-bound cell
 * with a view model, or plain text in a TextView.
 */
package view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import java.util.ArrayList;
import java.util.List;

import model.appserver.ListPayloadResponse;

import service.AppServer;

import threading.Async;

import util.DisplayUtil;

import view.filter.DelayFilter;

import viewmodel.cell.ItemListCellViewModel;

public class TagSearchAdapter extends ArrayAdapter<Object> {

	private static final String TAG = "TagSearchAdapter";

	/**
	 * Type 0 is kept for the spinner row, and item rows use the config's index plus one, which is
	 * why getViewTypeCount adds one.
	 */
	protected final int VIEW_TYPE_LOADING_CELL = 0;
	protected final int VIEW_TYPE_ITEM_CELL = 1;

	private final AppServer appServer;
	/**
	 * Keyed by the tag character widened to an int.
	 */
	private final SparseArray<TagConfig> tagConfigs;
	private final LayoutInflater mInflater;
	
	/**
	 * While true, the list shows only the single spinner row, whatever items are stored.
	 */
	private boolean isFiltering;
	/**
	 * Set only in publishResults. While it is null, rows are drawn as the spinner too.
	 */
	private TagConfig currentConfig;
	/**
	 * Null means drop-down rows fall back to mInflater.
	 */
	private LayoutInflater mDropDownInflater;

    private TagSearchFilter mFilter;

    private TagSearchAdapter(Context context, AppServer appServer, SparseArray<TagConfig> tagConfigs) {
		super(context, 0);
		this.appServer = appServer;
		this.tagConfigs = tagConfigs;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return isFiltering ? 1 : super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// SparseArray keeps keys sorted and indexOfValue compares by identity. With configs for
		// '#' (35) and '@' (64), '#' is index 0, giving type 1, and '@' gives type 2.
		return (isFiltering || currentConfig == null) ? VIEW_TYPE_LOADING_CELL : tagConfigs.indexOfValue(currentConfig) + 1;
	}

	@Override
	public int getViewTypeCount() {
		return tagConfigs.size() + 1;
	}

	@Override
	public void setDropDownViewResource(@LayoutRes int resource) {
		// Applies only to the current config, so before any results are published it just logs the
		// warning.
		setDropDownViewResource(resource, currentConfig);
	}

	public void setDropDownViewResource(@LayoutRes int resource, char tag) {
		setDropDownViewResource(resource, tagConfigs.get(tag));
	}

	private void setDropDownViewResource(@LayoutRes int resource, TagConfig config) {
		if (config != null) {
			config.setDropDownResource(resource);
		} else {
			Log.w(TAG, "Cannot set a dropdown resource without a config");
		}
	}

	@TargetApi(23)
	@Override public void setDropDownViewTheme(Resources.Theme theme) {
		super.setDropDownViewTheme(theme);
		if (theme == null) {
			mDropDownInflater = null;
		} else if (theme == mInflater.getContext().getTheme()) {
			mDropDownInflater = mInflater;
		} else {
			final Context context = new ContextThemeWrapper(getContext(), theme);
			mDropDownInflater = LayoutInflater.from(context);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(mDropDownInflater == null ? mInflater : mDropDownInflater, position, convertView, parent, currentConfig, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(mInflater, position, convertView, parent, currentConfig, false);
	}

	private <T> View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent, TagConfig<T> config, boolean dropdown) {
		View view;

		// A recycled view is reused as is, since only the spinner row has type 0 and the list
		// recycles views by type.
		if (isFiltering || currentConfig == null) {
			if (convertView != null) {
				view = convertView;
			} else {
				FrameLayout frameLayout = new FrameLayout(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				frameLayout.setLayoutParams(params);
				frameLayout.setBackgroundColor(Color.WHITE);

				// The spinner is centred, 24 dp tall, with 8 dp above and below, on a white row.
				ProgressBar progressBar = new ProgressBar(frameLayout.getContext(), null, android.R.attr.progressBarStyleSmall);
				FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(24));
				progressParams.gravity = Gravity.CENTER;
				progressParams.bottomMargin = progressParams.topMargin = DisplayUtil.dpToPx(8);
				frameLayout.addView(progressBar, progressParams);
				view = frameLayout;
			}
		} else {

			// Drop-down rows use the config's drop-down layout, which add sets to the normal
			// layout when none was given.
			int resource = dropdown ? config.getDropDownResource() : config.getResource();
			Class<? extends ItemListCellViewModel<T>> vmCls = config.getVmCls();
			ViewDataBinding binding = null;
			ItemListCellViewModel<T> vm = null;

			// A freshly inflated bound view gets a new view model, if the config names a class.
			if (convertView == null) {
				view = inflater.inflate(resource, parent, false);
				if (isBindedView(view)) {
					binding = DataBindingUtil.bind(view);
					vm = createVm(vmCls);
				}
			} else {
				// A recycled bound view gets back the view model that bindVm stored on its root.
				view = convertView;
				if (isBindedView(view)) {
					binding = DataBindingUtil.getBinding(view);
					if (vmCls != null) {
						vm = getVm(binding);
					}
				}
			}

			// If the view is bound but has no view model, the view is returned without item data.
			if (binding != null) {
				if (vm != null) {
					vm.setCellItem((T) getItem(position));
					bindVm(binding, vm);
				}
			} else {

				int fieldId = config.getFieldId();
				TextView text;
				try {
					// This path is used when the layout is not data-bound. A field id of 0 means
					// the layout's root itself must be the TextView.
					if (fieldId == 0) {
						//  If no custom field is assigned, assume the whole resource is a TextView
						text = (TextView) view;
					} else {
						//  Otherwise, find the TextView field within the layout
						text = (TextView) view.findViewById(fieldId);
					}
				} catch (ClassCastException e) {
					Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
					throw new IllegalStateException(
							"ArrayAdapter requires the resource ID to be a TextView", e);
				}

				// Items that are not text are shown through toString.
				Object item = getItem(position);

				if (item instanceof CharSequence) {
					text.setText((CharSequence) item);
				} else {
					text.setText(item.toString());
				}
			}
		}
		return view;
	}

	private static boolean isBindedView(View view) {
		// A view counts as bound if it already has a binding or its tag is a String starting with
		// "layout/", the tag data binding puts on generated layout roots. Views shown in the
		// layout editor are excluded.
		return view != null && (DataBindingUtil.getBinding(view) != null || view.getTag() instanceof String && ((String)view.getTag()).startsWith("layout/")) && !view.isInEditMode();
	}

	private <T> ItemListCellViewModel<T> createVm(Class<? extends ItemListCellViewModel<T>> vmCls) {
		ItemListCellViewModel<T> vm = null;
		if (vmCls != null) {
			try {
				// This needs an accessible no-argument constructor. On failure it logs and returns
				// null, so the row stays unfilled.
				vm = vmCls.newInstance();
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Could not construct vm instance.", e);
			}
		}
		return vm;
	}

	private <T> ItemListCellViewModel<T> getVm(ViewDataBinding binding) {
		// Returns null when the root carries no model under R.id.viewModelTag.
		return binding != null ? (ItemListCellViewModel<T>) binding.getRoot().getTag(R.id.viewModelTag) : null;
	}

	private void bindVm(ViewDataBinding binding, ItemListCellViewModel<?> vm) {
		if(binding != null) {
			// Sets binding variable id 1 and keeps the model on the root so getVm can find it when
			// the view is recycled.
			binding.setVariable(1, vm);
			binding.getRoot().setTag(R.id.viewModelTag, vm);
		}
	}

	@Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created lazily once with 500 passed to DelayFilter, and reused for every query.
            mFilter = new TagSearchFilter(500);
        }
        return mFilter;
    }

	public boolean isFiltering() {
		return isFiltering;
	}

	public void setIsFiltering(boolean filtering) {
		// Refreshes the list only when the flag actually changes.
		if (filtering != isFiltering) {
			isFiltering = filtering;
			notifyDataSetChanged();
		}
	}

	private class TagSearchFilter extends DelayFilter {

		/**
		 * The tag of the last published query, or 0 when that query was empty.
		 */
		private char currentTag;

		public TagSearchFilter() {
		}

		public TagSearchFilter(int delayMillis) {
			super(delayMillis);
		}

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			// Switches the list to the loading cell until publishResults clears the flag. This runs
			// on the filter's worker thread, so the adapter is changed on the UI thread.
			Dumbstruck.runOnHandler(() -> setIsFiltering(true));

			FilterResults results = new FilterResults();

			// At least one character must follow the tag, so "#" alone returns empty results with
			// count 0.
			if (charSequence != null && charSequence.length() > 1 /*extra char for tag*/) {
				char tag = charSequence.charAt(0);
				// For "#cat", the tag is '#' and the search string is "cat".
				String searchStr = charSequence.toString().substring(1);
				TagConfig tagConfig = tagConfigs.get(tag);
				ArrayList<Object> searchResults = search(tagConfig, searchStr);
				// Null when the tag has no config, the config has no item class, there is no
				// server, or the reply code is negative. The results then stay at count 0.
				if (searchResults != null) {
					results.values = searchResults;
					results.count = searchResults.size();
				}
			}

			return results;
		}

		private <T> ArrayList<T> search(TagConfig<T> tagConfig, String searchStr) {
			ArrayList<T> results = null;
			if (!TextUtils.isEmpty(searchStr) && tagConfig != null && tagConfig.getItemCls() != null && TagSearchAdapter.this.appServer != null) {
				Class<T> itemCls = tagConfig.getItemCls();
				// Blocks this worker thread until the server replies, not the UI thread.
				ListPayloadResponse<T> resp = Async.await(TagSearchAdapter.this.appServer.search(searchStr, itemCls));
				// Codes of zero or more are taken as success.
				if (resp.getCode() >= 0) {
					results = resp.getPayload();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// Set directly without a separate notify. publishResults runs on the UI thread, and
			// the clear and addAll below change the data.
			isFiltering = false;
			// An empty query gives tag 0, whose lookup normally finds no config.
			currentTag = !TextUtils.isEmpty(charSequence) ? charSequence.charAt(0) : 0;
			TagSearchAdapter.this.currentConfig = tagConfigs.get(currentTag);
			TagSearchAdapter.this.clear();
			if (filterResults.count > 0) {
				TagSearchAdapter.this.addAll((List) filterResults.values);
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			CharSequence str = super.convertResultToString(resultValue);
			// Makes the chosen item's text carry the tag, so "cat" under '#' becomes "#cat", and
			// "#cat" stays as it is.
			if (currentTag > 0 && str.charAt(0) != currentTag) {
				str = Character.toString(currentTag) + str;
			}
			return str;
		}
	}

	/**
	 * Per-tag settings. Only the drop-down layout can change after construction.
	 */
	public static class TagConfig<T> {

		private final Class<T> itemCls;
		private final Class<? extends ItemListCellViewModel<T>> vmCls;
		private final int resource;
		private final int fieldId;
		private int dropDownResource;

		private TagConfig(Class<T> itemCls, Class<? extends ItemListCellViewModel<T>> vmCls, @LayoutRes int resource, @IdRes int fieldId, @LayoutRes int dropDownResource) {
			this.itemCls = itemCls;
			this.vmCls = vmCls;
			this.resource = resource;
			this.fieldId = fieldId;
			this.dropDownResource = dropDownResource;
		}

		public Class<T> getItemCls() {
			return itemCls;
		}

		public Class<? extends ItemListCellViewModel<T>> getVmCls() {
			return vmCls;
		}

		public int getResource() {
			return resource;
		}

		public int getDropDownResource() {
			return dropDownResource;
		}

		public void setDropDownResource(@LayoutRes int dropDownResource) {
			this.dropDownResource = dropDownResource;
		}

		public int getFieldId() {
			return fieldId;
		}
	}

	public static class TagConfigBuilder<T> {

		private final char tag;
		private final Builder builder;
		private final Class<T> itemCls;
		private @LayoutRes int resource;
		private @LayoutRes int dropDownResource;
		private @IdRes int fieldId;
		private Class<? extends ItemListCellViewModel<T>> vmCls;

		private TagConfigBuilder(Builder builder, char tag, Class<T> itemCls) {
			this.builder = builder;
			this.tag = tag;
			this.itemCls = itemCls;
		}

		public TagConfigBuilder setVmCls(Class<? extends ItemListCellViewModel<T>> vmCls) {
			this.vmCls = vmCls;
			return this;
		}

		public TagConfigBuilder setResource(@LayoutRes int resource) {
			this.resource = resource;
			return this;
		}

		public TagConfigBuilder setDropDownResource(@LayoutRes int dropDownResource) {
			this.dropDownResource = dropDownResource;
			return this;
		}

		public TagConfigBuilder setFieldId(@IdRes int fieldId) {
			this.fieldId = fieldId;
			return this;
		}

		/**
		 * Returns the parent builder so further tags can be chained before build.
		 */
		public Builder add() {
			// A drop-down resource of 0 falls back to the normal layout.
			TagConfig<T> config = new TagConfig<>(itemCls, vmCls, resource, fieldId, dropDownResource == 0 ? resource : dropDownResource);
			// Adding the same tag twice replaces the earlier config.
			builder.tagConfigs.put(tag, config);
			return builder;
		}
	}

	public static class Builder {

		private final Context context;
		private final AppServer appServer;
		private final SparseArray<TagConfig> tagConfigs;

		private Builder(Context context, AppServer appServer) {
			this.tagConfigs = new SparseArray<>();
			this.context = context;
			this.appServer = appServer;
		}

		public static Builder get(Context context, AppServer appServer) {
			return new Builder(context, appServer);
		}

		public <T> TagConfigBuilder<T> config(char tag, Class<T> itemCls) {
			return new TagConfigBuilder<>(this, tag, itemCls);
		}

		/**
		 * The adapter keeps this builder's own config array, not a copy.
		 */
		public TagSearchAdapter build() {
			return new TagSearchAdapter(context, appServer, tagConfigs);
		}
	}
}
