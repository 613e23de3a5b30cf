package view.listener;

/**
 * Generic {@link android.view.View#invalidate()} command listener.
 */
public interface InvalidateListener
{
    /**
     * Called when a {@link android.view.View#invalidate()} is being executed.
     */
    void onInvalidate();
}
