// Stand-in for the data-binding runtime's ObservableField (the runtime is not served by any registry
// here): written from the app's calls, with only the members it uses.
package android.databinding;

import java.io.Serializable;

/**
 * Holds one value and notifies its callbacks (property id 0) when set stores a different object
 * (compared by reference).
 */
public class ObservableField<T> extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
