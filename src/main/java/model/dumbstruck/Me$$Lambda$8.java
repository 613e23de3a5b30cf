package model.dumbstruck;

import java.util.List;

/**
 * Holds a Me, a Class, a list and a string, and run() forwards the last three in that order.
 */
final class Me$$Lambda$8 implements Runnable {
    private final Me arg$1;
    private final Class arg$2;
    /**
     * The list is kept by reference, so later edits to it are seen when run() executes.
     */
    private final List arg$3;
    private final String arg$4;

    private Me$$Lambda$8(Me me, Class cls, List list, String str) {
        this.arg$1 = me;
        this.arg$2 = cls;
        this.arg$3 = list;
        this.arg$4 = str;
    }

    private static Runnable create(Me me, Class cls, List list, String str) {
        return new Me$$Lambda$8(me, cls, list, str);
    }

    public static Runnable of(Me me, Class cls, List list, String str) {
        return new Me$$Lambda$8(me, cls, list, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$saveListToPrefs$93(this.arg$2, this.arg$3, this.arg$4);
    }
}
