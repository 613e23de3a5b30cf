/*
 * Cache store that also exposes full-size and mini image caches.
 */
package cache;

public interface ImageCacheStore extends CacheStore {
    ImageCache getImageCache();
    ImageCache getMiniImageCache();
}
