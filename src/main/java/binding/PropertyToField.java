/*
 * Writes target-side values into an ObservableField<T>, passing null through.
 */
package binding;

import android.databinding.ObservableField;

public class PropertyToField<T> implements PropertyToSource<T> {

    private final ObservableField<T> field;
    private final boolean alwaysNotifyChange;

    public PropertyToField(ObservableField<T> field) {
        this(field, false);
    }

    public PropertyToField(ObservableField<T> field, boolean alwaysNotifyChange) {
        this.field = field;
        this.alwaysNotifyChange = alwaysNotifyChange;
    }

    @Override
    public void fromTarget(T value) {
        field.set(value);
        // ObservableField.set notifies only when the reference differs, so this forces
        // notification when the same object is set again.
        if (alwaysNotifyChange) field.notifyChange();
    }
}
