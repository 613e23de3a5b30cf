/*
 * Base for server-backed model objects: a numeric id, an error, a loaded flag, an entry date, and
 * an observable selected flag whose changes are republished through selectedStateChanged. The id
 * and copy constructors run the no-argument one first, so the selection callback is registered in
 * every case. Identity rests on the id: equals accepts the same object, any Number with the same
 * long value, or a DumbstruckObject of a related class with the same id. hashCode mixes the id's
 * two 32-bit halves.
 */
package model.dumbstruck;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import binding.SerializableOnPropertyChangedCallback;

import event.Event;
import event.EventHandler;

import java.io.Serializable;
import java.util.Date;

import model.appserver.IdentifiedObject;
import model.appserver.QueryStringIgnore;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Mutable Object representing information related to the classes and database objects of the same name inside Dumbstruck.
 */
public abstract class DumbstruckObject implements IdentifiedObject, Selectable, Serializable {

    private long id;
    private DumbstruckObjectError error;
    private boolean loaded;
    private Date entryDate;
    /**
     * The constructor registers the callback on this instance; an ObservableBoolean assigned here
     * later carries no callback.
     */
    public ObservableBoolean selected = new ObservableBoolean(false);
    protected final EventHandler<Selectable, Boolean> selectedStateChangedHandler = new EventHandler<>();
    public final Event<Selectable, Boolean> selectedStateChanged = selectedStateChangedHandler;

    protected Observable.OnPropertyChangedCallback onSelectedStateChanged = new SerializableOnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == selected) {
                boolean isSelected = selected.get();
                selectedStateChangedHandler.trigger(DumbstruckObject.this, isSelected);
            }
        }
    };

    public DumbstruckObject() {
        selected.addOnPropertyChangedCallback(onSelectedStateChanged);
    }

    @Override
    public ObservableBoolean selected() {
        return selected;
    }

    @Override
    public Event<Selectable, Boolean> selectedStateChanged() {
        return selectedStateChanged;
    }

    /**
     * Calls longValue, so a null id throws and a fractional one is truncated, 5.9 becoming 5.
     */
    public DumbstruckObject(Number id) {
        this();
        this.setId(id.longValue());
    }

    /**
     * The error and the entry date are copied into new objects; the selection state is not copied,
     * so the copy starts unselected.
     */
    public DumbstruckObject(DumbstruckObject other) {
        this();
        if (other != null) {
            this.id = other.id;
            this.error = other.error != null ? new DumbstruckObjectError(other.error) : null;
            this.loaded = other.loaded;
            this.entryDate = other.entryDate != null ? new Date(other.entryDate.getTime()) : null;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @QueryStringIgnore
    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    @Override
    @QueryStringIgnore
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @QueryStringIgnore
    public DumbstruckObjectError getError() {
        return error;
    }

    public void setError(DumbstruckObjectError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public boolean equals(Object other) {
        // A Number compares by longValue, so 3.7 equals id 3; sibling subclasses with the same id
        // are unequal because neither class is assignable from the other.
        return
              other == this || (
                other != null && other instanceof Number && ((Number) other).longValue() == id) ||
                (other != null && other instanceof DumbstruckObject && (
                ((DumbstruckObject) other).getClass().isAssignableFrom(getClass()) || getClass().isAssignableFrom(((DumbstruckObject) other).getClass())) &&
                    ((DumbstruckObject) other).getId() == id
                );
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits of the id, so id 1 and id 4294967296 both hash to 1.
        return (int)(id ^ (id >>> 32));
    }
}
