/*
 * Captures a Me instance, a list and a key so that me.writeListToPrefs can be called later,
 * whenever this Runnable is run.
 */
package model.dumbstruck;

import java.util.List;

final class SaveListToPrefsTask implements Runnable {
    private final Me me;
    private final List list;
    private final String key;

    private SaveListToPrefsTask(Me me, List list, String str) {
        this.me = me;
        this.list = list;
        this.key = str;
    }

    private static Runnable create(Me me, List list, String str) {
        return new SaveListToPrefsTask(me, list, str);
    }

    /**
     * The only way to create the task from outside, since the constructor is private; it returns
     * the task as a plain Runnable.
     */
    public static Runnable of(Me me, List list, String str) {
        return new SaveListToPrefsTask(me, list, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.me.writeListToPrefs(this.list, this.key);
    }
}
