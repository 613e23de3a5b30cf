/*
 * Wraps a Me so a task chain can pass the previous step's result on to
 * initReactionElicitationsAfterAnonymousUpdate.
 */
package model.dumbstruck;

import threading.TaskFunctionContinuation;

final class InitReactionElicitationsContinuation implements TaskFunctionContinuation {
    private final Me me;

    private InitReactionElicitationsContinuation(Me me) {
        this.me = me;
    }

    private static TaskFunctionContinuation create(Me me) {
        return new InitReactionElicitationsContinuation(me);
    }

    public static TaskFunctionContinuation of(Me me) {
        return new InitReactionElicitationsContinuation(me);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object task) {
        // Only null passes the cast to Void, so the preceding step must produce no value; any
        // other object throws ClassCastException here.
        return this.me.initReactionElicitationsAfterAnonymousUpdate((Void) task);
    }
}
