package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task with no input beyond Me; returns the result of Me.fetchAndApplyFacebookPhoto.
 */
final class UseFacebookPhotoTask implements TaskFunction
{
    private final Me me;

    private UseFacebookPhotoTask(Me me)
    {
        this.me = me;
    }

    private static TaskFunction create(Me me)
    {
        return new UseFacebookPhotoTask(me);
    }

    public static TaskFunction of(Me me)
    {
        return create(me);
    }


    @Override
    public Object execute()
    {
        return me.fetchAndApplyFacebookPhoto();
    }
}
