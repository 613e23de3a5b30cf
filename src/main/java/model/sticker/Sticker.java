/*
 * Holds a sticker name plus an observable selection flag; as with the media reference, every
 * constructor hooks a callback onto the flag so each change is re-raised as a selectedStateChanged
 * event with this sticker and the new value. Neither equals nor hashCode is overridden, so two
 * stickers with the same name remain distinct objects.
 */
package model.sticker;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import binding.SerializableOnPropertyChangedCallback;

import event.Event;
import event.EventHandler;

import model.dumbstruck.Selectable;

public class Sticker implements Selectable {
    private String name;

    // binding
    public ObservableBoolean selected = new ObservableBoolean(false);
    @Override
    public ObservableBoolean selected() {
        return this.selected;
    }

    // event handling
    protected final EventHandler<Selectable,Boolean> selectedStateChangedHandler = new EventHandler<>();
    public final Event<Selectable,Boolean> selectedStateChanged = this.selectedStateChangedHandler;
    @Override
    public Event<Selectable, Boolean> selectedStateChanged() {
        return this.selectedStateChanged;
    }

    // observers
    protected Observable.OnPropertyChangedCallback onSelectedStateChanged = new SerializableOnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only the ObservableBoolean created with this sticker carries the callback, so toggle
            // it rather than replace the field.
            if (sender == Sticker.this.selected) {
                boolean isSelected = Sticker.this.selected.get();
                Sticker.this.selectedStateChangedHandler.trigger(Sticker.this, isSelected);
            }
        }
    };

    /**
     * Instance initializers have already created the flag and callback; the name constructor
     * chains here to get the same hook.
     */
    public Sticker() {
        this.selected.addOnPropertyChangedCallback(this.onSelectedStateChanged);
    }

    public Sticker(String name) {
        this();

        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
