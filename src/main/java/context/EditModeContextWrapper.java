package context;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Returns {@code null} instead of throwing when a system service cannot be obtained.
 */
public class EditModeContextWrapper extends ContextWrapper {
    public EditModeContextWrapper(Context base) {
        super(base);
    }

    /**
     * Any Exception from the base lookup yields null, so callers must null-check the result;
     * Errors still propagate.
     */
    @Override
    public Object getSystemService(String name) {
        Object obj = null;
        try {
            obj = super.getSystemService(name);
        } catch (Exception ignored) {}
        return obj;
    }
}
