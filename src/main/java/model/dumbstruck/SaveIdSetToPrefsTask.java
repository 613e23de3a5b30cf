/*
 * Holds a set and a key so that the static Me.writeIdSetToPrefs call can be made later, whenever
 * this task is run.
 */
package model.dumbstruck;

import java.util.Set;

final class SaveIdSetToPrefsTask implements Runnable {
    /**
     * Kept by reference, not copied, so the set's contents at run time are what gets passed on.
     */
    private final Set idSet;
    private final String key;

    private SaveIdSetToPrefsTask(Set set, String str) {
        this.idSet = set;
        this.key = str;
    }

    private static Runnable create(Set set, String str) {
        return new SaveIdSetToPrefsTask(set, str);
    }

    public static Runnable of(Set set, String str) {
        return new SaveIdSetToPrefsTask(set, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        Me.writeIdSetToPrefs(this.idSet, this.key);
    }
}
