/*
 * Holds a PropertyToSource and, as an EventTarget, forwards each event to the static
 * DumbstruckPlayer.forwardReactionPageToSource with the event's sender and value.
 */
package view;

import binding.PropertyToSource;

import event.EventTarget;

final class ReactionPageToSourceTarget implements EventTarget
{
    private final PropertyToSource source;

    private ReactionPageToSourceTarget(final PropertyToSource source)
    {
        this.source = source;
    }

    private static EventTarget get(final PropertyToSource source)
    {
        return new ReactionPageToSourceTarget(source);
    }

    public static EventTarget of(final PropertyToSource source)
    {
        return new ReactionPageToSourceTarget(source);
    }

    @Override
    public void accept(final Object player, final Object value)
    {
        // The sender must be a DumbstruckPlayer and the value an Integer, or a ClassCastException
        // is thrown before forwarding.
        DumbstruckPlayer.forwardReactionPageToSource(source, (DumbstruckPlayer)player, (Integer)value);
    }
}
