/*
 * Adds image post-processing on top of the file download cache: once a download completes, the
 * cached file may be shrunk to a pixel budget or center-cropped to the nearest requested size, and
 * a separate mini copy may be written next to it. retrieveSync drives this by reading the file's
 * bounds, calling limitImage, then calling saveMini. These two steps hand one decoded bitmap along
 * so that the file is decoded at most once, and retrieveSync recycles it at the end. Two
 * constructor families configure either a list of target sizes or a pixel limit. Each sets up an
 * in-memory ImageCache, plus a MiniImageCache when a mini config is given.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import lambda.Consumer;

import util.CloseableUtil;
import util.FileUtil;
import util.MediaUtil;
import util.Size;

/**
 * Cached image collection sourced by a remote path.
 */
public class ImageDownloadCacheStore extends FileDownloadCacheStore implements ImageCacheStore {

	/**
	 * Its buffer dimensions come from the largest requested size, or from the side of a square
	 * covering the pixel limit.
	 */
	private final ImageCache imageCache;
	private final MiniImageCache miniImageCache;
	/**
	 * Stays null in the pixel-limit constructors, and pixelLimit stays 0 in the size-request
	 * constructors, so only one restriction is ever active.
	 */
	private Size[] sizeReq;
	private int pixelLimit;
	/**
	 * When non-null, every completed download also gets a mini file and a MiniImageCache is
	 * created.
	 */
	private final MiniImageCache.Config miniConfig;

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, Size... sizeReq) {
		this(context, name, maxSimultaneousRequests, null, sizeReq);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, MiniImageCache.Config miniConfig, Size... sizeReq) {
		this(context, name, maxSimultaneousRequests, -1, -1, miniConfig, sizeReq);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, int minImageCacheSize, int maxImageCacheSize, Size... sizeReq) {
		this(context, name, maxSimultaneousRequests, minImageCacheSize, maxImageCacheSize, null, sizeReq);
	}

	/**
	 * With no sizes the largest size is null, so the image cache gets 0x0 buffer dimensions.
	 */
	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, int minImageCacheSize, int maxImageCacheSize, MiniImageCache.Config miniConfig, Size... sizeReq) {
		super(name, maxSimultaneousRequests);
		this.sizeReq = sizeReq;
		this.miniConfig = miniConfig;

		Size largestSizeReq = this.findLargesSizeReq();

		this.imageCache = new ImageCache(context, minImageCacheSize, maxImageCacheSize, (largestSizeReq != null ? largestSizeReq.width : 0), (largestSizeReq != null ? largestSizeReq.height : 0), name);
		this.miniImageCache = miniConfig != null ? new MiniImageCache(context, miniConfig, name + "_mini") : null;
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests) {
		// The cast picks the Config overload, because a bare null would also fit the Size...
		// constructor.
		this(context, name, maxSimultaneousRequests, (MiniImageCache.Config)null);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, MiniImageCache.Config miniConfig) {
		// The literal 0 selects the pixel-limit constructor, so no size or pixel restriction
		// applies and only the mini config matters.
		this(context, name, maxSimultaneousRequests, -1, -1, miniConfig, 0);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, int pixelLimit) {
		this(context, name, maxSimultaneousRequests, null, pixelLimit);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, MiniImageCache.Config miniConfig, int pixelLimit) {
		this(context, name, maxSimultaneousRequests, -1, -1, miniConfig, pixelLimit);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, int minImageCacheSize, int maxImageCacheSize, int pixelLimit) {
		this(context, name, maxSimultaneousRequests, minImageCacheSize, maxImageCacheSize, null, pixelLimit);
	}

	public ImageDownloadCacheStore(Context context, String name, int maxSimultaneousRequests, int minImageCacheSize, int maxImageCacheSize, MiniImageCache.Config miniConfig, int pixelLimit) {
		super(name, maxSimultaneousRequests);
		this.pixelLimit = pixelLimit;
		this.miniConfig = miniConfig;

		// Smallest square side holding pixelLimit pixels, for example 1000000 gives 1000 and
		// 1000001 gives 1001, and 0 when there is no limit.
		int cacheBufferDimen = pixelLimit > 0 ? (int)Math.round(Math.ceil(Math.sqrt(pixelLimit))) : 0;

		this.imageCache = new ImageCache(context, minImageCacheSize, maxImageCacheSize, cacheBufferDimen, cacheBufferDimen, name);
		this.miniImageCache = miniConfig != null ? new MiniImageCache(context, miniConfig, name + "_mini") : null;
	}

	/**
	 * Runs the base download, then post-processes only complete downloads (bytesReceived positive
	 * and equal to totalBytes) and only when some restriction or a mini config exists.
	 */
	@Override
	protected CacheRequestEventArgs retrieveSync(String remotePath, Consumer<CacheRequestEventArgs> progressReport) {
		CacheRequestEventArgs result = super.retrieveSync(remotePath, progressReport);

		if (result.bytesReceived > 0 && result.bytesReceived == result.totalBytes && (this.pixelLimit > 0 || this.sizeReq != null || this.miniConfig != null)) {
			Bitmap tmpOriginalDecoded = null;

			try {
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
				boundsOptions.inJustDecodeBounds = true;
				// Bounds-only decode fills outWidth, outHeight and outMimeType without allocating
				// pixels.
				BitmapFactory.decodeFile(result.CachePath(), boundsOptions);

				// Returns the full decoded original only when it took the crop path, and null when
				// it downsampled or left the file alone.
				tmpOriginalDecoded = this.limitImage(result.CachePath(), boundsOptions.outMimeType, boundsOptions.outWidth, boundsOptions.outHeight, result, tmpOriginalDecoded);
				if (tmpOriginalDecoded == null) {
					// The cached file may have been replaced by a downsampled one, so re-read its bounds.
					BitmapFactory.decodeFile(result.CachePath(), boundsOptions);
				}

				// In the crop path the bounds still describe the original, which matches the
				// decoded bitmap passed along here.
				tmpOriginalDecoded = this.saveMini(result.CachePath(), boundsOptions.outMimeType, boundsOptions.outWidth, boundsOptions.outHeight, tmpOriginalDecoded);
			} catch(Throwable e) {
				Log.e(this.getClass().getSimpleName(), "Could not apply image restrictions.", e);
				// Any failure marks the request as not completed by resetting its byte counts.
				result.totalBytes = -1;
				result.bytesReceived = 0;
			} finally {
				// The shared decoded original is released here whichever step created it.
				if (tmpOriginalDecoded != null && !tmpOriginalDecoded.isRecycled()) {
					tmpOriginalDecoded.recycle();
				}
			}
		}

		return result;
	}

	/** Apply the pixel limit / size restrictions to the cached item. Replaces the current cached file with a different file if necessary. */
	protected Bitmap limitImage(String originalPath, String outMimeType, int outWidth, int outHeight, CacheRequestEventArgs resultArgs, Bitmap tmpOriginalDecoded) throws Throwable {
		// The pixel limit wins: if the image exceeds it, it is downsampled and any requested size
		// is ignored. For example, with limit 1000000 a 2000x1000 image (2000000) is downsampled.
		if (this.pixelLimit > 0 || this.sizeReq != null) {
			int origPixelCount = outWidth * outHeight;
			// Null means no sizes were requested or one matches the image exactly, so nothing is
			// cropped.
			Size nearestSize = this.findNearestSizeReq(outWidth, outHeight);
			boolean pixelLimitExceeded = this.pixelLimit > 0 && origPixelCount > this.pixelLimit;
			if (pixelLimitExceeded || nearestSize != null) {
				Bitmap reducedBmp = null;
				File cacheFile = new File(originalPath);

				if (pixelLimitExceeded) {
					reducedBmp = MediaUtil.decodeBitmap(originalPath, this.pixelLimit);
				} else {
					if (tmpOriginalDecoded == null) {
						tmpOriginalDecoded = BitmapFactory.decodeFile(originalPath, null);
					}

					Matrix transform = new Matrix();
					Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					canvasPaint.setFilterBitmap(true);
					// Builds the transform that scales and centers the original so it fills the
					// target size, cropping the overflow.
					MediaUtil.computeCenterCropMatrix(outWidth, outHeight, nearestSize.width, nearestSize.height, transform);

					reducedBmp = Bitmap.createBitmap(nearestSize.width, nearestSize.height, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(reducedBmp);

					c.drawBitmap(tmpOriginalDecoded, transform, canvasPaint);
				}

				if (reducedBmp != null) {
					FileOutputStream fo = null;
					try {
						fo = new FileOutputStream(cacheFile);
						// The output keeps PNG only when the source was PNG; every other type is
						// written as JPEG at quality 100.
						reducedBmp.compress(outMimeType != null && outMimeType.equalsIgnoreCase("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fo);

						if (resultArgs != null) {
							// The request's byte counts are set to the new file length so they
							// stay equal and the download still counts as complete.
							resultArgs.totalBytes = resultArgs.bytesReceived = (int)cacheFile.length();
						}
					} finally {
						CloseableUtil.closeQuietly(fo);
						if (reducedBmp != null && !reducedBmp.isRecycled()) {
							reducedBmp.recycle();
						}
					}
				}
			}
		}

		// The caller owns the returned bitmap and must recycle it.
		return tmpOriginalDecoded;
	}

	/** Save a mini version of the image following the config rules. */
	protected Bitmap saveMini(String originalPath, String outMimeType, int outWidth, int outHeight, Bitmap tmpOriginalDecoded) throws Throwable {
		if (miniConfig != null && miniImageCache != null) {
			// ifExists is false, so this is always the mini path even though the file does not
			// exist yet.
			String miniPath = miniImageCache.getMiniFilename(originalPath, false);

			// A missing size or a non-positive dimension falls back to the 99x99 default.
			int miniWidth = miniConfig.size != null && miniConfig.size.width > 0 ? miniConfig.size.width : MiniImageCache.DEFAULT_BUFFERED_ITEM_WIDTH;
			int miniHeight = miniConfig.size != null && miniConfig.size.height > 0 ? miniConfig.size.height : MiniImageCache.DEFAULT_BUFFERED_ITEM_HEIGHT;

			// An image already at mini size is copied byte for byte rather than re-encoded.
			if (outWidth == miniWidth && outHeight == miniHeight) {
				FileUtil.copyFile(new File(originalPath), new File(miniPath));
			} else {
				// Reuses the bitmap decoded by limitImage, if any, and decodes the file only when
				// none was passed in.
				if (tmpOriginalDecoded == null) {
					tmpOriginalDecoded = BitmapFactory.decodeFile(originalPath, null);
				}

				Matrix transform = new Matrix();
				Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				canvasPaint.setFilterBitmap(true);
				MediaUtil.computeCenterCropMatrix(outWidth, outHeight, miniWidth, miniHeight, transform);

				Bitmap reducedBmp = Bitmap.createBitmap(miniWidth, miniHeight, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(reducedBmp);
				c.drawBitmap(tmpOriginalDecoded, transform, canvasPaint);

				FileOutputStream fo = null;
				try {
					File miniFile = new File(miniPath);
					fo = new FileOutputStream(miniFile);
					reducedBmp.compress(outMimeType != null && outMimeType.equalsIgnoreCase("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fo);
				} finally {
					CloseableUtil.closeQuietly(fo);
					if (reducedBmp != null && !reducedBmp.isRecycled()) {
						reducedBmp.recycle();
					}
				}
			}
		}

		// May return a bitmap this method decoded, which the caller then has to recycle.
		return tmpOriginalDecoded;
	}

	/**
	 * Picks the requested size whose pixel count is closest to the image's. For 150x150 (22500)
	 * with 100x100 and 200x200, the differences are 12500 and 17500, so 100x100 wins. Ties keep
	 * the earlier entry.
	 */
	protected Size findNearestSizeReq(int width, int height) {
		int origPixelCount = width * height;

		Size nearestSize = null;
		int nearestSizeDiff = 0;

		if (this.sizeReq != null && this.sizeReq.length > 0) {
			for(Size size : this.sizeReq) {
				if (size.width == width && size.height == height) {
					// An exact match anywhere in the list cancels any closer size found earlier
					// and returns null.
					nearestSize = null;
					break;
				} else {
					int pixelCount = size.width * size.height;
					int sizeDiff = Math.abs(origPixelCount - pixelCount);
					if (nearestSize == null || sizeDiff < nearestSizeDiff) {
						nearestSize = size;
						nearestSizeDiff = sizeDiff;
					}
				}
			}
		}

		return nearestSize;
	}

	/**
	 * Returns the entry with the most pixels, the first one on ties, or null when no entry has a
	 * positive pixel count.
	 */
	protected Size findLargesSizeReq() {
		Size largestSize = null;
		int largestSizePixelCount = 0;

		if (this.sizeReq != null && this.sizeReq.length > 0) {
			for(Size size : this.sizeReq) {
				int sizePixelCount = size.width * size.height;
				if (sizePixelCount > largestSizePixelCount) {
					largestSize = size;
					largestSizePixelCount = sizePixelCount;
				}
			}
		}

		return largestSize;
	}

	@Override
	protected void cleanupFiles(String path) {
		super.cleanupFiles(path);

		// Without a mini file the lookup falls back to path itself, so the delete then targets the
		// same path given to the base cleanup.
		if (this.miniImageCache != null) {
			String miniPath = this.miniImageCache.getMiniFilename(path);
			try {
				new File(miniPath).delete();
			} catch(Exception e) {
				Log.e(this.getClass().getSimpleName(), "Could note remove mini file from cache: " + miniPath, e);
			}
		}
	}

	@Override
	public ImageCache getImageCache() {
		return this.imageCache;
	}

	@Override
	public ImageCache getMiniImageCache() {
		// Falls back to the full image cache when no mini cache was configured.
		return this.miniImageCache != null ? this.miniImageCache : this.imageCache;
	}
}
