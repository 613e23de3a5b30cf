/*
 * Keeps a bounded, newest-first list of cache keys for files downloaded into a named folder under
 * the app cache directory, and persists that list in preferences as one pipe-joined string under
 * "Cache_" plus the store name. put moves a key to the front and evicts keys from the back,
 * deleting their files, until the list fits the size limit. retrieve downloads a URL on a
 * background task into the file named after the URL's last path segment, reporting progress as it
 * goes. retrieveSync itself never adds the key to the list; only put and the eviction paths change
 * it. Preference writes run asynchronously, and overlapping save requests are merged.
 */
package cache;

import android.net.Uri;
import android.util.Log;

import application.Dumbstruck;

import event.Event;
import event.EventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lambda.Consumer;

import org.apache.commons.lang3.StringUtils;

import threading.Async;
import threading.Task;

public class FileDownloadCacheStore implements CacheStore {
    /**
     * Bytes read from the connection per loop pass.
     */
    public final static int BUFFER_SIZE = 4 * 1024;

    /**
     * Guards cachedItems, isSaving, itemsChanged and serializedItems, which are shared with the
     * background save task.
     */
    private Object cachedItemsLock = new Object();

    /**
     * Index 0 is the most recently put key, and the last index is the next to be evicted.
     */
    private List<String> cachedItems;
    private final int size;
    private final String name;

    private boolean isSaving;
    private boolean itemsChanged;

    private String serializedItems;

    protected EventHandler<CacheStore, Boolean> cacheClearedEventHandler = new EventHandler<>();
    public Event<CacheStore, Boolean> cacheClearedEvent = cacheClearedEventHandler;
    public Event<CacheStore, Boolean> cacheClearedEvent() { return cacheClearedEvent; }

    public FileDownloadCacheStore(String name, int size) {
        this.name = name;
        this.size = size;
        loadCachedItems();
    }

    /**
     * Called from the constructor, so the list is loaded before any put or retrieve.
     */
    private void loadCachedItems() {
        File downloadDir = new File(Dumbstruck.Current().getCacheDir(), name);
        if (!downloadDir.exists()) {
            boolean success = downloadDir.mkdir();
            if (!success) {
                Log.w(getClass().getSimpleName(), "Could not create directory: " + downloadDir.getAbsolutePath());
            } else {
                Log.d(getClass().getSimpleName(), "Created directory: " + downloadDir.getAbsolutePath());
            }
        }
        String serializedKeys = Dumbstruck.Preferences().getString("Cache_" + name, "");
        // The length check is needed because splitting "" yields one empty key rather than none.
        String[] cachedKeys = serializedKeys.length() > 0 ? serializedKeys.split("\\|") : new String[0];
        cachedItems = new ArrayList<String>(Arrays.asList(cachedKeys));
    }

    private void saveCachedItems() {
        synchronized (cachedItemsLock) {
            // While a write is in flight, the request is only flagged; the running task saves
            // again when it finishes, so the latest list is stored without running writes side by
            // side.
            if (isSaving) {
                itemsChanged = true;
                return;
            }
            isSaving = true;
            itemsChanged = false;
            // The list is snapshotted under the lock, because the background task reads
            // serializedItems after the lock is released.
            serializedItems = StringUtils.join(cachedItems, "|");
        }
        Task.run(() -> {
            Dumbstruck.Preferences().edit().putString("Cache_" + name, serializedItems).commit();
            synchronized (cachedItemsLock) {
                isSaving = false;
                if (itemsChanged) {
                    saveCachedItems();
                }
            }
        });
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public List<String> getCachedItems() {
        return cachedItems;
    }

    public void put(String cacheKey) {
        synchronized (cachedItemsLock) {
            cachedItems.remove(cacheKey);
            cachedItems.add(0, cacheKey);
            // With size 3 and list [a,b,c], put("d") gives [d,a,b,c], then c and its file are
            // removed. A size of 0 or less empties the list, including the new key.
            while (cachedItems.size() > size && cachedItems.size() > 0) {
                removeOldestKey(false);
            }
            saveCachedItems();
        }
    }

    /**
     * Batch callers pass false and save once after the loop.
     */
    private void removeOldestKey(boolean saveNow) {
        synchronized (cachedItemsLock) {
            if (cachedItems.size() == 0) {
                return;
            }
            String oldestKey = cachedItems.get(cachedItems.size() - 1);
            String path = getCachePathForKey(oldestKey);
            cleanupFiles(path);
            cachedItems.remove(oldestKey);
            if (saveNow) {
                saveCachedItems();
            }
        }
    }

    protected void cleanupFiles(String cachePath) {
        try {
            new File(cachePath).delete();
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Could note remove file from cache: " + cachePath, ex);
        }
    }

    public Task<CacheRequestEventArgs> retrieve(String remotePath, Consumer<CacheRequestEventArgs> progressReport) {
        return Async.wrap(() -> retrieveSync(remotePath, progressReport));
    }

    protected CacheRequestEventArgs retrieveSync(String remotePath, Consumer<CacheRequestEventArgs> progressReport) {
        String key = getKeyForPath(remotePath);
        String cachePath = getCachePathForKey(key);
        CacheRequestEventArgs eventArgs = new CacheRequestEventArgs(new CacheStoreRequest(name, remotePath),
                cachePath, -1, 0);

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(remotePath);
            connection = (HttpURLConnection) url.openConnection();

            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(getClass().getSimpleName(), "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                return eventArgs;
            }

            // getContentLength is -1 when the server sends no length, and in that case no progress
            // is reported.
            eventArgs.totalBytes = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(cachePath);

            byte data[] = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(data)) != -1 ) {
                eventArgs.bytesReceived += count;
                if (eventArgs.totalBytes > 0) {
                    progressReport.accept(eventArgs);
                }
                output.write(data, 0, count);
            }
            // The total is replaced by the actual byte count, so it is correct even when the
            // length was unknown.
            eventArgs.totalBytes = eventArgs.bytesReceived;
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "Exception while downloading file: " + remotePath, ex);
            // On a non-200 response or an exception, the partly filled eventArgs is returned and
            // nothing is thrown.
            return eventArgs;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {}

            if (connection != null) {
                connection.disconnect();
            }
        }

        return eventArgs;
    }

    public String getKeyForPath(String remotePath) {
        String rawPath = remotePath.split("\\?")[0];
        Uri uri = Uri.parse(rawPath);
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return null;
        }
        return new File(segment).getName();
    }

    public String getCachePathForKey(String key) {
        return new File(Dumbstruck.Current().getCacheDir().getAbsolutePath() + File.separator + name, key).getAbsolutePath();
    }

    public void clear() {
        synchronized (cachedItemsLock) {
            while (cachedItems.size() > 0) {
                removeOldestKey(false);
            }
            saveCachedItems();
        }
        // The event fires after the lock is released, once every file has been deleted.
        cacheClearedEventHandler.trigger(this, true);
    }
}
