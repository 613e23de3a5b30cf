/*
 * Works like the list task, but also captures the class of the list's items and passes it, with
 * the list and key, to me.writeTypedListToPrefs when run.
 */
package model.dumbstruck;

import java.util.List;

final class SaveTypedListToPrefsTask implements Runnable {
    private final Me me;
    /**
     * Passed through unchanged as the first argument; nothing here checks it against the list's
     * elements.
     */
    private final Class itemClass;
    private final List list;
    private final String key;

    private SaveTypedListToPrefsTask(Me me, Class cls, List list, String str) {
        this.me = me;
        this.itemClass = cls;
        this.list = list;
        this.key = str;
    }

    private static Runnable create(Me me, Class cls, List list, String str) {
        return new SaveTypedListToPrefsTask(me, cls, list, str);
    }

    public static Runnable of(Me me, Class cls, List list, String str) {
        return new SaveTypedListToPrefsTask(me, cls, list, str);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.me.writeTypedListToPrefs(this.itemClass, this.list, this.key);
    }
}
