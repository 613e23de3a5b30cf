/*
 * An ImageCache whose file reads go to a companion file carrying a "mini" extension, with smaller
 * defaults for its entry counts and buffered item size. Every constructor passes through the
 * six-argument one, which turns unset or invalid values into the defaults.
 */
package cache;

import android.content.Context;
import android.net.Uri;

import drawable.RecyclingBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Size;
import util.UriUtil;

/**
 * An image cache sized for mini images.
 */
public class MiniImageCache extends ImageCache {
	/**
	 * 99x99 is the default buffered size and also the default mini image size in
	 * ImageDownloadCacheStore.saveMini.
	 */
	public static final int DEFAULT_BUFFERED_ITEM_WIDTH = 99;
	public static final int DEFAULT_BUFFERED_ITEM_HEIGHT = 99;
	public static final int DEFAULT_MIN_SIZE = 10;
	public static final int DEFAULT_MAX_SIZE = 20;

	protected final List<RecyclingBitmapDrawable> reusableDrawables = Collections.synchronizedList(new ArrayList<>());

	public MiniImageCache(Context context) {
		this(context, DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE, "");
	}

	public MiniImageCache(Context context, int minSize, int maxSize) {
		this(context, minSize, maxSize, "");
	}

	public MiniImageCache(Context context, int minSize, int maxSize, String name) {
		this(context, minSize, maxSize, DEFAULT_BUFFERED_ITEM_WIDTH, DEFAULT_BUFFERED_ITEM_HEIGHT, name);
	}

	public MiniImageCache(Context context, int minSize, int maxSize, int bufferedItemWidth, int bufferedItemHeight) {
		this(context, minSize, maxSize, bufferedItemWidth, bufferedItemHeight, "");
	}

	public MiniImageCache(Context context, int minSize, int maxSize, int bufferedItemWidth, int bufferedItemHeight, String name) {
		// A negative minSize, a non-positive maxSize or a non-positive dimension each fall back to
		// its default. A minSize of 0 is kept.
		super(context, minSize >= 0 ? minSize : DEFAULT_MIN_SIZE, maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE, bufferedItemWidth > 0 ? bufferedItemWidth : DEFAULT_BUFFERED_ITEM_WIDTH, bufferedItemHeight > 0 ? bufferedItemHeight : DEFAULT_BUFFERED_ITEM_HEIGHT, name);
	}

	public MiniImageCache(Context context, Config config, String name) {
		// A null config or a null size passes values that the delegate constructor replaces with
		// all defaults.
		this(context, config != null ? config.minSize : -1, config != null ? config.maxSize : -1, config != null && config.size != null ? config.size.width : 0, config != null && config.size != null ? config.size.height : 0, name);
	}

	@Override
	public RecyclingBitmapDrawable createDrawableFromFile(String filename) {
		// Reads the mini file, or the original file when no mini file exists.
		filename = this.getMiniFilename(filename);
		return super.createDrawableFromFile(filename);
	}

	/** Returns the path with a "mini" extension prepended, falling back to the original filename if that file does not exist. */
	public String getMiniFilename(String origFilename) {
		return this.getMiniFilename(origFilename, true);
	}

	/** Returns the path with a "mini" extension prepended; when ifExists is set, falls back to the original filename if that file does not exist. */
	public String getMiniFilename(String origFilename, boolean ifExists) {
		Uri miniFileUri = UriUtil.prependExtension(Uri.fromFile(new File(origFilename)), "mini");
		return !ifExists || new File(miniFileUri.getPath()).exists() ? miniFileUri.getPath() : origFilename;
	}

	public static class Config {
		public Size size;
		/**
		 * -1 leaves the count unset, so the cache constructor uses its default.
		 */
		public int minSize = -1;
		public int maxSize = -1;

		public Config(Size size, int minSize, int maxSize) {
			this.size = size;
			this.minSize = minSize;
			this.maxSize = maxSize;
		}
	}
}
