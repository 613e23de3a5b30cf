/*
 * Gives a playable object a playing flag that raises PlayingStateChangedEvent on each real change,
 * plus a per-instance PlayableAnalytics record that resetAnalytics clears. The copy constructor
 * passes only to the base class, so a copy starts not playing and with fresh analytics.
 */
package model.dumbstruck;

import com.fasterxml.jackson.annotation.JsonIgnore;

import event.Event;

import java.io.Serializable;

import model.appserver.QueryStringIgnore;

/**
 * Represents an abstract <code>DumbstruckObject</code> that can be played.
 */
public abstract class PlayableDumbstruckObject extends DumbstruckObject implements Playable, Serializable {
    private boolean playing;

    private final PlayableAnalytics analytics = new PlayableAnalytics();

    public PlayingStateChangedEvent playingStateChangedEventHandler = new PlayingStateChangedEvent();

    @SuppressWarnings("unused")
    public PlayableDumbstruckObject() {
    }

    @SuppressWarnings("WeakerAccess")
    public PlayableDumbstruckObject(final Long id) {
        super(id);
    }

    public PlayableDumbstruckObject(PlayableDumbstruckObject playableDumbstruckObject) {
        super(playableDumbstruckObject);
    }

    @QueryStringIgnore
    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing) {
        // The event fires only on a transition: setting true while already true does nothing,
        // while going from false to true triggers it with true.
        boolean wasPlaying = this.playing;
        this.playing = playing;
        if(wasPlaying != playing) {
            playingStateChangedEventHandler.trigger(this, playing);
        }
    }

    @Override
    @JsonIgnore
    @QueryStringIgnore
    public PlayableAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public void resetAnalytics() {
        analytics.reset();
    }

    public static class PlayingStateChangedEvent extends Event<PlayableDumbstruckObject, Boolean> implements Serializable {
        @SuppressWarnings("RedundantModifiersJava")
        @Override
        protected void trigger(PlayableDumbstruckObject sender, Boolean args) {
            super.trigger(sender, args);
        }
    }
}
