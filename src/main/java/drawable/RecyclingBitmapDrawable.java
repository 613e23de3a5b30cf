package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cache.ImageCache;

/**
 * A BitmapDrawable that belongs to an ImageCache and counts how many views display it. When the
 * last view lets it go, it goes back to its cache, whose pool reuses the bitmap for later decodes.
 * Once the pool has dropped it as well, its bitmap is recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements RecyclingDrawable {

    private final ImageCache owner;

    private int displayRefCount = 0;
    // a drawable starts out held by the cache that made it; the pool releases it on eviction
    private boolean isCached = true;
    private boolean hasBeenDisplayed = false;

    /**
     * res may be null, which leaves the bitmap at its own density.
     */
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap, ImageCache owner) {
        super(res, bitmap);
        this.owner = owner;
    }

    /**
     * Calls must be balanced: true when a view starts displaying the drawable, false when it
     * stops. A false with nothing displayed is ignored.
     */
    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        boolean released = false;

        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else if (displayRefCount > 0) {
                displayRefCount--;
                released = displayRefCount == 0;
            }
        }

        if (released) {
            if (isCached && owner != null) {
                owner.reuse(this);
            } else {
                checkState();
            }
        }
    }

    @Override
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            this.isCached = isCached;
        }

        checkState();
    }

    @Override
    public synchronized boolean isCurrentlyDisplayed() {
        return displayRefCount > 0;
    }

    /**
     * Recycles the bitmap once nothing displays it and no cache holds it. A drawable that was
     * never displayed keeps its bitmap, since someone may still be about to show it.
     */
    private synchronized void checkState() {
        if (!isCached && displayRefCount <= 0 && hasBeenDisplayed) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
