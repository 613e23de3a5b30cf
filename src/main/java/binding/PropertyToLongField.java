/*
 * Writes target-side values into an ObservableLong, storing null as 0.
 */
package binding;

import android.databinding.ObservableLong;

public class PropertyToLongField implements PropertyToSource<Long> {
    private final ObservableLong field;
    private final boolean alwaysNotifyChange;

    public PropertyToLongField(ObservableLong field) {
        this(field, false);
    }

    public PropertyToLongField(ObservableLong field, boolean alwaysNotifyChange) {
        this.field = field;
        this.alwaysNotifyChange = alwaysNotifyChange;
    }

    @Override
    public void fromTarget(Long value) {
        field.set(value != null ? value : 0);
        // set notifies only on change, so the flag forces notification even when the value
        // repeats.
        if (alwaysNotifyChange) field.notifyChange();
    }
}
