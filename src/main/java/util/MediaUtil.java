/*
 * Loads, decodes, rotates, crops and composites bitmaps for media items: it looks them up by
 * MediaStore id or by file path, decodes under a pixel budget and reads EXIF orientation.
 * Thumbnail lookups ask MediaStore for a mini thumbnail, fall back to a micro one, and then pass
 * the result through getRotatedBitmap to turn and optionally square it. The Task-returning methods
 * wrap the same synchronous work with Async.wrap. Most transforms recycle their input by default
 * once a new bitmap replaces it, so callers must not reuse a bitmap they passed in unless they
 * chose recycle=false.
 */
package util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import application.Dumbstruck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.media.MediaReference;

import threading.Async;
import threading.Task;

public class MediaUtil {

	/**
	 * Shared mutable decode options that sample every second pixel on each axis, giving half width
	 * and half height; changing this instance affects every caller that uses it.
	 */
	public static BitmapFactory.Options HALF_SIZE_OPTIONS = new BitmapFactory.Options();
	
	static {
		HALF_SIZE_OPTIONS.inSampleSize = 2;
	}
	
    public static Task<Bitmap> acquireRecentPhotoThumbnail() {
        return Async.wrap(() -> {
            Bitmap thumbnail;
            // Takes the first row the query returns and reads column 0 as the image id; the cursor
            // is closed before the thumbnail lookup, and the result is null when there are no
            // rows.
            Cursor media = MediaStoreUtil.query(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            if (media != null && media.getCount() > 0) {
                media.moveToFirst();
                int imageId = media.getInt(0);
                media.close();
                thumbnail = getImageThumbnail(imageId);
            } else {
                if (media != null) {
                    media.close();
                }
                thumbnail = null;
            }
            return thumbnail;
        });
    }

    public static Task<Bitmap> acquireRecentVideoThumbnail() {
        return Async.wrap(() -> {
            Bitmap thumbnail;
            // Same flow as the photo variant, but queries MediaStoreUtil with type 0 and builds
            // the thumbnail through getVideoThumbnail.
            Cursor media = MediaStoreUtil.query(0);
            if (media != null && media.getCount() > 0) {
                media.moveToFirst();
                int videoId = media.getInt(0);
                media.close();
                thumbnail = getVideoThumbnail(videoId);
            }
            else {
                if (media != null) {
                    media.close();
                }
                thumbnail = null;
            }
            return thumbnail;
        });
    }
	
	public static Task<Bitmap> getImageAsync(MediaReference media) {
		return Async.wrap(() -> {
			return getImage(media);
		});
	}
	
	public static Bitmap getImage(MediaReference media) {
		Bitmap bitmap;
		
		String path = media.getPath();
		
		// Falls back to resolving the file path through MediaStoreUtil from the reference's id and
		// type when the reference carries no path.
		if(TextUtils.isEmpty(path)) {
			path = MediaStoreUtil.getMediaPath(media.getId(), media.getType());
		}
		
		if(TextUtils.isEmpty(path)) {
			bitmap = null;
		} else {
			// Decodes under the pixel limit first, then rotates by the file's EXIF orientation;
			// getRotatedBitmap recycles the decoded copy when it makes a new one and passes a null
			// decode straight through as null.
			bitmap = decodeBitmap(path, 921600);
			bitmap = getRotatedBitmap(bitmap, getImageMediaRotationDegrees(path));
		}
		
		return bitmap;
	}
	
	public static Bitmap getImageThumbnail(long mediaId) {
	    return getImageThumbnail(mediaId, false);
	}
	
    public static Bitmap getImageThumbnail(long mediaId, int rotation) {
        return getImageThumbnail(mediaId, rotation, false);
    }

    public static Bitmap getImageThumbnail(long mediaId, boolean square) {
        // Looks up the stored file path for the id and reads its EXIF orientation, so this
        // overload costs an extra content query.
        return getImageThumbnail(mediaId, getImageMediaRotationDegrees(mediaId), square);
    }

	public static Bitmap getImageThumbnail(long mediaId, int rotationDegrees, boolean makeSquare) {
        return getImageThumbnail(mediaId, rotationDegrees, makeSquare, null);
    }

	public static Bitmap getImageThumbnail(long mediaId, int rotationDegrees, boolean makeSquare, BitmapFactory.Options options) {
		Bitmap bitmap;

		// Fall back to the micro thumbnail when the mini one is unavailable
		if(null == (
			bitmap =
			MediaStore.Images.Thumbnails.getThumbnail(Dumbstruck.current.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MINI_KIND, options))) {

			// The micro lookup deliberately passes null options, so caller-supplied options only
			// apply to the mini kind.
			bitmap =
			MediaStore.Images.Thumbnails.getThumbnail(Dumbstruck.current.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}

		return bitmap != null ? getRotatedBitmap(bitmap, rotationDegrees, makeSquare) : null;
	}

	public static Bitmap getVideoThumbnail(long mediaId) {
	    return getVideoThumbnail(mediaId, false);
	}

	public static Bitmap getVideoThumbnail(long mediaId, boolean makeSquare) {
        return getVideoThumbnail(mediaId, makeSquare, null);
    }

	public static Bitmap getVideoThumbnail(long mediaId, boolean makeSquare, BitmapFactory.Options options) {
		Bitmap bitmap;

		// Fall back to the micro thumbnail when the mini one is unavailable
		if(null == (
				bitmap =
				MediaStore.Video.Thumbnails.getThumbnail(Dumbstruck.current.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, options))) {

			bitmap =
			MediaStore.Video.Thumbnails.getThumbnail(Dumbstruck.current.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
		}
		
		// Video thumbnails are never rotated; the zero rotation only lets makeSquare crop them.
		return bitmap != null ? getRotatedBitmap(bitmap, 0, makeSquare) : null;
	}
	
	public static Bitmap getMediaThumbnail(MediaReference media) {
		return getMediaThumbnail(media, false);
	}

    public static Bitmap getMediaThumbnail(MediaReference media, BitmapFactory.Options options) {
        return getMediaThumbnail(media, false, options);
    }

    public static Bitmap getMediaThumbnail(MediaReference media, boolean makeSquare) {
        return getMediaThumbnail(media, makeSquare, null);
    }

	public static Bitmap getMediaThumbnail(MediaReference media, boolean makeSquare, BitmapFactory.Options options) {
		try {
			// Image rotation comes from the MediaReference itself, not from EXIF; any other type
			// besides the two tested here yields null, and any exception is logged and also yields
			// null.
			if(media.getType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
				return getImageThumbnail(media.getId(), media.getRotation(), makeSquare, options);
			} else if(media.getType() == 0) {
				return getVideoThumbnail(media.getId(), makeSquare, options);
			}
		} catch(Exception e) {
			Log.e("MediaUtil", "Problem getting media thumbnail.", e);
		}
		
		return null;
	}
	
	public static int getImageMediaRotationDegrees(long mediaId) {
		int rotationDegrees = 0;
		// Looks up the stored file path (DATA) of the image with this id; with no matching row the
		// result stays 0, and the cursor is closed on both paths.
		Cursor cursor = Dumbstruck.current.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, "_id=?", new String[] { "" + mediaId }, null);
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String filePath = cursor.getString(0);
			cursor.close();
			rotationDegrees = getImageMediaRotationDegrees(filePath);
		} else if(cursor != null) {
			cursor.close();
		}
		return rotationDegrees;
	}
	
	public static int getImageMediaRotationDegrees(String filePath) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch(IOException e) {
			e.printStackTrace();
		}
		int rotation = 0;
		if(exif != null) {
			// A missing orientation tag defaults to 1 (normal); only the three pure rotations map
			// to degrees, so mirrored orientations yield 0, as does an IOException on opening the
			// file.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotation = 90;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotation = 180;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotation = 270;
		}
		return rotation;
	}
	
