/*
 * Event callback that routes a Facebook object and a Boolean to Me.onFacebookConnected; the Me is
 * captured through of, since the constructor is private.
 */
package model.dumbstruck;

import event.EventTarget;

import service.Facebook;

final class OnFacebookConnectedTarget implements EventTarget
{
    private final Me me;

    private OnFacebookConnectedTarget(Me me)
    {
        this.me = me;
    }

    private static EventTarget create(Me me)
    {
        return new OnFacebookConnectedTarget(me);
    }

    public static EventTarget of(Me me)
    {
        return create(me);
    }


    @Override
    public void accept(Object given, Object postData)
    {
        me.onFacebookConnected((Facebook) given, (Boolean) postData);
    }
}
