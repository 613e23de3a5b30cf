/*
 * Keeps a String value for the target side of a text binding, seeded from an ObservableTextField
 * at construction.
 */
package binding;

import android.databinding.ObservableField;

import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;

public class FieldToTextProperty extends ObservableField<String> implements PropertyToTarget<String>, Serializable {
    static final long serialVersionUID = 1L;
    private final ObservableTextField fieldToTarget;
    private String mValue;

    public FieldToTextProperty(ObservableTextField fieldToTarget) {
        this.fieldToTarget = fieldToTarget;
        mValue = fieldToTarget.get();
    }

    @Override
    public String get() {
        return mValue;
    }

    @Override
    public void set(String value) {
        mValue = value;
    }

    @Override
    public void fromSource(String value) {
        // Compares against the text field's current value, not mValue, and notifies only when they
        // differ; set stores without notifying.
        if (ObjectUtils.notEqual(value, fieldToTarget.get())) {
            mValue = value;
            notifyChange();
        }
    }
}
