package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

/**
 * The host's bitmaps: as on a device, a bitmap made from the whole of a mutable one is a copy.
 * Robolectric's legacy bitmap hands back the source itself, so recycling the source (as
 * View.destroyDrawingCache does) recycled the copy too, and a view showing it could not draw.
 */
@Implements(value = Bitmap.class, shadowPicker = ShadowBitmapCopy.Picker.class)
public class ShadowBitmapCopy extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight() && (m == null || m.isIdentity())) {
            return src.copy(src.getConfig(), false);
        }
        return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowBitmapCopy.class, ShadowNativeBitmap.class);
        }
    }
}
