/*
 * Holds a PropertyToSource and, as an EventTarget, forwards each event to the static
 * DumbstruckPlayer.forwardRecordedTimeMsToSource together with the event's sender and value.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class RecordedTimeMsToSourceTarget implements EventTarget
{
    private final PropertyToSource source;

    private RecordedTimeMsToSourceTarget(final PropertyToSource source)
    {
        this.source = source;
    }

    private static EventTarget get(final PropertyToSource source)
    {
        return new RecordedTimeMsToSourceTarget(source);
    }

    public static EventTarget of(final PropertyToSource source)
    {
        return new RecordedTimeMsToSourceTarget(source);
    }

    @Override
    public void accept(final Object player, final Object value)
    {
        // The sender must be a DumbstruckPlayer and the value an Integer; otherwise a
        // ClassCastException is thrown before anything is forwarded.
        DumbstruckPlayer.forwardRecordedTimeMsToSource(source, (DumbstruckPlayer)player, (Integer)value);
    }
}
