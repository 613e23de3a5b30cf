package event;

/**
 * Callback invoked when an event is triggered.
 */
public interface EventTarget<T, U> {

    /**
     * Event target handler
     *
     * @param sender The sender of the event that triggered the event handler invocation.
     * @param args   The event data for the event handler.
     */
    void accept(T sender, U args);
}
