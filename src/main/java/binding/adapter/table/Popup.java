/*
 * Pushes each new value of a table's popupShownItem back to a bound PropertyToSource. The
 * overloads for the three concrete table views cast to Table and share one routine. That routine
 * keeps the registered callback in a view tag so it can drop it on rebinding. The callback holds
 * the property only weakly and unregisters itself once the property is gone.
 */
package binding.adapter.table;

import android.databinding.BindingAdapter;
import android.databinding.Observable;
import android.view.View;

import binding.PropertyToSource;
import binding.ReadOnlyObservableField;

import com.evdevo.dumbstruck.R;

import java.lang.ref.WeakReference;

import table.Table;

import view.table.BaseTableView;
import view.table.PagerTableView;
import view.table.SuperTableView;

public class Popup {
	
	/**
	 * The three annotated overloads exist so data binding can match each concrete view type; each
	 * relies on that view being a Table.
	 */
	@BindingAdapter("popupShownItemToSource")
	public static void setPopupShownItemToSource(SuperTableView table, PropertyToSource property) {
		setPopupShownItemToSource((Table) table, property);
	}
	
	@BindingAdapter("popupShownItemToSource")
	public static void setPopupShownItemToSource(PagerTableView table, PropertyToSource property) {
		setPopupShownItemToSource((Table) table, property);
	}
	@BindingAdapter("popupShownItemToSource")
	public static void setPopupShownItemToSource(BaseTableView table, PropertyToSource property) {
		setPopupShownItemToSource((Table) table, property);
	}
	
	/**
	 * Tables without a popupShownItem are skipped entirely. If the table is not a View, there is
	 * no tag to record the callback, so it cannot be removed on a later call.
	 */
	public static void setPopupShownItemToSource(Table table, PropertyToSource property) {
		if (table != null && table.popupShownItem() != null) {
			final View tableView = table instanceof View ? (View) table : null;
			
			if (tableView != null) {
				// Removing the previously tagged callback first keeps one callback per view, so a
				// rebinding does not push each change to both the old and the new property.
				Observable.OnPropertyChangedCallback existingBoundCallback = (Observable.OnPropertyChangedCallback) tableView.getTag(R.id.tablePopupItemCallbackTag);
				if (existingBoundCallback != null) {
					table.popupShownItem().removeOnPropertyChangedCallback(existingBoundCallback);
					tableView.setTag(R.id.tablePopupItemCallbackTag, null);
				}
			}
			
			// A null property only clears the old callback, which is how a binding is undone.
			if (property != null) {
				final Observable.OnPropertyChangedCallback callback = new OnPopupShownItemChangedCallback(property);
				table.popupShownItem().addOnPropertyChangedCallback(callback);
				
				if (tableView != null) {
					tableView.setTag(R.id.tablePopupItemCallbackTag, callback);
				}
			}
		}
	}
	
	/**
	 * The weak reference lets the property be collected while the table's observable still holds
	 * this callback.
	 */
	public static class OnPopupShownItemChangedCallback extends Observable.OnPropertyChangedCallback {
		public final WeakReference<PropertyToSource> propertyRef;
		
		public OnPopupShownItemChangedCallback(PropertyToSource property) {
			if (property != null) {
				propertyRef = new WeakReference<>(property);
			} else {
				propertyRef = null;
			}
		}
		
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			PropertyToSource property = propertyRef != null ? propertyRef.get() : null;
			if (property != null && sender instanceof ReadOnlyObservableField) {
				property.fromTarget(((ReadOnlyObservableField) sender).get());
			} else {
				sender.removeOnPropertyChangedCallback(this);
			}
		}
	}
}
