/*
 * Turns data-binding list-change callbacks into events. Each callback packs its positions into an
 * Args with a type code and fires it through the nested handler. The handler runs super.trigger
 * first and then replays the same change to its ListChangeRegistry listeners. Serializing the
 * handler writes no registry, and reading it back installs a new empty registry, so registry
 * listeners must be added again after deserialization.
 */
package list;

import android.databinding.ListChangeRegistry;
import android.databinding.ObservableList;

import event.Event;
import event.EventTarget;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ListChangedEvent extends ObservableList.OnListChangedCallback implements Serializable
{
    /**
     * Every callback below fires through this handler, and a target passed to the constructor is
     * added to it.
     */
    public ListChangedEventHandler listChangedEvent = new ListChangedEventHandler();

    public ListChangedEvent() {

    }

    /**
     * A null target is skipped, which leaves the handler with no targets.
     */
    public ListChangedEvent(EventTarget<ObservableList, Args> eventTarget) {
        if (eventTarget != null)
            listChangedEvent.add(eventTarget);
    }

    @Override
    public void onChanged(ObservableList sender) {
        // A whole-list change has no range, so every position field in Args stays NA_VALUE.
        listChangedEvent.trigger(sender, new Args(ALL));
    }

    @Override
    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
        listChangedEvent.trigger(sender, new Args(CHANGED, positionStart, itemCount));
    }

    @Override
    public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
        listChangedEvent.trigger(sender, new Args(INSERTED, positionStart, itemCount));
    }

    @Override
    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
        // For example, onItemRangeMoved(sender, 2, 5, 1) fires Args(MOVED, 2, 5, 1), and
        // positionStart stays -1.
        listChangedEvent.trigger(sender, new Args(MOVED, fromPosition, toPosition, itemCount));
    }

    @Override
    public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
        listChangedEvent.trigger(sender, new Args(REMOVED, positionStart, itemCount));
    }

    public static class ListChangedEventHandler extends Event<ObservableList, Args> implements Serializable
    {
        /**
         * These listeners receive each change only after the Event's own targets have run.
         */
        public ListChangeRegistry listeners = new ListChangeRegistry();

        @Override
        protected void trigger(ObservableList sender, Args args) {
            // Event targets run before the registry listeners, so the registry sees each change
            // second.
            super.trigger(sender, args);

            // Type codes outside ALL to REMOVED reach only super.trigger, and no registry listener
            // hears them.
            if (args.eventType == ALL)
                listeners.notifyChanged(sender);
            else if (args.eventType == CHANGED)
                listeners.notifyChanged(sender, args.positionStart, args.itemCount);
            else if (args.eventType == INSERTED)
                listeners.notifyInserted(sender, args.positionStart, args.itemCount);
            else if (args.eventType == MOVED)
                listeners.notifyMoved(sender, args.fromPosition, args.toPosition, args.itemCount);
            else if (args.eventType == REMOVED)
                listeners.notifyRemoved(sender, args.positionStart, args.itemCount);
        }

        /**
         * Nothing is written, so whatever listeners the registry holds are dropped.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            // listeners are not serialized
        }

        /**
         * Field initializers do not run when a Serializable object is read back, so without this
         * line listeners would be null and trigger would throw NullPointerException.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            listeners = new ListChangeRegistry();
        }
    }

    /**
     * Type codes stored in Args.eventType and matched by ListChangedEventHandler.trigger.
     */
    public static final int ALL = 0;
    public static final int CHANGED = 1;
    public static final int INSERTED = 2;
    public static final int MOVED = 3;
    public static final int REMOVED = 4;
    /**
     * Fills every Args field that does not apply to a given change type.
     */
    public static final int NA_VALUE = -1;

    public static class Args {
        public final int eventType;
        public final int fromPosition;
        public final int toPosition;
        public final int itemCount;
        public final int positionStart;

        /**
         * Used for whole-list changes, where no position or count applies.
         */
        public Args(int eventType) {
            this.eventType = eventType;

            toPosition = NA_VALUE;
            fromPosition = NA_VALUE;
            itemCount = NA_VALUE;
            positionStart = NA_VALUE;
        }

        /**
         * Used for range changes, inserts and removals, which have no from or to position.
         */
        public Args(int eventType, int positionStart, int itemCount) {
            this.eventType = eventType;
            this.positionStart = positionStart;
            this.itemCount = itemCount;

            toPosition = NA_VALUE;
            fromPosition = NA_VALUE;
        }

        /**
         * Used only for moves, which have no positionStart.
         */
        public Args(int eventType, int fromPosition, int toPosition, int itemCount) {
            this.eventType = eventType;
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            this.itemCount = itemCount;

            positionStart = NA_VALUE;
        }
    }
}
