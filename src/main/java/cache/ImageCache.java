package cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

import drawable.RecyclingBitmapDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of drawables whose mutable bitmaps are reused as BitmapFactory inBitmap targets. The most
 * recently returned drawable is at the front, and the pool holds at most maxSize entries.
 */
public class ImageCache {

    public final static int DEFAULT_MIN_SIZE = 3;
    public final static int DEFAULT_MAX_SIZE = 5;
    public final static int DEFAULT_BUFFERED_ITEM_WIDTH = 640;
    public final static int DEFAULT_BUFFERED_ITEM_HEIGHT = 640;
    private final static boolean VERBOSE = false;

    protected int minSize;
    protected int maxSize;
    protected int bufferedItemWidth;
    protected int bufferedItemHeight;
    protected String name;

    protected final Context context;

    protected final List<RecyclingBitmapDrawable> reusableDrawables = Collections.synchronizedList(new ArrayList<RecyclingBitmapDrawable>());

    public ImageCache(Context context) {
        this(context, DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE, "");
    }

    public ImageCache(Context context, int minSize, int maxSize) {
        this(context, minSize, maxSize, "");
    }

    public ImageCache(Context context, int minSize, int maxSize, String name) {
        this(context, minSize, maxSize, DEFAULT_BUFFERED_ITEM_WIDTH, DEFAULT_BUFFERED_ITEM_HEIGHT, name);
    }

    public ImageCache(Context context, int minSize, int maxSize, int bufferedItemWidth, int bufferedItemHeight) {
        this(context, minSize, maxSize, bufferedItemWidth, bufferedItemHeight, "");
    }

    public ImageCache(Context context, int minSize, int maxSize, int bufferedItemWidth, int bufferedItemHeight, String name) {
        this.context = context;
        // A minSize of zero is allowed and skips preallocation. Negative sizes and non-positive
        // sizes or dimensions fall back to the defaults.
        this.minSize = minSize < 0 ? DEFAULT_MIN_SIZE : minSize;
        this.maxSize = maxSize <= 0 ? DEFAULT_MAX_SIZE : maxSize;
        this.bufferedItemWidth = bufferedItemWidth <= 0 ? DEFAULT_BUFFERED_ITEM_WIDTH : bufferedItemWidth;
        this.bufferedItemHeight = bufferedItemHeight <= 0 ? DEFAULT_BUFFERED_ITEM_HEIGHT : bufferedItemHeight;
        this.name = name;

        fillInitialBuffer();
    }

    protected void fillInitialBuffer() {
        // Each preallocated default bitmap costs 640 * 640 * 4 = 1,638,400 bytes. If minSize
        // exceeds maxSize, reuse trims the surplus right away.
        for (int i = 0; i < minSize; i++) {
            Bitmap cacheBmp = Bitmap.createBitmap((DisplayMetrics) null, bufferedItemWidth, bufferedItemHeight, Bitmap.Config.ARGB_8888);
            reuse(new RecyclingBitmapDrawable(context != null?context.getResources(): null, cacheBmp, this));
        }
    }

    public void reuse(RecyclingBitmapDrawable draw) {
        if (draw == null || draw.getBitmap() == null) {
            return;
        }
        Bitmap bitmap = draw.getBitmap();
        // Recycled bitmaps cannot back a decode, so they are never pooled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        synchronized (reusableDrawables) {
            // Drop any existing occurrences before re-adding at the front
            while (reusableDrawables.remove(draw));

            reusableDrawables.add(0, draw);
            // Evicted drawables are flagged as no longer cached.
            while (reusableDrawables.size() > maxSize) {
                RecyclingBitmapDrawable oldItem = reusableDrawables.remove(reusableDrawables.size() - 1);
                if (oldItem != null) {
                    oldItem.setIsCached(false);
                }
            }
        }
    }

    public RecyclingBitmapDrawable createDrawableFromFile(String cachePath) {
        return createDrawableFromFile(cachePath, 1);
    }

    /**
     * Two passes: the bounds-only decode fills outWidth and outHeight, which the pool search
     * needs, and then the real decode may write into a pooled bitmap.
     */
    public RecyclingBitmapDrawable createDrawableFromFile(String cachePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cachePath, options);

        RecyclingBitmapDrawable cacheDrawable = addInBitmapOptions(options);
        options.inJustDecodeBounds = false;

        Bitmap image = BitmapFactory.decodeFile(cachePath, options);

        RecyclingBitmapDrawable imgDrawable = null;
        if (image != null) {
            // A decoder that used inBitmap returns that same Bitmap object, so the pooled drawable
            // is handed out instead of a new wrapper. A failed decode returns null.
            if (cacheDrawable != null && options.inBitmap == image) {
                imgDrawable = cacheDrawable;
            } else {
                imgDrawable = new RecyclingBitmapDrawable(context != null?context.getResources(): null, image, this);
            }
        }

        return imgDrawable;
    }

    protected RecyclingBitmapDrawable addInBitmapOptions(BitmapFactory.Options options) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        // Try and find a bitmap to use for inBitmap
        RecyclingBitmapDrawable cacheDrawable = getDrawableFromReusableSet(options);
        Bitmap cacheBitmap = cacheDrawable != null ? cacheDrawable.getBitmap() : null;

        if (cacheBitmap != null) {
            options.inBitmap = cacheBitmap;
        }
        return cacheDrawable;
    }

    /**
     * @param options - BitmapFactory.Options with out* options populated
     * @return drawable whose bitmap can be used in the 'inBitmap' field of BitmapFactory.Options
     */
    protected RecyclingBitmapDrawable getDrawableFromReusableSet(BitmapFactory.Options options) {
        RecyclingBitmapDrawable cacheDrawable = null;

        if (reusableDrawables != null) {
            // The emptiness check is only a shortcut. Iterating a synchronized list still needs
            // the explicit lock below.
            if (!reusableDrawables.isEmpty()) {
                synchronized (reusableDrawables) {
                    final Iterator<RecyclingBitmapDrawable> iterator = reusableDrawables.iterator();
                    RecyclingBitmapDrawable item;
                    Bitmap itemBitmap;
                    while (iterator.hasNext()) {
                        item = iterator.next();
                        itemBitmap = item != null ? item.getBitmap() : null;

                        // inBitmap needs a mutable bitmap, so null or immutable entries are pruned
                        // during the search.
                        if (itemBitmap != null && itemBitmap.isMutable()) {
                            if (canUseForInBitmap(itemBitmap, options)) {
                                cacheDrawable = item;
                                // Remove from reusable set so it can't be used again.
                                iterator.remove();
                                break;
                            }
                        } else {
                            // Remove from the set if the bitmap is gone or immutable.
                            iterator.remove();
                        }
                    }
                }
            }
        }

        return cacheDrawable;
    }

    /**
     * Check if another bitmap can be used for inBitmap.
     *
     * @param candidate     - Bitmap to check
     * @param targetOptions - Options that we are trying to decode bitmap into
     * @return true if {@code candidate} can be used for inBitmap re-use with {@code targetOptions}
     */
    public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT >= 19) {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of the new bitmap
            // is no larger than the reusable bitmap candidate allocation byte count.
            int width = targetOptions.outWidth / Math.max(targetOptions.inSampleSize, 1);
            int height = targetOptions.outHeight / Math.max(targetOptions.inSampleSize, 1);
            // The size assumes the decode uses the candidate's config.
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }

        // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize == 1;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Configs not listed, including null, count as one byte per pixel.
        return 1;
    }

}
