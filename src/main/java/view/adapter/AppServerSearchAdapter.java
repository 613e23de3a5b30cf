/*
 * Fills a list with items found by a server search, in the manner of ArrayAdapter but with its own
 * row building. getFilter supplies a delaying filter: its performFiltering waits on
 * AppServer.search for the typed text, and its publishResults replaces the adapter's contents and
 * clears the isFiltering flag. While that flag is on, which callers set through setIsFiltering,
 * the adapter reports one row and draws it as a small centered spinner. Otherwise each row is
 * inflated from the layout resource and either bound to a cell view model through data binding or
 * filled in as a TextView.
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

import com.evdevo.dumbstruck.R;

import java.util.List;

import model.appserver.ListPayloadResponse;

import service.AppServer;

import threading.Async;

import util.DisplayUtil;

import view.filter.DelayFilter;

import viewmodel.cell.ItemListCellViewModel;

public class AppServerSearchAdapter<T> extends ArrayAdapter<T> {

    /**
     * Loading rows and item rows are separate view types, so a recycled spinner cell is never
     * handed to item binding.
     */
    protected final int VIEW_TYPE_LOADING_CELL = 0;
    protected final int VIEW_TYPE_ITEM_CELL = 1;

    private final Class<T> itemCls;
    private final Class<? extends ItemListCellViewModel<T>> vmCls;

    // These vars are private in the superclass, thus we need to duplicate them...
    private final LayoutInflater mInflater;
    /**
     * 0 means the whole row layout is the TextView.
     */
    private int mFieldId = 0;
    private int mDropDownResource;
    private int mResource;
    /**
     * Null means drop-down rows use mInflater.
     */
    private LayoutInflater mDropDownInflater;


    private final AppServer appServer;
    private AppServerSearchFilter mFilter2;
    private boolean isFiltering;

    public AppServerSearchAdapter(Class<T> itemCls, Context context, AppServer appServer, @LayoutRes int resource) {
        this(itemCls, null, context, appServer, resource);
    }
    public AppServerSearchAdapter(Class<T> itemCls, Context context, AppServer appServer, @LayoutRes int resource, @IdRes int textViewResourceId) {
        this(itemCls, null, context, appServer, resource, textViewResourceId);
    }

    public AppServerSearchAdapter(Class<T> itemCls, Class<? extends ItemListCellViewModel<T>> vmCls, Context context, AppServer appServer, @LayoutRes int resource) {
        this(itemCls, vmCls, context, appServer, resource, 0);
    }

    public AppServerSearchAdapter(Class<T> itemCls, Class<? extends ItemListCellViewModel<T>> vmCls, Context context, AppServer appServer, @LayoutRes int resource, @IdRes int textViewResourceId) {
        super(context, resource);
        mFieldId = textViewResourceId;
        mDropDownResource = resource;
        mResource = resource;
        mInflater = LayoutInflater.from(context);
        this.itemCls = itemCls;
        this.vmCls = vmCls;
        this.appServer = appServer;
    }


    @Override
    public int getCount() {
        // While a search runs, the list shows a single spinner row.
        return isFiltering ? 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFiltering ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_ITEM_CELL;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two view types returned by getItemViewType.
        return 2;
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource) {
        super.setDropDownViewResource(resource);
        // Kept here because createViewFromResource reads this copy.
        this.mDropDownResource = resource;
    }

    @TargetApi(23)
    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        super.setDropDownViewTheme(theme);

        // A null theme falls back to mInflater. The inflater's own theme reuses mInflater, and any
        // other theme gets an inflater over a themed context wrapper.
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
        // Drop-down rows always use the item layout, whatever isFiltering is.
        final LayoutInflater inflater = mDropDownInflater == null ? mInflater : mDropDownInflater;
        return createViewFromResource(inflater, position, convertView, parent, mDropDownResource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isFiltering) {
            // A recycled view here is always a loading cell, because the view types keep the two
            // kinds apart.
            if (convertView == null) {
                FrameLayout l = new FrameLayout(parent.getContext());
                l.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                l.setBackgroundColor(Color.WHITE);
                ProgressBar pb = new ProgressBar(l.getContext(), null, android.R.attr.progressBarStyleSmall);
                // The spinner is 24 dp tall with 8 dp above and below, centered in a full-width
                // white frame.
                FrameLayout.LayoutParams pbLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(24f));
                pbLp.gravity = Gravity.CENTER;
                pbLp.topMargin = pbLp.bottomMargin = DisplayUtil.dpToPx(8f);
                l.addView(pb, pbLp);
                view = l;
            } else {
                view = convertView;
            }
        } else {
            view = createViewFromResource(mInflater, position, convertView, parent, mResource);
        }
        return view;
    }

    private View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int resource) {
        View view;
        ItemListCellViewModel<T> vm = null;
        ViewDataBinding binding = null;
        // New rows are inflated and, for data-binding layouts, get a fresh binding and view model.
        // Recycled rows reuse the binding and the view model stored on their root.
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
            if (isBindedView(view)) {
                binding = DataBindingUtil.bind(view);
                if (vmCls != null) {
                    vm = createVm();
                }
            }
        } else {
            view = convertView;
            if (isBindedView(view)) {
                binding = DataBindingUtil.getBinding(view);
                if (vmCls != null) {
                    vm = getVm(binding);
                }
            }
        }

        // A binding without a view model, as when vmCls is null or construction failed, gets no
        // item at all.
        if (binding != null) {
            if (vm != null) {
                vm.setCellItem(getItem(position));
                bindVm(binding, vm);
            }
        } else {
            // Plain layouts follow ArrayAdapter: the item, or its toString(), goes into a
            // TextView.
            TextView text;

            try {
                if (mFieldId == 0) {
                    //  If no custom field is assigned, assume the whole resource is a TextView
                    text = (TextView) view;
                } else {
                    //  Otherwise, find the TextView field within the layout
                    text = (TextView) view.findViewById(mFieldId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
            }

            T item = getItem(position);
            if (item instanceof CharSequence) {
                text.setText((CharSequence) item);
            } else {
                text.setText(item.toString());
            }
        }

        return view;
    }

    private static boolean isBindedView(View view) {
        // True when a binding is already attached or the root's tag is a String starting with
        // layout/, but never in edit mode.
        return view != null && (DataBindingUtil.getBinding(view) != null || (view.getTag() instanceof String && ((String) view.getTag()).startsWith("layout/"))) && !view.isInEditMode();
    }

    private ItemListCellViewModel<T> createVm() {
        if (vmCls != null) {
            try {
                // Needs an accessible no-argument constructor; any failure is logged and yields
                // null.
                return vmCls.newInstance();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Could not construct vm instance.", e);
            }
        }
        return null;
    }

    private ItemListCellViewModel<T> getVm(ViewDataBinding binding) {
        // Reads the view model that bindVm stored on the root under viewModelTag.
        return binding != null ? (ItemListCellViewModel<T>) binding.getRoot().getTag(R.id.viewModelTag) : null;
    }

    private void bindVm(ViewDataBinding binding, ItemListCellViewModel<T> vm) {
        if (binding != null) {
            // Binding variable id of the cell view model
            binding.setVariable(1, vm);
            // Stored on the root so getVm can find it when the row is recycled.
            binding.getRoot().setTag(R.id.viewModelTag, vm);
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter2 == null) {
            // Created once and reused; 500 is passed as delayMillis.
            mFilter2 = new AppServerSearchFilter(500);
        }
        return mFilter2;
    }

    public boolean isFiltering() {
        return isFiltering;
    }

    public void setIsFiltering(boolean isFiltering) {
        // Notifies only on a change, which switches the list between the spinner row and the
        // items.
        if (isFiltering != this.isFiltering) {
            this.isFiltering = isFiltering;
            notifyDataSetChanged();
        }
    }

    private class AppServerSearchFilter extends DelayFilter {

        public AppServerSearchFilter() {
            super();
        }

        public AppServerSearchFilter(int delayMillis) {
            super(delayMillis);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d(getClass().getSimpleName(), "performFiltering   constraint=" + constraint);

            // Empty results with a count of 0 come back for an empty constraint, a missing item
            // class or server, a negative response code or a null payload.
            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(constraint) && itemCls != null && appServer != null) {
                String searchString = constraint.toString();
                // Blocks this call until the server search finishes.
                ListPayloadResponse<T> resp = Async.await(appServer.search(searchString, itemCls));
                if (resp.getCode() >= 0 && resp.getPayload() != null) {
                    results.values = resp.getPayload();
                    results.count = resp.getPayload().size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d(getClass().getSimpleName(), "publishResults   constraint=" + constraint);
            // Cleared directly, without setIsFiltering's notify. With ArrayAdapter's default
            // notify-on-change, clear() and addAll() refresh the list, so the spinner row gives
            // way to the results.
            isFiltering = false;
            clear();
            // No results leave the adapter empty.
            if (results.count > 0) {
                addAll((List<T>) results.values);
            }
        }
    }
}
