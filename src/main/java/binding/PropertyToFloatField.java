/*
 * Writes target-side values into an ObservableFloat, storing null as 0.
 */
package binding;

import android.databinding.ObservableFloat;

public class PropertyToFloatField implements PropertyToSource<Float> {
    private final ObservableFloat field;
    private final boolean alwaysNotifyChange;

    public PropertyToFloatField(ObservableFloat field) {
        this(field, false);
    }

    public PropertyToFloatField(ObservableFloat field, boolean alwaysNotifyChange) {
        this.field = field;
        this.alwaysNotifyChange = alwaysNotifyChange;
    }

    @Override
    public void fromTarget(Float value) {
        field.set(value != null ? value : 0);
        // set notifies only on change, so the flag forces notification even when the value
        // repeats.
        if (alwaysNotifyChange) field.notifyChange();
    }
}
