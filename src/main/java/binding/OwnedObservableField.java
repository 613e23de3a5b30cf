/*
 * A writable ObservableField that can also be handed out as a ReadOnlyObservableField.
 */
package binding;

import android.databinding.ObservableField;

public class OwnedObservableField<T> extends ObservableField<T> implements ReadOnlyObservableField<T> {
    public OwnedObservableField(T value) {
        super(value);
    }
}
