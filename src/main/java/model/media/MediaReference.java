/*
 * Describes one media item by type code, id, path, size, duration and rotation, and carries an
 * observable selection flag for UI binding. Every constructor hooks a callback onto that flag, so
 * each change of selected is re-raised as a selectedStateChanged event carrying this reference and
 * the new value. Setters return the instance so values can be chained after construction, and
 * equality and hashing rest on the id alone.
 */
package model.media;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import binding.SerializableOnPropertyChangedCallback;

import event.Event;
import event.EventHandler;

import model.dumbstruck.Selectable;

import util.Size;

public class MediaReference implements Selectable {
    private int type;
    private long id;
    private String path;
    private Size size;
    private int durationMs;
    private int rotation;

    // binding
    public ObservableBoolean selected = new ObservableBoolean(false);
    @Override
    public ObservableBoolean selected() {
        return this.selected;
    }

    // event handling
    protected final EventHandler<Selectable,Boolean> selectedStateChangedHandler = new EventHandler<>();
    /**
     * Same object as the handler, published under the Event type; only the callback below triggers
     * it, through the handler field.
     */
    public final Event<Selectable,Boolean> selectedStateChanged = this.selectedStateChangedHandler;
    @Override
    public Event<Selectable, Boolean> selectedStateChanged() {
        return this.selectedStateChanged;
    }

    // observers
    protected Observable.OnPropertyChangedCallback onSelectedStateChanged = new SerializableOnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only the ObservableBoolean held at construction carries this callback, so code must
            // toggle that instance rather than assign a new one to the field.
            if (sender == MediaReference.this.selected) {
                boolean isSelected = MediaReference.this.selected.get();
                MediaReference.this.selectedStateChangedHandler.trigger(MediaReference.this, isSelected);
            }
        }
    };

    /**
     * Field initializers have already run, so the flag and the callback both exist when they are
     * linked here; the full constructor chains to this one to get the same hook.
     */
    public MediaReference() {
        this.selected.addOnPropertyChangedCallback(this.onSelectedStateChanged);
    }

    public MediaReference(int type, long id, String path, Size size, int durationMs, int rotation) {
        this();

        this.type = type;
        this.id = id;
        this.path = path;
        this.size = size;
        this.durationMs = durationMs;
        this.rotation = rotation;
    }

    public int getType() {
        return type;
    }

    public MediaReference setType(int type) {
        this.type = type;
        return this;
    }

    public long getId() {
        return id;
    }

    public MediaReference setId(long id) {
        this.id = id;
        return this;
    }

    public String getPath() {
        return path;
    }

    public MediaReference setPath(String path) {
        this.path = path;
        return this;
    }

    public Size getSize() {
        return size;
    }

    public MediaReference setSize(Size size) {
        this.size = size;
        return this;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public MediaReference setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public MediaReference setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // References with the same id are equal whatever their path, size or selection.
        boolean result = (other == this);
        if (!result && other != null && other instanceof MediaReference) {
            MediaReference otherObject = (MediaReference)other;
            result = (this.id == otherObject.getId());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits to match equals: id 0x100000002 gives 0x100000002 ^ 0x1
        // = 0x100000003, truncated to 3.
        return (int) (this.id ^ (this.id >>> 32));
    }
}
