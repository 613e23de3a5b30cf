package model.dumbstruck;

import java.util.List;

/**
 * Holds a Me, a list and a string for a later run(). The list is kept by reference, not copied.
 */
final class Me$$Lambda$9 implements Runnable {
    private final Me arg$1;
    private final List arg$2;
    private final String arg$3;

    private Me$$Lambda$9(Me me, List list, String str) {
        this.arg$1 = me;
        this.arg$2 = list;
        this.arg$3 = str;
    }

    private static Runnable create(Me me, List list, String str) {
        return new Me$$Lambda$9(me, list, str);
    }

    public static Runnable of(Me me, List list, String str) {
        return new Me$$Lambda$9(me, list, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$saveListToPrefs$94(this.arg$2, this.arg$3);
    }
}
