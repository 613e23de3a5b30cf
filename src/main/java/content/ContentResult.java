/*
 * Turns finished media into a serializable value: the photo and thumbnail as JPEG bytes, the
 * annotation as PNG bytes, and the video as a file path. A result is built directly through the
 * photo or video factories, or from the generated outputs of a StagedContent. saveToGallery writes
 * whatever the result holds into public Pictures and Movies subfolders under a timestamp name and
 * registers each file with the media store. The type codes are 1 for photo and 0 for video, the
 * same values StagedContent uses for mediaType.
 */
package content;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.Calendar;

import util.CloseableUtil;
import util.FileUtil;
import util.MediaStoreUtil;

public class ContentResult implements Serializable {
    private static final String TAG = "ContentResult";

    public static final String EXTRA_KEY = "com.evdevo.dumbstruck.content";
    public static final String SUB_DIRECTORY_DUMBSTRUCK = "Dumbstruck";

    public final int type;
    public final byte[] thumb;
    public final byte[] image;
    public final String videoPath;
    public final byte[] annotation;

    private ContentResult(int type, byte[] thumb, byte[] image, String videoPath, byte[] annotation) {
        this.type = type;
        this.thumb = thumb;
        this.image = image;
        this.videoPath = videoPath;
        this.annotation = annotation;
    }

    public static ContentResult createForPhoto(byte[] image, byte[] thumb) {
        return new ContentResult(1, thumb, image, null, null);
    }

    public static ContentResult createForVideo(String videoPath, byte[] thumb, byte[] annotation) {
        return new ContentResult(0, thumb, null, videoPath, annotation);
    }

    /**
     * Returns null for null input. Only the generated fields are read, never the originals, so
     * each missing generated bitmap leaves its byte array null, and videoPath is whatever
     * genVideoPath held.
     */
    public static ContentResult createFromStagedContent(StagedContent staged) {
        if (staged == null)
            return null;

        int type = staged.getMediaType();
        String videoPath = staged.getGenVideoPath();
        byte[] image = null;
        byte[] thumb = null;
        byte[] annotation = null;

        if (staged.getGenPhoto() != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // JPEG at quality 80 keeps the photo and thumbnail bytes small, while the annotation
            // below uses PNG, which is lossless and keeps any alpha channel that JPEG would drop.
            staged.getGenPhoto().compress(Bitmap.CompressFormat.JPEG, 80, os);
            image = os.toByteArray();
            Log.d(TAG, "compressed image size bytes: " + image.length);
            // toByteArray has already copied the data out, so closing this in-memory stream cannot
            // lose any bytes.
            CloseableUtil.closeQuietly(os);
        }

        if (staged.getGenThumbnail() != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            staged.getGenThumbnail().compress(Bitmap.CompressFormat.JPEG, 80, os);
            thumb = os.toByteArray();
            Log.d(TAG, "compressed thumb size bytes: " + thumb.length);
            CloseableUtil.closeQuietly(os);
        }

        if (staged.getGenAnnotationImage() != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            staged.getGenAnnotationImage().compress(Bitmap.CompressFormat.PNG, 100, os);
            annotation = os.toByteArray();
            Log.d(TAG, "compressed annotation size bytes: " + annotation.length);
            CloseableUtil.closeQuietly(os);
        }

        return new ContentResult(type, thumb, image, videoPath, annotation);
    }

    public void saveToGallery() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, so month index 0 is written as "01".
        // Names have one-second resolution, and a single call gives the photo and the video the
        // same base name with different extensions.
        String fmt = SUB_DIRECTORY_DUMBSTRUCK + File.separator + String.format("%d%02d%02d_%02d%02d%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        // The image and video branches run independently, so one result can save both. Each
        // failure is only logged, so a failed image copy does not stop the video copy, and the
        // caller gets no error.
        if (this.image != null) {
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String filename = fmt + ".jpg";
            File dest = new File(baseDir, filename);

            try {
                FileUtil.copyFile(this.image, dest);
                // The third argument is 1 here and 0 for the video below, matching this class's
                // type codes.
                MediaStoreUtil.add(dest.getAbsolutePath(), "image/jpeg", 1);
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "Could not copy image file.", e);
            }
        }
        // TextUtils.isEmpty treats both null and "" as no video.
        if (!TextUtils.isEmpty(this.videoPath)) {
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            String filename = fmt + ".mp4";
            File dest = new File(baseDir, filename);
            // The video is copied from its path rather than moved, so the source file stays where
            // it is.
            File source = new File(this.videoPath);

            try {
                FileUtil.copyFile(source, dest);
                MediaStoreUtil.add(dest.getAbsolutePath(), "video/mp4", 0);
            } catch (Exception e) {
                Log.d(getClass().getSimpleName(), "Could not copy video file.", e);
            }
        }
    }
}
