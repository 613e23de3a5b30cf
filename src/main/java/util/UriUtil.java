package util;

import android.net.Uri;

import java.util.Locale;

public class UriUtil {

    private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp" };

    /**
     * Puts ext in front of the extension of the last path segment: ".../pic.jpg" with ".thumb"
     * (or "thumb") gives ".../pic.thumb.jpg". A name without an extension gets ext appended.
     */
    public static Uri prependExtension(Uri uri, String ext) {
        String path = uri.getPath() != null ? uri.getPath() : "";
        String dotExt = ext.startsWith(".") ? ext : "." + ext;

        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            path = path.substring(0, dot) + dotExt + path.substring(dot);
        } else {
            path = path + dotExt;
        }

        return uri.buildUpon().path(path).build();
    }

    /**
     * True when fileName ends in an image file extension, in any case.
     */
    public static boolean containsImageExt(String fileName) {
        if (fileName != null) {
            String lower = fileName.toLowerCase(Locale.US);
            for (String extension : IMAGE_EXTENSIONS) {
                if (lower.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }
}
