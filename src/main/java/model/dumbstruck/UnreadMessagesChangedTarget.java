/*
 * Handles a list-change event. Accept casts the sender to ObservableList and the payload to
 * ListChangedEvent.Args, then hands both to Me.unreadMessagesChanged.
 */
package model.dumbstruck;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class UnreadMessagesChangedTarget implements EventTarget
{
    private final Me me;

    private UnreadMessagesChangedTarget(Me me)
    {
        this.me = me;
    }

    private static EventTarget create(Me me)
    {
        return new UnreadMessagesChangedTarget(me);
    }

    public static EventTarget of(Me me)
    {
        return create(me);
    }


    @Override
    public void accept(Object given, Object postData)
    {
        // Either cast throws ClassCastException if its argument has a different type.
        me.unreadMessagesChanged((ObservableList) given, (ListChangedEvent.Args) postData);
    }
}