    public static Bitmap getRotatedBitmap(Bitmap src, int rotationDegrees) {
        return getRotatedBitmap(src, rotationDegrees, false, true);
    }
	
	public static Bitmap getRotatedBitmap(Bitmap src, int rotationDegrees, boolean makeSquare) {
	    return getRotatedBitmap(src, rotationDegrees, makeSquare, true);
	}
	
	public static Bitmap getRotatedBitmap(Bitmap src, int rotationDegrees, boolean makeSquare, boolean recycle) {
		boolean square = src != null && src.getWidth() == src.getHeight();		
		Bitmap result;
		// Returns the input unchanged when it is null, or when no rotation is needed and no square
		// crop is wanted or it is already square; nothing is recycled in that case.
		if(src == null || (rotationDegrees == 0 && (!makeSquare || square))) {
			result = src;
		} else {
			Matrix matrix = new Matrix();
			if(rotationDegrees != 0)
			    matrix.setRotate(rotationDegrees, src.getWidth()/2, src.getHeight()/2);
			int x = 0, y = 0, width = src.getWidth(), height = src.getHeight();
			// The crop window is chosen in source coordinates before the matrix applies, keeping
			// the centre: a 400x300 source gives x=50 and width=300.
			if(makeSquare) {
				if(width > height) {
					x = (width - height)/2;
					width = height;
				} else if(height > width) {
					y = (height - width)/2;
					height = width;
				}
			}
			try {
				result = Bitmap.createBitmap(src, x, y, width, height, matrix, true);
				if(result != src && recycle) {
					src.recycle();
				}
			} catch(Exception e) {
				// On failure the result is null and the source is left unrecycled.
				result = null;
			    Log.w("MediaUtil", "Could not get rotated bitmap.", e);
			}
		}
		return result;
	}
	
