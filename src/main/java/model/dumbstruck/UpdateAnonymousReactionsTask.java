/*
 * Wraps a Me as a TaskFunction whose execution calls claimAnonymousReactions and returns that
 * call's result as the task result, so the claim runs wherever the task is scheduled.
 */
package model.dumbstruck;

import threading.TaskFunction;

final class UpdateAnonymousReactionsTask implements TaskFunction {
    private final Me me;

    private UpdateAnonymousReactionsTask(Me me) {
        this.me = me;
    }

    private static TaskFunction create(Me me) {
        return new UpdateAnonymousReactionsTask(me);
    }

    public static TaskFunction of(Me me) {
        return new UpdateAnonymousReactionsTask(me);
    }

    @Override // threading.TaskFunction
    public Object execute() {
        return this.me.claimAnonymousReactions();
    }
}
