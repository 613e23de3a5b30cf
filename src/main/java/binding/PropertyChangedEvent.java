/*
 * Forwards each data-binding property change, with its sender and property id, to changedHandler,
 * which starts with the constructor's target; changed exposes that same handler as an Event.
 */
package binding;

import android.databinding.Observable;

import event.Event;
import event.EventHandler;
import event.EventTarget;

public class PropertyChangedEvent  extends Observable.OnPropertyChangedCallback {

    protected EventHandler<Observable, Integer> changedHandler = new EventHandler<>();
    public Event<Observable, Integer> changed = changedHandler;


    public PropertyChangedEvent(EventTarget<Observable, Integer> eventTarget)
    {
        changedHandler.add(eventTarget);
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        changedHandler.trigger(sender, propertyId);
    }
}