	public static Bitmap decodeBitmap(String fileName, int pixelLimit) {
		Bitmap bitmap;
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions, so no pixel memory is allocated before the
			// sample size is known.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(fileName, options);

			int pixels = options.outWidth * options.outHeight;
			int sampleSize = 1;

			if (pixels > pixelLimit)
				sampleSize = MathUtils.nearestPowerOfTwo(Math.round((float) Math.sqrt((double) pixels / pixelLimit)));
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(fileName, options);
		} catch(Exception e) {
			Log.e("MediaUtil", "Error decoding bitmap with pixel limit. ", e);
			bitmap = null;
		} 		
		return bitmap;
	}
	
    /**
     * Same two-pass sampling as the file variant, reading from the whole array instead.
     */
    public static Bitmap decodeBitmap(byte[] bitmapData, int pixelLimit) {
        Bitmap bitmap;
        
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

            int pixels = options.outWidth * options.outHeight;
            int sampleSize = 1;

            if (pixels > pixelLimit)
                sampleSize = MathUtils.nearestPowerOfTwo(Math.round((float) Math.sqrt((double) pixels / pixelLimit)));
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
        } catch(Exception e) {
            Log.e("MediaUtil", "Error decoding bitmap with pixel limit. ", e);
            bitmap = null;
        }       
        return bitmap;
    }
	
	public static Bitmap makeThumbnail(Bitmap source, int width, int height) {
		return makeThumbnail(source, width, height, true);
	}

	public static Bitmap makeThumbnail(Bitmap source, int width, int height, boolean recycle) {
		// Scales to the target height or width, whichever leaves the other axis at least as large,
		// and centre-crops the excess; source must be non-null. A 400x200 source into 100x100 has
		// ratio 2 > 1, so w=200, x=100, scale=0.5. A 200x400 source gives h=200, y=100, scale=0.5.
		if(source.getWidth() != width || source.getHeight() != height) {
			double sourceRatio = source.getWidth() / (double) source.getHeight();
			double thumbnailRatio = width / (double) height;
			double scale = width / (double) source.getWidth();
			int x = 0, y = 0, w = source.getWidth(), h = source.getHeight();
			if(sourceRatio > thumbnailRatio) {
				w = (int) (h * thumbnailRatio);
				x = (source.getWidth() - w) / 2;
				scale = height / (double) source.getHeight();
			} else if(sourceRatio < thumbnailRatio) {
				h = (int) (w / thumbnailRatio);
				y = (source.getHeight() - h) / 2;
			}

			Matrix matrix = new Matrix();

			matrix.setScale((float) scale, (float) scale);
			Bitmap thumbnailSource = Bitmap.createBitmap(source, x, y, w, h, matrix, true);

			if(thumbnailSource != source && recycle) {
				source.recycle();
			}

			source = thumbnailSource;
		}
		return source;
	}
	
	public static Task<Bitmap> extractThumbnailFromVideo(File file) {
		return extractThumbnailFromVideo(file.getAbsolutePath());
	}
	
	public static Task<Bitmap> extractThumbnailFromVideo(String fullPath) {
		return Async.wrap(() -> {
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = null;
	    	try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(fullPath);
				// getFrameAtTime with no arguments lets the framework pick the frame; any failure
				// leaves the result null.
				bitmap = retriever.getFrameAtTime();
	    	}
	    	catch(Exception e) {
	    		Log.e("MediaUtil", "Could not extract thumbnail from video: "+ fullPath, e);
	    	}
	    	finally {
	    		if(retriever != null) {
    	    		// release() declares IOException on the newer framework the host runs.
    	    		try { retriever.release(); } catch (IOException e) { Log.e("MediaUtil", "Could not release retriever", e); }
    	    	}
	    	}
	    	return bitmap;
		});
	}

    public static void computeCenterCropMatrix(int sWidth, int sHeight, int dWidth, int dHeight, Matrix out) {
        float dx = (float) 0.0;
        float dy = (float) 0.0;
        float scale;
        // Compares aspect ratios by cross-multiplying instead of dividing. A 400x200 source into
        // 100x100 gives 40000 > 20000, so scale=0.5 and dx=(100-200)/2=-50; the matrix is reset
        // first so a reused instance is fully overwritten.
        if (sWidth * dHeight > dWidth * sHeight) {
            scale = (float) dHeight / (float) sHeight;
            dx = (dWidth - sWidth * scale) * 0.5f;
        } else {
            scale = (float) dWidth / (float) sWidth;
            dy = (dHeight - sHeight * scale) * 0.5f;
        }
        
        out.reset();
        out.setScale(scale, scale);
        out.postTranslate(Math.round(dx), Math.round(dy));
    }
    
    public static Bitmap mergeImageLayers(Bitmap...canvasLayers) {
        return mergeImageLayers(0, canvasLayers);
    }

    public static Bitmap mergeImageLayers(int sizeToLayer, Bitmap...canvasLayers) {
        Bitmap mergedResult = null;
        // Returns null when the index is outside the array or the chosen layer is null; otherwise
        // the canvas takes that layer's size.
        if(canvasLayers != null && sizeToLayer >= 0 && sizeToLayer < canvasLayers.length) {
            Bitmap anchor = canvasLayers[sizeToLayer];
            if(anchor != null) {
                mergedResult = mergeImageLayers(anchor.getWidth(), anchor.getHeight(), canvasLayers);
            }
        }
        return mergedResult;
    }
    
	public static Bitmap mergeImageLayers(int canvasWidth, int canvasHeight, Bitmap...canvasLayers) {
		// Null layers are skipped; zero or negative canvas sizes, or no usable layers, give null.
		if(canvasLayers != null && canvasWidth > 0 && canvasHeight > 0) {
			List<Bitmap> sanitizedLayers = new ArrayList<>();
			for(Bitmap layer: canvasLayers) {
				if(layer != null) {
					sanitizedLayers.add(layer);
				}
			}
			
			Matrix centerCropMatrix = new Matrix();
			
			if(sanitizedLayers.size() == 0) {
				return null;
			}
			if(sanitizedLayers.size() == 1) {
				Bitmap layer1 = sanitizedLayers.get(0);
				// A lone layer already at canvas size is returned itself, not a copy.
				if(layer1.getWidth() == canvasWidth && layer1.getHeight() == canvasHeight) {
					return layer1;
				}
			}
			
			Bitmap mergeResult = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			Canvas mergeCanvas = new Canvas(mergeResult);
			Paint paint = new Paint();
			
			// Layers are drawn in array order, so later ones cover earlier ones; each is scaled to
			// cover the canvas and then drawn centred by offset, so a 400x200 layer on 100x100
			// becomes 200x100 drawn at x=-50.
			for(Bitmap layer: sanitizedLayers) {
			    computeCenterCropMatrix(layer.getWidth(), layer.getHeight(), canvasWidth, canvasHeight, centerCropMatrix);
				Bitmap scaledLayer = Bitmap.createBitmap(layer, 0, 0, layer.getWidth(), layer.getHeight(), centerCropMatrix, true);
				mergeCanvas.drawBitmap(scaledLayer, (canvasWidth - scaledLayer.getWidth())/2, (canvasHeight - scaledLayer.getHeight())/2, paint);
				// Only the temporary scaled copy is recycled; the caller's layers are left intact.
				if(scaledLayer != layer) {
					scaledLayer.recycle();
				}
			}

			return mergeResult;
		} else {
			return null;
		}
	}
	
}
