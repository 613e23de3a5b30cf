/*
 * Schedules cache requests across registered stores, serving files already on disk at once and
 * otherwise running at most four retrievals at a time. A request that cannot start waits either on
 * a stack of gets, served newest first, or on a queue of pre-caches, served oldest first and only
 * when no get waits. Callbacks are kept per request, so a repeated request joins the running one.
 * Each finished retrieval frees a slot and calls processWaitingRequest, which re-enters
 * initiateRequest for the next waiter; cacheThreadLock guards the counter and the three request
 * lists.
 */
package cache;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import event.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lambda.Consumer;

public class DefaultCacheStoreManager implements CacheStoreManager {
    /**
     * With 4 retrievals running, a fifth request waits until one finishes.
     */
    public static final int MAX_CACHE_THREADS = 4;
    private final CacheRequestCompleteEvent cacheRequestCompleteEventHandler = new CacheRequestCompleteEvent();
    private final CacheRequestProgressChangedEvent cacheRequestProgressChangedEventHandler = new CacheRequestProgressChangedEvent();
    /**
     * Raised in getAsync and lowered in its completion handler, both under cacheThreadLock.
     */
    private int numCacheThreadsRunning;
    /**
     * Equal requests share one list here, which notifyComplete takes out and runs once.
     */
    private final Map<CacheStoreRequest, List<Consumer<CacheRequestEventArgs>>> completionCallbacksMap = new HashMap<>();
    /**
     * Dropped in notifyComplete, so no progress callback fires after completion.
     */
    private final Map<CacheStoreRequest, List<Consumer<CacheRequestEventArgs>>> progressCallbacksMap = new HashMap<>();

    /**
     * Makes the checks and updates across the counter and the three lists atomic together; the
     * synchronized wrappers only protect single calls.
     */
    private Object cacheThreadLock = new Object();
    /**
     * Keyed by getName(); registering another store under the same name replaces the first.
     */
    private Map<String, CacheStore> managedCacheStores = Collections.synchronizedMap(new HashMap<String, CacheStore>());
    /**
     * Used as a stack: the last entry runs next.
     */
    private List<CacheStoreRequest> cacheStack = Collections.synchronizedList(new ArrayList<CacheStoreRequest>());
    private List<CacheStoreRequest> preCacheQueue = Collections.synchronizedList(new ArrayList<CacheStoreRequest>());
    /**
     * Requests with a retrieval in flight; a duplicate only adds its callbacks instead of starting
     * a second download.
     */
    private List<CacheStoreRequest> cachingList = Collections.synchronizedList(new ArrayList<CacheStoreRequest>());

