/*
 * Exposes a Drawable's level as a writable int property named "level", so animators can drive it.
 */
package drawable;

import android.graphics.drawable.Drawable;
import android.util.Property;

public class LevelProperty extends Property<Drawable,Integer> {
    public LevelProperty() {
        super(int.class,"level");
    }

    @Override
    public Integer get(Drawable object) {
        return object.getLevel();
    }

    @Override
    public void set(Drawable object, Integer value) {
        // A null value fails with a NullPointerException on unboxing.
        object.setLevel(value);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
