/*
 * Loads objects of the given class into the target list and returns a Task that yields
 * PageEventArgs.
 */
package list;

import threading.Task;

public interface PageableListLoader<T>
{
    Task<PageEventArgs> loadObjects(
            PageableList<T> target,
            final Class<T> theClass,
            final int pageSize,
            final int targetIndex
    );
}
