/*
 * Base for cell view models. It supplies observable selected and needExecuteBindings flags,
 * forwards changes of the binding flag to a typed event, and provides empty lifecycle hooks for
 * subclasses to override. When needExecuteBindings turns false, onBindingsExecuted runs first and
 * listeners are triggered afterwards with the new value. isAttached follows onAttached and
 * onDetached, so an overriding subclass must call super to keep it accurate.
 */
package viewmodel.cell;

import android.databinding.BaseObservable;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import binding.PropertyChangedEvent;

import event.EventTarget;

import model.dumbstruck.Selectable;

import viewmodel.event.NeedExecuteBindingsChangedEvent;
import viewmodel.event.NeedExecuteBindingsChangedEventHandler;

public abstract class BaseCellViewModel extends BaseObservable implements CellViewModel
{
	protected final NeedExecuteBindingsChangedEventHandler needExecuteBindingsChangedEventHandler = new NeedExecuteBindingsChangedEventHandler();
	/**
	 * The same handler object, exposed through its event type so outside code subscribes through
	 * it while the protected field is used to trigger.
	 */
	public final NeedExecuteBindingsChangedEvent needExecuteBindingsChangedEvent = needExecuteBindingsChangedEventHandler;
	public final ObservableBoolean needExecuteBindings = new ObservableBoolean( false );
	public final ObservableBoolean selected = new ObservableBoolean( false );
	/**
	 * Routes any property change to onSelectedStateChanged and ignores both the sender and the
	 * property id.
	 */
	protected final PropertyChangedEvent selectedStateChanged = new PropertyChangedEvent( ( sender, propertyId ) -> onSelectedStateChanged() );
	/**
	 * Target for Selectable events; by default onSelectedStateChangedEvent ignores its arguments.
	 */
	protected final EventTarget< Selectable, Boolean > selectedStateChangedTarget = ( sender, isSelected ) -> onSelectedStateChangedEvent( sender, isSelected );
	protected boolean isAttached;

	public BaseCellViewModel()
	{
		// The callback field's initializer has already run by this point, because field
		// initializers execute before the constructor body. ObservableBoolean notifies only when
		// the value actually changes, so setting true twice fires once.
		needExecuteBindings.addOnPropertyChangedCallback( onNeedExecuteBindingsChanged );
	}

	private Observable.OnPropertyChangedCallback onNeedExecuteBindingsChanged = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged( Observable observable, int i )
		{
			if ( observable == needExecuteBindings )
			{
				boolean isExecuting = needExecuteBindings.get();

				// Calling the hook before triggering means subclass state after binding is already
				// updated when listeners learn the flag went false.
				if ( isExecuting == false )
					onBindingsExecuted();

				// Fires for both true and false, passing this model as the sender.
				needExecuteBindingsChangedEventHandler.trigger( BaseCellViewModel.this, isExecuting );
			}
		}
	};

	public NeedExecuteBindingsChangedEvent needExecuteBindingsChanged()
	{
		return needExecuteBindingsChangedEvent;
	}

	public ObservableBoolean needExecuteBindings()
	{
		return needExecuteBindings;
	}

	public ObservableBoolean selected()
	{
		return selected;
	}

	protected void onBindingsExecuted() {}

	protected void onSelectedStateChangedEvent( Selectable selectable, Boolean aBoolean )
	{
		onSelectedStateChanged();
	}

	protected void onSelectedStateChanged() {}

	@Override
	public void onPagePause() {}

	@Override
	public void onPageResume() {}

	@Override
	public void onPagePreFinish() {}

	@Override
	public void onPageFinish() {}

	@Override
	public boolean onBackPressed()
	{
		// Returns false by default; subclasses override it to claim the back press.
		return false;
	}

	@Override
	public void onBind() {}

	@Override
	public void onFinish() {}

	@Override
	public void onAttached()
	{
		isAttached = true;
	}

	@Override
	public void onDetached()
	{
		isAttached = false;
	}
}
