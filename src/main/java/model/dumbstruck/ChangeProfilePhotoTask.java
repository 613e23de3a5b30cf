/*
 * Captures a Me and two byte arrays when built through of, then uploads them when the task is
 * executed, returning the upload call's result.
 */
package model.dumbstruck;

import threading.TaskFunction;

/**
 * Task that carries the photo and thumbnail bytes to Me.uploadProfilePhoto.
 */
final class ChangeProfilePhotoTask implements TaskFunction
{
    private final Me me;
    /**
     * The constructor stores the array reference without copying it, so writes made to either
     * array before execute runs reach the upload.
     */
    private final byte[] photoBytes;
    private final byte[] thumbBytes;

    private ChangeProfilePhotoTask(Me me, byte[] photoBytes, byte[] thumbBytes)
    {
        this.me = me;
        this.photoBytes = photoBytes;
        this.thumbBytes = thumbBytes;
    }

    private static TaskFunction create(Me me, byte[] photoBytes, byte[] thumbBytes)
    {
        return new ChangeProfilePhotoTask(me, photoBytes, thumbBytes);
    }

    public static TaskFunction of(Me me, byte[] photoBytes, byte[] thumbBytes)
    {
        return create(me, photoBytes, thumbBytes);
    }


    @Override
    public Object execute()
    {
        return me.uploadProfilePhoto(photoBytes, thumbBytes);
    }
}
