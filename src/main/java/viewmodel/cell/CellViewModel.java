/*
 * Contract for cell view models: an observable exposing a rebinding flag and its change event, a
 * selected flag, back-press handling, and callbacks for binding, finishing, attachment and page
 * state.
 */
package viewmodel.cell;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import viewmodel.event.NeedExecuteBindingsChangedEvent;

public interface CellViewModel extends Observable
{
	NeedExecuteBindingsChangedEvent needExecuteBindingsChanged();

	ObservableBoolean needExecuteBindings();

	ObservableBoolean selected();

	boolean onBackPressed();

	void onBind();

	void onFinish();

	void onAttached();

	void onDetached();

	void onPagePause();

	void onPageResume();

	void onPagePreFinish();

	void onPageFinish();
}
