/*
 * Writes target-side values into an ObservableBoolean, storing null as false.
 */
package binding;

import android.databinding.ObservableBoolean;

public class PropertyToBooleanField implements PropertyToSource<Boolean> {

    private final ObservableBoolean field;
    private final boolean alwaysNotifyChange;

    public PropertyToBooleanField(ObservableBoolean field) {
        this(field, false);
    }

    public PropertyToBooleanField(ObservableBoolean field, boolean alwaysNotifyChange) {
        this.field = field;
        this.alwaysNotifyChange = alwaysNotifyChange;
    }

    @Override
    public void fromTarget(Boolean value) {
        field.set(value != null ? value : false);
        // ObservableBoolean.set notifies only when the value changes, so this forces a
        // notification for repeated values and adds a second one for changed values.
        if (alwaysNotifyChange) field.notifyChange();
    }
}
