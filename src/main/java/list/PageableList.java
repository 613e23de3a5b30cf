/*
 * Describes a list that is an ArrayList and an ObservableList at once and fills itself page by
 * page. Load requests return Tasks, while page results and item changes are sent out through the
 * two Event handlers that subclasses supply.
 */
package list;

import android.databinding.ObservableList;

import event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import threading.Task;

public abstract class PageableList<T> extends ArrayList<T> implements ObservableList<T>, Serializable{

    public abstract Event<PageableList, PageEventArgs> getPageEventHandler();
    public abstract Event<ObservableList, ListChangedEvent.Args> getListChangedEventHandler();

    /**
     * Each request returns a Task, so the caller can follow the load while it runs.
     */
    public abstract Task requestLoadPage();
    public abstract Task requestLoadPageAfter(int target);
    public abstract Task requestLoadToIndex(int target);
    public abstract void setAll(int number, Collection<? extends T> collection);

    public abstract int getPageSize();
    public abstract int getLoadedCount();

    public abstract boolean isFullyLoaded();
    public abstract boolean isLoading();

}
