package util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class GalleryUtil {

    private static final String TAG = "GalleryUtil";

    /**
     * Copy a media file into the public external storage directory provided by the {@code dstEnvDirectory}
     * argument, under the optional {@code dstSubDirectory} sub-directory path, naming it after the current
     * date and time, and add it to the media store.
     * @param context: task context
     * @param mimeType: source media MIME type
     * @param srcMediaPath: source media file path
     * @param dstEnvDirectory: destination environment directory i.e. {@code Environment.DIRECTORY_PICTURES}
     * @param dstSubDirectory: destination sub-directory path i.e. "Example/Vacation"
     * @return {@code true} if the file is saved, otherwise {@code false}
     */
    public static boolean save(Context context, String srcMediaPath, String mimeType, String dstEnvDirectory, String dstSubDirectory) {
        // Returns false without copying when the source path or the environment directory is
        // empty.
        if (   !TextUtils.isEmpty(srcMediaPath)
            && !TextUtils.isEmpty(srcMediaPath)
            && !TextUtils.isEmpty(dstEnvDirectory)
           ) {
            Calendar calendar = Calendar.getInstance();
            // The name is the optional sub-directory plus local time as yyyyMMdd_HHmmss.
            // Calendar.MONTH is zero-based, hence the added 1. Two saves in the same second get
            // the same name.
            String filePrefix =    (dstSubDirectory == null ? "" : dstSubDirectory + File.separator)
                                 + String.format("%d%02d%02d_%02d%02d%02d",
                                                 calendar.get(Calendar.YEAR),
                                                 1 + calendar.get(Calendar.MONTH),
                                                 calendar.get(Calendar.DAY_OF_MONTH),
                                                 calendar.get(Calendar.HOUR_OF_DAY),
                                                 calendar.get(Calendar.MINUTE),
                                                 calendar.get(Calendar.SECOND));

            // The extension includes the dot and is whatever follows the last '.' in the file name. A
            // path without a dot gives a file with no extension.
            int extIdx = srcMediaPath.lastIndexOf('.');

            String extension = "";
            if (extIdx > srcMediaPath.lastIndexOf(File.separatorChar)) {
                extension = srcMediaPath.substring(extIdx);
            }

            File dstDirectory = Environment.getExternalStoragePublicDirectory(dstEnvDirectory);

            String filename = filePrefix + extension;
            File file = new File(dstDirectory, filename);
            // Any failure while copying or adding to the media store returns false, even if the
            // copy has already been written.
            try {
                FileUtil.copyFile(new File(srcMediaPath), file);
                MediaStoreUtil.add(context, file.getAbsolutePath(), mimeType);

                return true;
            } catch (Exception e) {
                Log.d(GalleryUtil.TAG, "Could not copy image file.", e);
            }
        }

        return false;
    }
}
