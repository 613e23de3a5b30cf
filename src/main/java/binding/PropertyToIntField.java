/*
 * Writes target-side values into an ObservableInt, storing null as 0.
 */
package binding;

import android.databinding.ObservableInt;

public class PropertyToIntField implements PropertyToSource<Integer> {
    private final ObservableInt field;
    private final boolean alwaysNotifyChange;

    public PropertyToIntField(ObservableInt field) {
        this(field, false);
    }

    public PropertyToIntField(ObservableInt field, boolean alwaysNotifyChange) {
        this.field = field;
        this.alwaysNotifyChange = alwaysNotifyChange;
    }

    @Override
    public void fromTarget(Integer value) {
        field.set(value != null ? value : 0);
        // set notifies only on change, so the flag forces notification even when the value
        // repeats.
        if (alwaysNotifyChange) field.notifyChange();
    }
}