    /**
     * Ends in one of four outcomes: invalid input or a missing local file completes at once with
     * an error (totalBytes -1, null path); a file on disk completes at once with its path and 0/0
     * bytes; anything else registers its callbacks, then starts, joins or waits for a retrieval.
     */
    private void initiateRequest(final CacheStoreRequest cacheStoreRequest, final boolean preCache, final Consumer<CacheRequestEventArgs> completionCallback, final Consumer<CacheRequestEventArgs> progressCallback) {
        CacheStore cacheStore = null;
        // Checks the cache for the file and, if it exists, grabs the path. Otherwise it sets the
        // item for caching.
        if (cacheStoreRequest == null || TextUtils.isEmpty(cacheStoreRequest.getCacheStoreName()) || TextUtils.isEmpty(cacheStoreRequest.getRemotePath())) {
            Log.w(getClass().getSimpleName(), "invalid cache request: " + (cacheStoreRequest == null ? "null" : "cacheStoreName=" + cacheStoreRequest.getCacheStoreName() + "   remotePath=" + cacheStoreRequest.getRemotePath()));
            final CacheRequestEventArgs errorEvent = new CacheRequestEventArgs(cacheStoreRequest, null, -1, 0);
            if (completionCallback != null) {
                completionCallback.accept(errorEvent);
            }
            notifyComplete(errorEvent);
        } else {
            cacheStore = getCacheStore(cacheStoreRequest);
            final boolean isLocalFile = cacheStoreRequest.getRemotePath().startsWith("file://");
            final String cacheKey = isLocalFile ? null : cacheStore.getKeyForPath(cacheStoreRequest.getRemotePath());
            final String cachePath = isLocalFile ? Uri.parse(cacheStoreRequest.getRemotePath()).getPath() : cacheStore.getCachePathForKey(cacheKey);
            // A remote item counts as cached only if the store lists its key and the file still
            // exists, so a listed but deleted file is fetched again.
            if ((isLocalFile || cacheStore.getCachedItems().contains(cacheKey)) && new File(cachePath).exists()) {
                if (!isLocalFile) {
                    cacheStore.put(cacheKey); // Puts the file in the cache.
                }
                final boolean wasWaiting;
                synchronized (cacheThreadLock) {
                    // The non-short-circuit | runs both removals, so a request waiting on either
                    // list comes off both.
                    wasWaiting = cacheStack.remove(cacheStoreRequest) | preCacheQueue.remove(cacheStoreRequest);
                }
                final CacheRequestEventArgs alreadyCachedEvent = new CacheRequestEventArgs(cacheStoreRequest, cachePath, 0, 0);
                if (completionCallback != null) {
                    completionCallback.accept(alreadyCachedEvent);
                }
                notifyComplete(alreadyCachedEvent);
                // A waiting request found on disk, as when processWaitingRequest promotes one,
                // used no slot, so the next waiter is tried in its place.
                if (wasWaiting) {
                    processWaitingRequest();
                }
            } else if (isLocalFile) {
                final CacheRequestEventArgs errorEvent = new CacheRequestEventArgs(cacheStoreRequest, null, -1, 0);
                if (completionCallback != null) {
                    completionCallback.accept(errorEvent);
                }
                notifyComplete(errorEvent);
            } else {
                // Registered before scheduling, so the callbacks fire whether this call starts the
                // retrieval, joins one in flight, or waits.
                addRunningCompletionCallback(cacheStoreRequest, completionCallback);
                addRunningProgressCallback(cacheStoreRequest, progressCallback);

                synchronized (cacheThreadLock) {
                    if (!cachingList.contains(cacheStoreRequest)) {
                        // A free slot starts the request now, except that a pre-cache yields while
                        // any get waits: with 2 running and one get waiting, a new get starts but
                        // a pre-cache is queued.
                        if (numCacheThreadsRunning < MAX_CACHE_THREADS && (!preCache || cacheStack.size() <= 0)) {
                            cacheStack.remove(cacheStoreRequest);
                            preCacheQueue.remove(cacheStoreRequest);
                            getAsync(cacheStoreRequest, cacheKey);
                        } else if (!preCache) {
                            cacheStack.remove(cacheStoreRequest);
                            cacheStack.add(cacheStoreRequest);
                        } else if (!preCacheQueue.contains(cacheStoreRequest)) {
                            preCacheQueue.add(cacheStoreRequest);
                        }
                    }
                }
            }
        }
    }

    private CacheStore getCacheStore(CacheStoreRequest cacheStoreRequest) {
        return getCacheStore(cacheStoreRequest.getCacheStoreName());
    }

    @Override
    public CacheStore getCacheStore(String cacheStoreName) {
        return managedCacheStores.get(cacheStoreName);
    }

    /**
     * Peeks without removing: the newest get, else the oldest pre-cache. initiateRequest takes the
     * request off the lists if it starts or is found on disk, and receives null callbacks because
     * the waiting callers' callbacks are already in the maps.
     */
    private void processWaitingRequest() {
        CacheStoreRequest next = null;
        boolean nextPreCache = false;
        synchronized (cacheThreadLock) {
            if (cacheStack.size() > 0) {
                next = cacheStack.get(cacheStack.size() - 1);
            } else if (preCacheQueue.size() > 0) {
                next = preCacheQueue.get(0);
                nextPreCache = true;
            }
        }
        if (next != null) {
            // Called outside cacheThreadLock; initiateRequest takes the lock itself and may come
            // back here.
            initiateRequest(next, nextPreCache, null, null);
        }
    }

