/*
 * Declares a named cache backend that maps remote paths to keys and keys to local paths, lists
 * cached keys, retrieves remote files as a task with progress, and signals when cleared.
 */
package cache;

import event.Event;

import java.util.List;

import lambda.Consumer;

import threading.Task;

public interface CacheStore {
    String getName();

    int getSize();

    List<String> getCachedItems();

    String getKeyForPath(String remotePath);

    String getCachePathForKey(String key);

    Task<CacheRequestEventArgs> retrieve(String remoteUrl, Consumer<CacheRequestEventArgs> progressCallback);

    void put(String key);

    void clear();

    Event<CacheStore, Boolean> cacheClearedEvent();
}
