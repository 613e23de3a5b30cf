// Stand-in for the data-binding runtime's ObservableBoolean (the runtime is not served by any registry
// here): written from the app's calls, with only the members it uses.
package android.databinding;

import java.io.Serializable;

/**
 * A boolean that notifies its callbacks (property id 0) when set changes the value.
 */
public class ObservableBoolean extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private boolean mValue;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
