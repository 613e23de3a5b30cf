// Stand-in for the data-binding runtime's ObservableInt (the runtime is not served by any registry
// here): written from the app's calls, with only the members it uses.
package android.databinding;

import java.io.Serializable;

/**
 * An int that notifies its callbacks (property id 0) when set changes the value.
 */
public class ObservableInt extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private int mValue;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    public void set(int value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
