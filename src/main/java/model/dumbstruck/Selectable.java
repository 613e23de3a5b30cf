/*
 * Lets an item expose an observable selected flag and an event for selection changes.
 */
package model.dumbstruck;

import android.databinding.ObservableBoolean;

import event.Event;

public interface Selectable {
    ObservableBoolean selected();

    Event<Selectable, Boolean> selectedStateChanged();
}
