package util;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtil {

    /**
     * Closes c, ignoring null and any IOException from close.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do: the stream is done with either way
            }
        }
    }
}