    private void getAsync(final CacheStoreRequest cacheStoreRequest, final String cacheKey) {
        // Runs with cacheThreadLock held by initiateRequest, so the count and cachingList change
        // together with the checks that allowed the start.
        numCacheThreadsRunning++;
        cachingList.add(cacheStoreRequest);

        final CacheStore cacheStore = getCacheStore(cacheStoreRequest);
        // Progress updates reach notifyProgress, which finds callbacks through the request carried
        // in each update.
        cacheStore.retrieve(cacheStoreRequest.getRemotePath(), progressArgs -> reportProgress(progressArgs)).
                continueOnMainTread(args -> {
                    final CacheRequestEventArgs eventArgs = (CacheRequestEventArgs) args;
                    // Success means every expected byte arrived: 500 of 500 is stored under the
                    // key, while 300 of 500 or a null result is reported as failure.
                    final boolean success = eventArgs != null && eventArgs.bytesReceived == eventArgs.totalBytes;
                    if (success) {
                        cacheStore.put(cacheKey);
                    }
                    // Freed before notifying, so a callback that repeats a failed request starts a
                    // new retrieval instead of only joining this one.
                    synchronized (cacheThreadLock) {
                        cachingList.remove(cacheStoreRequest);
                        numCacheThreadsRunning--;
                    }
                    // Failures are normalized to totalBytes -1 and bytesReceived 0, the same shape
                    // as every other error the manager reports.
                    CacheRequestEventArgs notifyEventArgs = eventArgs == null ? new CacheRequestEventArgs(cacheStoreRequest, null, -1, 0) : eventArgs;
                    if (!success) {
                        notifyEventArgs.totalBytes = -1;
                        notifyEventArgs.bytesReceived = 0;
                    }
                    notifyComplete(notifyEventArgs);
                    // This retrieval has released its slot, so the next waiter is tried.
                    processWaitingRequest();
                });
    }

    final void reportProgress(CacheRequestEventArgs eventArgs) {
        notifyProgress(eventArgs);
    }

    @Override
    public void registerCacheStore(CacheStore cacheStore) {
        managedCacheStores.put(cacheStore.getName(), cacheStore);
    }

    /**
     * Each requestGet and requestPreCache overload fills missing callbacks with null and ends in
     * initiateRequest, differing only in the preCache flag.
     */
    @Override
    public void requestGet(CacheStoreRequest cacheStoreRequest) {
        requestGet(cacheStoreRequest, null);
    }

    @Override
    public void requestPreCache(CacheStoreRequest cacheStoreRequest) {
        requestPreCache(cacheStoreRequest, null);
    }

    @Override
    public void requestGet(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback) {
        requestGet(cacheStoreRequest, completionCallback, null);
    }

    @Override
    public void requestPreCache(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback) {
        requestPreCache(cacheStoreRequest, completionCallback, null);
    }

    @Override
    public void requestGet(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback, Consumer<CacheRequestEventArgs> progressCallback) {
        initiateRequest(cacheStoreRequest, false, completionCallback, progressCallback);
    }

    @Override
    public void requestPreCache(CacheStoreRequest cacheStoreRequest, Consumer<CacheRequestEventArgs> completionCallback, Consumer<CacheRequestEventArgs> progressCallback) {
        initiateRequest(cacheStoreRequest, true, completionCallback, progressCallback);
    }

    @Override
    public void clearCacheStores(String... cacheStoreNames) {
        // Null or no names clears every registered store; the names are first copied into an array
        // so the loop does not walk the synchronized map's live key set.
        if (cacheStoreNames == null || cacheStoreNames.length == 0) {
            cacheStoreNames = managedCacheStores.keySet().toArray(new String[0]);
        }
        for (String cacheStoreName : cacheStoreNames) {
            // A failure for one name, including a name with no registered store, is logged and the
            // remaining stores are still cleared.
            try {
                CacheStore cacheStore = getCacheStore(cacheStoreName);
                cacheStore.clear();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception while clearing cache stores", e);
            }
        }
    }

