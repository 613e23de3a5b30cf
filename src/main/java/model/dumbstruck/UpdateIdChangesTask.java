/*
 * Wraps a Me as a TaskFunction; running it calls sendIdChangesToServer on that instance and hands
 * back its return value as the task result.
 */
package model.dumbstruck;

import threading.TaskFunction;

final class UpdateIdChangesTask implements TaskFunction {
    private final Me me;

    private UpdateIdChangesTask(Me me) {
        this.me = me;
    }

    private static TaskFunction create(Me me) {
        return new UpdateIdChangesTask(me);
    }

    public static TaskFunction of(Me me) {
        return new UpdateIdChangesTask(me);
    }

    @Override // threading.TaskFunction
    public Object execute() {
        return this.me.sendIdChangesToServer();
    }
}
