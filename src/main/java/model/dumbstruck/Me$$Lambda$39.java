package model.dumbstruck;

import threading.TaskFunctionContinuation;

/**
 * Bound to one Me; each execute call hands the finished task's value to that Me and returns its
 * result.
 */
final class Me$$Lambda$39 implements TaskFunctionContinuation {
    private final Me arg$1;

    private Me$$Lambda$39(Me me) {
        this.arg$1 = me;
    }

    private static TaskFunctionContinuation create(Me me) {
        return new Me$$Lambda$39(me);
    }

    public static TaskFunctionContinuation of(Me me) {
        return new Me$$Lambda$39(me);
    }

    @Override // threading.TaskFunctionContinuation
    public Object execute(Object task) {
        // The argument is cast to Void, so a non-null value of any other type throws
        // ClassCastException here.
        return this.arg$1._lambda$null$88((Void) task);
    }
}
