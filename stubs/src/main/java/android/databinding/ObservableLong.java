// Stand-in for the data-binding runtime's ObservableLong (the runtime is not served by any registry
// here): written from the app's calls, with only the members it uses.
package android.databinding;

import java.io.Serializable;

/**
 * A long that notifies its callbacks (property id 0) when set changes the value.
 */
public class ObservableLong extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private long mValue;

    public ObservableLong() {
    }

    public ObservableLong(long value) {
        mValue = value;
    }

    public long get() {
        return mValue;
    }

    public void set(long value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
