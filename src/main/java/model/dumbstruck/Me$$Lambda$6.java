package model.dumbstruck;

import threading.TaskFunction;

/**
 * Holds one Me; each execute call runs that Me's updateAnonymousReactions body and returns its
 * result.
 */
final class Me$$Lambda$6 implements TaskFunction {
    private final Me arg$1;

    private Me$$Lambda$6(Me me) {
        this.arg$1 = me;
    }

    private static TaskFunction create(Me me) {
        return new Me$$Lambda$6(me);
    }

    /**
     * Each call builds a new instance bound to the given Me; nothing is cached.
     */
    public static TaskFunction of(Me me) {
        return new Me$$Lambda$6(me);
    }

    @Override // threading.TaskFunction
    public Object execute() {
        return this.arg$1._lambda$updateAnonymousReactions$91();
    }
}
