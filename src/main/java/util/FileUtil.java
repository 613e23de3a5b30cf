package util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File copies that create the target's missing parent directories and replace the target.
 */
public class FileUtil {

    public static void copyFile(File src, File dst) throws IOException {
        Files.createParentDirs(dst);
        Files.copy(src, dst);
    }

    public static void copyFile(byte[] data, File dst) throws IOException {
        Files.createParentDirs(dst);
        Files.write(data, dst);
    }

    /**
     * Copies at most length bytes of in, and closes it.
     */
    public static void copyFile(InputStream in, int length, File dst) throws IOException {
        try {
            Files.createParentDirs(dst);
            Files.asByteSink(dst).writeFrom(ByteStreams.limit(in, length));
        } finally {
            CloseableUtil.closeQuietly(in);
        }
    }

    /**
     * Accepts a plain path or a file:// URI. Null or empty gives null.
     */
    public static File createFile(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) {
            return null;
        }

        if (pathOrUri.startsWith("file:")) {
            String path = Uri.parse(pathOrUri).getPath();
            return path != null ? new File(path) : null;
        }

        return new File(pathOrUri);
    }

    /**
     * Like createFile, but null when no such file exists.
     */
    public static File createFileIfExists(String pathOrUri) {
        File file = createFile(pathOrUri);
        return file != null && file.exists() ? file : null;
    }
}
