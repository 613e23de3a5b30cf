/*
 * Wraps a Me as a TaskFunction, so a task runner can later call initializeProfile on it and
 * receive that call's return value as the task result.
 */
package model.dumbstruck;

import threading.TaskFunction;

final class InitializeProfileTask implements TaskFunction {
    private final Me me;

    private InitializeProfileTask(Me me) {
        this.me = me;
    }

    private static TaskFunction create(Me me) {
        return new InitializeProfileTask(me);
    }

    public static TaskFunction of(Me me) {
        return new InitializeProfileTask(me);
    }

    @Override // threading.TaskFunction
    public Object execute() {
        return this.me.initializeProfile();
    }
}
