/*
 * Stores an arbitrary value in an Intent by choosing the putExtra overload that matches the
 * value's runtime type, since Intent has no overload taking Object.
 */
package util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class IntentUtil {

    /**
     * Add the arbitrary object as an extra in the Intent based on it's type.
     * @param intent: intent in which to save the extra value
     * @param key: extra name
     * @param extra: value to save
     */
    public static void putExtra(Intent intent, String key, Object extra) {
        // A null intent or key does nothing. So does a null extra or a value that matches none of
        // the checks: nothing is stored and no error is raised.
        if (   intent != null
            && key != null
            ) {
            // The order of checks decides the overload. String comes before CharSequence, and
            // Bundle comes before Parcelable because a Bundle is itself Parcelable. An object that
            // is both Parcelable and Serializable is stored as a Parcelable.
            if (extra instanceof String) {
                intent.putExtra(key, (String)extra);
            } else if (extra instanceof CharSequence) {
                intent.putExtra(key, (CharSequence)extra);
            } else if (extra instanceof Bundle) {
                intent.putExtra(key, (Bundle)extra);
            } else if (extra instanceof Parcelable) {
                intent.putExtra(key, (Parcelable)extra);
            } else if (extra instanceof Parcelable[]) {
                intent.putExtra(key, (Parcelable[]) extra);
            } else if (extra instanceof Serializable) {
                intent.putExtra(key, (Serializable)extra);
            } else if (extra instanceof double[]) {
                intent.putExtra(key, (double[])extra);
            } else if (extra instanceof int[]) {
                intent.putExtra(key, (int[])extra);
            } else if (extra instanceof byte[]) {
                intent.putExtra(key, (byte[])extra);
            } else if (extra instanceof long[]) {
                intent.putExtra(key, (long[])extra);
            } else if (extra instanceof float[]) {
                intent.putExtra(key, (float[])extra);
            } else if (extra instanceof String[]) {
                intent.putExtra(key, (String[])extra);
            } else if (extra instanceof boolean[]) {
                intent.putExtra(key, (boolean[])extra);
            } else if (extra instanceof short[]) {
                intent.putExtra(key, (short[])extra);
            } else if (extra instanceof char[]) {
                intent.putExtra(key, (char[])extra);
            } else if (extra instanceof CharSequence[]) {
                intent.putExtra(key, (CharSequence[])extra);
            }
        }
    }
}
