package service;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import threading.Task;

/**
 * Uploads media to the storage bucket. Each file is stored with one PUT of its bytes to
 * &lt;storage url&gt;/&lt;targetPath&gt;&lt;fileName&gt;, and that object name (for example
 * "message-content/ab12cd34_1700000000000.jpg") is the task's result, which the app then sends
 * to the app server as the content's path. The storage url is the system property
 * dumbstruck.storage.url, read at each upload. A file that cannot be read fails the task with
 * its FileNotFoundException, and any status but 200 fails it with an IOException.
 */
public class GoogleUploader implements Uploader {
    private static final String TAG = "GoogleUploader";

    public static final String STORAGE_URL_PROPERTY = "dumbstruck.storage.url";
    public static final String DEFAULT_STORAGE_URL = "https://storage.googleapis.com/dumbstruck-media";

    public GoogleUploader() {
        super();
    }

    public String getStorageUrl() {
        return System.getProperty(STORAGE_URL_PROPERTY, DEFAULT_STORAGE_URL);
    }

    /**
     * Stored under the local file's own name.
     */
    @Override
    public Task<String> uploadFile(final String localPath, final String targetPath, final String contentType) {
        return uploadFile(localPath, new File(localPath).getName(), targetPath, contentType);
    }

    @Override
    public Task<String> uploadFile(final String localPath, final String fileName, final String targetPath, final String contentType) {
        return Task.run(() -> {
            File file = new File(localPath);
            try (InputStream in = new FileInputStream(file)) {
                return put(targetPath + fileName, in, file.length(), contentType);
            } catch (IOException e) {
                throw rethrow(e);
            }
        });
    }

    @Override
    public Task<String> uploadFile(final byte[] content, final String fileName, final String targetPath, final String contentType) {
        return Task.run(() -> {
            try {
                return put(targetPath + fileName, new ByteArrayInputStream(content), content.length, contentType);
            } catch (IOException e) {
                throw rethrow(e);
            }
        });
    }

    protected String put(String objectName, InputStream in, long length, String contentType) throws IOException {
        URL url = new URL(getStorageUrl() + "/" + objectName);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(length);
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            if (code != 200) {
                throw new IOException("Upload of " + objectName + " failed with status " + code);
            }
            Log.d(TAG, "Uploaded " + objectName + " (" + length + " bytes)");
            return objectName;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Throws the checked exception unchanged out of a task function, which declares none, so it
     * becomes the task's error as it is (Me tells a missing file by its FileNotFoundException).
     */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> RuntimeException rethrow(Exception e) throws E {
        throw (E) e;
    }
}
