/*
 * Lists the class names in the app's own dex file, optionally filtered by package patterns. It
 * also loads a class by name, turning a missing class into a null result.
 */
package util;

import android.content.Context;
import android.util.Log;

import application.Dumbstruck;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassUtil {

    /**
     * Uses the context held in Dumbstruck.current.
     */
    public static List<String> getClassNames(String... packages) {
        return getClassNames(Dumbstruck.current, packages);
    }

    public static List<String> getClassNames(Context context, String... packages) {
        final List<String> classNames = new ArrayList<>();
        try {
            String packageCodePath = context.getPackageCodePath();
            DexFile df = new DexFile(packageCodePath);
            Enumeration<String> iter = df.entries();
            String className;
            while (iter.hasMoreElements()) {
                className = iter.nextElement();
                if (className != null && className.length() > 0) {
                    if (packages != null && packages.length > 0) {
                        for (String packageFilter : packages) {
                            boolean trailingWildCard = packageFilter.endsWith("*");
                            String packagePrefix = trailingWildCard ? packageFilter.substring(0, packageFilter.length() - 1) : packageFilter;
                            if (className.startsWith(packagePrefix)) {
                                // A filter ending in * matches every class whose name starts with
                                // the rest of it, subpackages included; without *, only classes
                                // directly in that package pass. For filter "a.b", "a.b.C" has its
                                // last dot at 3, equal to the prefix length, and passes, while
                                // "a.b.c.D" has it at 5 and is rejected; the lower bound lets
                                // "a.b." work too.
                                if(trailingWildCard || (className.lastIndexOf('.') <= packagePrefix.length() && className.lastIndexOf('.') >= packagePrefix.length() - 1)) {
                                    classNames.add(className);
                                    // Stopping at the first matching filter keeps a class from
                                    // being added twice when filters overlap.
                                    break;
                                }
                            }
                        }
                    } else {
                        classNames.add(className);
                    }
                }
            }
            df.close();
        } catch (IOException e) {
            // On IOException the names gathered so far are returned, possibly none.
            e.printStackTrace();
        }
        return classNames;
    }

    // Does not throw exceptions at runtime if class isn't found
    public static Class<?> load(String className) {
        Class<?> clazz = null;
        try {
            // The context class loader is preferred; the system loader is the fallback when the
            // thread has none.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ClassLoader.getSystemClassLoader();
            }
            clazz = loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            Log.e("ClassUtil", "Could not find class: " + className, e);
        }
        return clazz;
    }

}
