/*
 * Handles a list-change event. Accept casts the sender to ObservableList and the payload to
 * ListChangedEvent.Args, then passes both to Me.unreadNotificationsChanged.
 */
package model.dumbstruck;

import android.databinding.ObservableList;

import event.EventTarget;

import list.ListChangedEvent;

final class UnreadNotificationsChangedTarget implements EventTarget
{
    private final Me me;

    private UnreadNotificationsChangedTarget(Me me)
    {
        this.me = me;
    }

    private static EventTarget create(Me me)
    {
        return new UnreadNotificationsChangedTarget(me);
    }

    public static EventTarget of(Me me)
    {
        return create(me);
    }


    @Override
    public void accept(Object given, Object postData)
    {
        // Either cast throws ClassCastException if its argument has the wrong type.
        me.unreadNotificationsChanged((ObservableList) given, (ListChangedEvent.Args) postData);
    }
}
