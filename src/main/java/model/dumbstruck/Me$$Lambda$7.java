package model.dumbstruck;

import java.util.Set;

/**
 * The set is held by reference, not copied, so edits made before run() executes are what run()
 * passes on.
 */
final class Me$$Lambda$7 implements Runnable {
    private final Set arg$1;
    private final String arg$2;

    private Me$$Lambda$7(Set set, String str) {
        this.arg$1 = set;
        this.arg$2 = str;
    }

    private static Runnable create(Set set, String str) {
        return new Me$$Lambda$7(set, str);
    }

    public static Runnable of(Set set, String str) {
        return new Me$$Lambda$7(set, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        Me._lambda$saveIdSetToPrefs$92(this.arg$1, this.arg$2);
    }
}
