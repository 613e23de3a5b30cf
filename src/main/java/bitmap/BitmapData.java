/*
 * Holds an image's raw bytes, width and height as data-binding observables, so bound views update
 * when a field is set; the two-argument constructor leaves the bytes null.
 */
package bitmap;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;

public class BitmapData {
    public final ObservableField<byte[]> bytes = new ObservableField<>();
    public final ObservableInt width = new ObservableInt();
    public final ObservableInt height = new ObservableInt();

    public BitmapData() {
    }

    public BitmapData(int width, int height, byte[] bytes) {
        this.width.set(width);
        this.height.set(height);
        this.bytes.set(bytes);
    }

    public BitmapData(int width, int height) {
        this(width, height, null);
    }
}
