/*
 * Adds nothing to ObservableField<String>; it gives text fields their own type.
 */
package binding;

import android.databinding.ObservableField;

public class ObservableTextField extends ObservableField<String> {
}
