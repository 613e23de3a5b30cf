/*
 * Holds a PropertyToSource and, as an EventTarget, forwards each event to the static
 * DumbstruckPlayer.forwardCurrentTimeMsToSource together with the event's sender and value.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class CurrentTimeMsToSourceTarget implements EventTarget
{
    private final PropertyToSource source;

    private CurrentTimeMsToSourceTarget(final PropertyToSource source)
    {
        this.source = source;
    }

    private static EventTarget get(final PropertyToSource source)
    {
        return new CurrentTimeMsToSourceTarget(source);
    }

    public static EventTarget of(final PropertyToSource source)
    {
        return new CurrentTimeMsToSourceTarget(source);
    }

    @Override
    public void accept(final Object player, final Object value)
    {
        // The sender must be a DumbstruckPlayer and the value an Integer; otherwise a
        // ClassCastException is thrown before anything is forwarded.
        DumbstruckPlayer.forwardCurrentTimeMsToSource(source, (DumbstruckPlayer)player, (Integer)value);
    }
}
