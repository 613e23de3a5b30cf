/*
 * Helpers for running work on a Handler's thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil
{
    /**
     * Runs action at once when already on the handler's looper thread, otherwise queues it; a null
     * handler drops the action.
     */
    public static void postOnHandler(Handler handler, Runnable action)
    {
        if(handler != null)
        {
            if(Thread.currentThread() == handler.getLooper().getThread())
                action.run();
            else
                handler.post(action);
        }
    }

    /**
     * Prefers the calling thread's looper and falls back to the main looper.
     */
    public static Handler createHandler()
    {
        Handler ret = null;

        Looper looper = Looper.myLooper();
        if(looper != null)
        {
            ret = new Handler(looper);
        }
        else
        {
            looper = Looper.getMainLooper();
            if(looper != null)
                ret = new Handler(looper);
        }

        return ret;
    }
}
