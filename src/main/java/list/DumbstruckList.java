package list;

import android.databinding.ObservableList;

import event.Event;
import event.EventHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.function.IntSupplier;

import model.appserver.IdentifiedObject;
import model.loader.IdentifiedObjectListLoader;

import threading.Async;
import threading.Task;

/**
 * A list of server objects whose slots may hold id-only placeholders (isLoaded() false). Pages of
 * placeholders are loaded through the loader, which writes the loaded objects back with setAll.
 * Every change is reported through listChangedEvent, to Event subscribers and to the
 * ObservableList callbacks alike.
 */
public class DumbstruckList<T extends IdentifiedObject> extends PageableList<T> {

    /**
     * A task whose work failed further up its chain never settles, so a load is given up after
     * this long and the loads queued behind it go ahead.
     */
    private static final long LOAD_TIMEOUT_MS = 30000;

    private final Class<T> itemClass;
    private final int pageSize;
    private final PageableListLoader<T> loader;

    public final ListChangedEvent listChangedEvent = new ListChangedEvent();
    public final ListChangedEvent.ListChangedEventHandler listChangedEventHandler = listChangedEvent.listChangedEvent;

    private final EventHandler<PageableList, PageEventArgs> pageEventHandler = new EventHandler<>();

    /**
     * Guards the two tasks below. Loads run one after another: each waits for the one queued
     * before it, then works out its window from the list as it is by then.
     */
    private transient Object loadLock = new Object();
    private transient Task<PageEventArgs> lastLoadTask;
    private transient Task<PageEventArgs> pageLoadTask;

    /**
     * Uses IdentifiedObjectListLoader, which only fetches the objects of the window.
     */
    public DumbstruckList(Class<T> itemClass, int pageSize) {
        this(itemClass, pageSize, new IdentifiedObjectListLoader<T>());
    }

    public DumbstruckList(Class<T> itemClass, int pageSize, PageableListLoader<T> loader) {
        this.itemClass = itemClass;
        this.pageSize = pageSize;
        this.loader = loader;
    }

    // region Paging

    @Override
    public Event<PageableList, PageEventArgs> getPageEventHandler() {
        return pageEventHandler;
    }

    @Override
    public Event<ObservableList, ListChangedEvent.Args> getListChangedEventHandler() {
        return listChangedEventHandler;
    }

    /**
     * Loads the next page of placeholders. While such a request is still pending, it is returned
     * instead of queueing another page.
     */
    @Override
    public Task requestLoadPage() {
        synchronized (loadLock) {
            if (pageLoadTask == null || isDone(pageLoadTask)) {
                pageLoadTask = queueLoad(this::getLoadedCount, () -> pageSize);
            }

            return pageLoadTask;
        }
    }

    /**
     * Loads a page starting at the first placeholder at or after target. Nothing is fetched when
     * there is none.
     */
    @Override
    public Task requestLoadPageAfter(int target) {
        return queueLoad(() -> {
            synchronized (this) {
                int index = Math.max(target, 0);
                while (index < size() && isItemLoaded(index)) {
                    ++index;
                }
                return index;
            }
        }, () -> pageSize);
    }

    /**
     * Loads everything from the first placeholder up to and including target (clamped to the
     * last index).
     */
    @Override
    public Task requestLoadToIndex(int target) {
        return queueLoad(this::getLoadedCount, () -> Math.min(target, size() - 1) + 1 - getLoadedCount());
    }

    /**
     * start and count are worked out when the load runs rather than when it is requested.
     */
    private Task<PageEventArgs> queueLoad(IntSupplier start, IntSupplier count) {
        synchronized (loadLock) {
            final Task<PageEventArgs> previousTask = lastLoadTask;

            lastLoadTask = Task.run(() -> {
                if (previousTask != null) {
                    awaitQuietly(previousTask);
                }

                int loadStart = start.getAsInt();
                int loadCount = count.getAsInt();

                // Nothing left in the window: the loader is not asked, and no page event fires.
                if (loadStart >= size() || loadCount <= 0) {
                    return new PageEventArgs(Math.max(loadStart, 0), 0);
                }

                PageEventArgs args;
                try {
                    args = Async.await(loader.loadObjects(this, itemClass, loadStart, loadCount), LOAD_TIMEOUT_MS, null);
                    if (args == null) {
                        args = new PageEventArgs("Loading the page timed out");
                    }
                } catch (Exception e) {
                    args = new PageEventArgs(e.getCause() != null ? e.getCause().toString() : e.toString());
                }

                pageEventHandler.trigger(this, args);

                return args;
            });

            return lastLoadTask;
        }
    }

    private static void awaitQuietly(Task<?> task) {
        try {
            Async.await(task);
        } catch (Exception e) {
            // The failure belongs to the earlier request; this one goes ahead.
        }
    }

    private static boolean isDone(Task<?> task) {
        return task.hasResult() || task.hasError();
    }

    /**
     * Transient fields come back null, and no load is running in the copy.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        loadLock = new Object();
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    /**
     * The number of loaded items at the head of the list, before the first placeholder.
     */
    @Override
    public int getLoadedCount() {
        synchronized (this) {
            int count = 0;
            while (count < size() && isItemLoaded(count)) {
                ++count;
            }
            return count;
        }
    }

    private boolean isItemLoaded(int index) {
        T item = get(index);
        return item != null && item.isLoaded();
    }

    @Override
    public boolean isFullyLoaded() {
        return getLoadedCount() >= size();
    }

    @Override
    public boolean isLoading() {
        synchronized (loadLock) {
            return lastLoadTask != null && !isDone(lastLoadTask);
        }
    }

    // endregion

    // region Changes

    /**
     * Writes loaded objects over their placeholders from start on. A slot is only written while
     * it still holds the same object (by equals), so a load that finishes after the list was
     * cleared or reordered does not put items in the wrong place.
     */
    @Override
    public void setAll(int start, Collection<? extends T> collection) {
        int first = -1;
        int last = -1;

        synchronized (this) {
            int index = start;
            for (T item : collection) {
                if (index >= 0 && index < size() && item != null && item.equals(get(index))) {
                    super.set(index, item);
                    if (first < 0) {
                        first = index;
                    }
                    last = index;
                }
                ++index;
            }
        }

        if (first >= 0) {
            listChangedEvent.onItemRangeChanged(this, first, last - first + 1);
        }
    }

    /**
     * Clears while holding the list's monitor, so it does not interleave with code that refills
     * the list under the same monitor.
     */
    public void clearSafe() {
        synchronized (this) {
            clear();
        }
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        listChangedEvent.onItemRangeInserted(this, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        listChangedEvent.onItemRangeInserted(this, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        int count = collection.size();
        boolean changed = super.addAll(index, collection);
        if (changed) {
            listChangedEvent.onItemRangeInserted(this, index, count);
        }
        return changed;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        listChangedEvent.onItemRangeChanged(this, index, 1);
        return old;
    }

    @Override
    public T remove(int index) {
        T old;
        synchronized (this) {
            old = super.remove(index);
        }
        listChangedEvent.onItemRangeRemoved(this, index, 1);
        return old;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * Removes back to front, one event per removed item.
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for (int index = size() - 1; index >= 0; --index) {
            if (collection.contains(get(index))) {
                remove(index);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void clear() {
        int count;
        synchronized (this) {
            count = size();
            super.clear();
        }
        if (count > 0) {
            listChangedEvent.onItemRangeRemoved(this, 0, count);
        }
    }

    // endregion

    // region ObservableList

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        listChangedEventHandler.listeners.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        listChangedEventHandler.listeners.remove(callback);
    }

    // endregion
}
