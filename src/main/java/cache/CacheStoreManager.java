/*
 * Declares the entry point for cache requests. requestGet and requestPreCache take a
 * CacheStoreRequest naming a registered store, with optional completion and progress callbacks.
 * The two events report completion and progress across requests to any listener. Stores are
 * registered and looked up by name, and clearCacheStores clears the named ones.
 */
package cache;

import event.Event;

import lambda.Consumer;

public interface CacheStoreManager {
    void requestGet(CacheStoreRequest cacheStoreRequest);

    void requestPreCache(CacheStoreRequest cacheStoreRequest);

    void requestGet(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback);

    void requestPreCache(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback);

    void requestGet(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback, Consumer<CacheRequestEventArgs> progressCallback);

    void requestPreCache(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback, Consumer<CacheRequestEventArgs> progressCallback);

    Event<CacheStoreManager, CacheRequestEventArgs> CacheRequestCompleteEvent();

    Event<CacheStoreManager, CacheRequestEventArgs> CacheRequestProgressChangedEvent();

    CacheStore getCacheStore(String cacheStoreName);

    void registerCacheStore(CacheStore cacheStore);

    void clearCacheStores(String... cacheStoreNames);
}