    /**
     * Ignores null. The map lock covers finding or creating the list; the list lock covers the
     * append and matches the lock notifyComplete holds while iterating.
     */
    private void addRunningCompletionCallback(CacheStoreRequest request, Consumer<CacheRequestEventArgs> callback) {
        if (callback != null) {
            List<Consumer<CacheRequestEventArgs>> callbacks;
            synchronized (completionCallbacksMap) {
                callbacks = completionCallbacksMap.get(request);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    completionCallbacksMap.put(request, callbacks);
                }
            }
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Same scheme as addRunningCompletionCallback; notifyProgress reads this list on each update.
     */
    private void addRunningProgressCallback(CacheStoreRequest request, Consumer<CacheRequestEventArgs> callback) {
        if (callback != null) {
            List<Consumer<CacheRequestEventArgs>> callbacks;
            synchronized (progressCallbacksMap) {
                callbacks = progressCallbacksMap.get(request);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    progressCallbacksMap.put(request, callbacks);
                }
            }
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Fires the manager-wide event, then the request's completion callbacks once each: the list
     * leaves the map before it runs, and the progress list is dropped, so a later request for the
     * same item starts empty.
     */
    private void notifyComplete(CacheRequestEventArgs args) {
        cacheRequestCompleteEventHandler.trigger(DefaultCacheStoreManager.this, args);
        List<Consumer<CacheRequestEventArgs>> completionCallbacks;
        synchronized (completionCallbacksMap) {
            completionCallbacks = completionCallbacksMap.get(args.CacheStoreRequest());
            completionCallbacksMap.remove(args.CacheStoreRequest());
        }
        if (completionCallbacks != null) {
            synchronized (completionCallbacks) {
                for (Consumer<CacheRequestEventArgs> callback : completionCallbacks) {
                    callback.accept(args);
                }
            }
        }
        synchronized (progressCallbacksMap) {
            progressCallbacksMap.remove(args.CacheStoreRequest());
        }
    }

    /**
     * Unlike notifyComplete, leaves the callbacks in place, since progress arrives many times per
     * request.
     */
    private void notifyProgress(CacheRequestEventArgs args) {
        cacheRequestProgressChangedEventHandler.trigger(DefaultCacheStoreManager.this, args);
        List<Consumer<CacheRequestEventArgs>> progressCallbacks;
        synchronized (progressCallbacksMap) {
            progressCallbacks = progressCallbacksMap.get(args.CacheStoreRequest());
        }
        if (progressCallbacks != null) {
            synchronized (progressCallbacks) {
                for (Consumer<CacheRequestEventArgs> callback : progressCallbacks) {
                    callback.accept(args);
                }
            }
        }
    }

    @Override
    public Event<CacheStoreManager, CacheRequestEventArgs> CacheRequestCompleteEvent() {
        return cacheRequestCompleteEventHandler;
    }

    @Override
    public Event<CacheStoreManager, CacheRequestEventArgs> CacheRequestProgressChangedEvent() {
        return cacheRequestProgressChangedEventHandler;
    }

    /**
     * Overriding the protected trigger declares it in package cache, letting this manager call it
     * on its fields; behavior is unchanged.
     */
    public static class CacheRequestProgressChangedEvent extends Event<CacheStoreManager, CacheRequestEventArgs> {
        @Override
        protected void trigger(CacheStoreManager sender, CacheRequestEventArgs args) {
            super.trigger(sender, args);
        }
    }

    /**
     * Same access override as CacheRequestProgressChangedEvent, for completion notices.
     */
    public static class CacheRequestCompleteEvent extends Event<CacheStoreManager, CacheRequestEventArgs> {
        @Override
        protected void trigger(CacheStoreManager sender, CacheRequestEventArgs args) {
            super.trigger(sender, args);
        }
    }
}
