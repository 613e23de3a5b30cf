/*
 * Reports the state of one cache request: the request, the local cache path and the byte counts.
 * The manager signals a failure with totalBytes -1 and a null path.
 */
package cache;

public class CacheRequestEventArgs {
    private final CacheStoreRequest cacheStoreRequest;
    private final String cachePath;
    /**
     * Package-visible so DefaultCacheStoreManager can rewrite a failed result to -1 and 0.
     */
    int totalBytes;
    int bytesReceived;
    private final float percentComplete;

    public CacheRequestEventArgs(CacheStoreRequest cacheStoreRequest, String cachePath, int totalBytes, int bytesReceived) {
        this.cacheStoreRequest = cacheStoreRequest;
        this.cachePath = cachePath;
        this.totalBytes = totalBytes;
        this.bytesReceived = bytesReceived;
        percentComplete = (float) bytesReceived / (float) totalBytes;
    }

    public CacheStoreRequest CacheStoreRequest() {
        return cacheStoreRequest;
    }

    public String CachePath() {
        return cachePath;
    }

    public int TotalBytes() {
        return totalBytes;
    }

    public int BytesReceived() {
        return bytesReceived;
    }

    /**
     * Recomputed on each call: 250 of 1000 gives 0.25, and a total of 0 or -1 gives 0.
     */
    public float PercentComplete() {
        return totalBytes > 0 ? (float)bytesReceived / (float)totalBytes : 0;
    }
}
