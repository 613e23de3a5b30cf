package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task that runs Me.fetchMatchedFacebookFriends for the captured Me and returns its result.
 */
final class MatchFacebookFriendsTask implements TaskFunction
{
    private final Me me;

    private MatchFacebookFriendsTask(Me me)
    {
        this.me = me;
    }

    private static TaskFunction create(Me me)
    {
        return new MatchFacebookFriendsTask(me);
    }

    public static TaskFunction of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute()
    {
        return me.fetchMatchedFacebookFriends();
    }
}
