/*
 * Pairs a player with one AnimatedCheckDrawable and, as an EventTarget, hands each event to
 * finishFinalizeSendAnimation, passing the stored drawable, the event sender and the event value.
 */
package view;

import android.view.animation.Animation;

import drawable.AnimatedCheckDrawable;

import event.EventTarget;

final class FinalizeSendAnimationTarget implements EventTarget
{
    private final DumbstruckPlayer player;
    /**
     * Stored at construction and passed first on every event, alongside the sender drawable taken
     * from the event itself.
     */
    private final AnimatedCheckDrawable checkDrawable;

    private FinalizeSendAnimationTarget(final DumbstruckPlayer player, final AnimatedCheckDrawable checkDrawable)
    {
        this.player = player;
        this.checkDrawable = checkDrawable;
    }

    private static EventTarget get(final DumbstruckPlayer player, final AnimatedCheckDrawable checkDrawable)
    {
        return new FinalizeSendAnimationTarget(player, checkDrawable);
    }

    public static EventTarget of(final DumbstruckPlayer player, final AnimatedCheckDrawable checkDrawable)
    {
        return new FinalizeSendAnimationTarget(player, checkDrawable);
    }

    @Override
    public void accept(final Object sender, final Object value)
    {
        // The sender is cast to AnimatedCheckDrawable and the value to Animation; a mismatched
        // type throws ClassCastException. Nothing here checks that the sender and the stored
        // drawable are the same object.
        player.finishFinalizeSendAnimation(checkDrawable, (AnimatedCheckDrawable)sender, (Animation)value);
    }
}
