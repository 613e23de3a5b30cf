// Stand-in for the data-binding runtime's ObservableFloat (the runtime is not served by any registry
// here): written from the app's calls, with only the members it uses.
package android.databinding;

import java.io.Serializable;

/**
 * A float that notifies its callbacks (property id 0) when set changes the value.
 */
public class ObservableFloat extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;
    private float mValue;

    public ObservableFloat() {
    }

    public ObservableFloat(float value) {
        mValue = value;
    }

    public float get() {
        return mValue;
    }

    public void set(float value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
