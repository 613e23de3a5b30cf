/*
 * An Observable whose current value can be read but not set through this type.
 */
package binding;

import android.databinding.Observable;

public interface ReadOnlyObservableField<T> extends Observable {

    T get();
}
