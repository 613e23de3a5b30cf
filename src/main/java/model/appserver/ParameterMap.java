/*
 * Collects request parameters as URL-encoded values per key and renders them as a query string.
 * Values arrive directly through the add and set methods or are built by reflection from an
 * object's getters and QueryStringParam methods, with collections and arrays flattened to
 * comma-joined values. Every stored value is already encoded, so toQueryString encodes only the
 * keys.
 */
package model.appserver;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import util.ReflectionUtil;

public class ParameterMap {

    /**
     * Each key maps to its distinct encoded values in insertion order; the keys themselves are
     * unordered.
     */
    private HashMap<String, List<String>> wrappedMap;

    {
        wrappedMap = new HashMap<>();
    }

    public static final String PARAMETER_ACCESS_TOKEN = "accessToken";

    public ParameterMap addValue(String key, String value) {
        return addValue(key, value, false);
    }
    
    /**
     * A null value is stored as an empty string; unless isUrlEncoded is set, the value is UTF-8
     * form-encoded first, so "a b" is stored as "a+b". If encoding fails the value is logged and
     * dropped.
     */
    public ParameterMap addValue(String key, String value, boolean isUrlEncoded) {
        if (value == null) {
            value = "";
        }
        if (!isUrlEncoded) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(getClass().getSimpleName(), "Could not encode parameter value: " + value, e);
                return this;
            }
        }

        List<String> values = wrappedMap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            wrappedMap.put(key, values);
        }

        // Duplicates are compared after encoding, so adding "a b" twice keeps one entry.
        if (!values.contains(value)) {
            values.add(value);
        }

        return this;
    }

    public ParameterMap addValues(String key, Collection<String> values) {
        return addValues(key, values, false);
    }

    /**
     * A null collection is ignored. All values are encoded into a temporary list before the map is
     * touched, so an encoding failure adds none of them; an empty collection still creates an
     * empty list for the key.
     */
    public ParameterMap addValues(String key, Collection<String> values, boolean isUrlEncoded) {
        if (values != null) {
            List<String> encodedValues = new ArrayList<>();
            try {
                if (!isUrlEncoded) {
                    for (String value : values) {
                        encodedValues.add(URLEncoder.encode(value, "UTF-8"));
                    }
                }
                else {
                    encodedValues.addAll(values);
                }
            }
            catch (UnsupportedEncodingException e) {
                Log.e(getClass().getSimpleName(), "Could not encode parameter values: " + values, e);
                return this;
            }

            List<String> mapValues = wrappedMap.get(key);
            if (mapValues == null) {
                mapValues = new ArrayList<>();
                wrappedMap.put(key, mapValues);
            }

            for (String value : encodedValues) {
                if (!mapValues.contains(value)) {
                    mapValues.add(value);
                }
            }
        }
        return this;
    }

    public ParameterMap setValue(String key, String value) {
        return setValue(key, value, false);
    }

    /**
     * Removes all existing values first so the key ends up with just this one.
     */
    public ParameterMap setValue(String key, String value, boolean isUrlEncoded) {
        removeValues(key);
        addValue(key, value, isUrlEncoded);
        return this;
    }

    public Set<String> getKeys() {
        return wrappedMap.keySet();
    }

    /**
     * Returns the live stored list, or null for an unknown key.
     */
    public List<String> getValues(String key) {
        return wrappedMap.get(key);
    }

    public List<String> removeValues(String key) {
        return wrappedMap.remove(key);
    }

    /**
     * With no keys given every entry is rendered, otherwise only the named ones. A key holding
     * more than one value gets a "List" suffix and its values comma-joined, so ids holding 4 and 7
     * becomes "idsList=4,7"; entry order follows the HashMap, not insertion.
     */
    public String toQueryString(String... keysToInclude) {
        String params = "";
        String separator = "";
        for (Map.Entry<String, List<String>> entry : wrappedMap.entrySet()) {
            try {
                if (keysToInclude != null && keysToInclude.length > 0 && !ArrayUtils.contains(keysToInclude, entry.getKey())) {
                    continue;
                }
                params = params + separator + URLEncoder.encode(entry.getKey() + (entry.getValue().size() > 1 ? "List" : ""), "UTF-8") + "=" + StringUtils.join(entry.getValue(), ",");
                separator = "&";
            }
            catch (UnsupportedEncodingException e) {
                Log.e(getClass().getSimpleName(), "Could not encode parameter: " + entry.getKey(), e);
            }
        }
        return params;
    }

    @Override
    public String toString() {
        return toQueryString();
    }

    public static ParameterMap build(Object paramObj) {
        return build(paramObj, new ParameterMap(), new HashMap<Class<?>, List<Method>>(), false);
    }

    public static ParameterMap build(Object paramObj, boolean isUrlEncoded) {
        return build(paramObj, new ParameterMap(), new HashMap<Class<?>, List<Method>>(), isUrlEncoded);
    }

    /**
     * A null object returns the map unchanged. Iterables and arrays recurse per element into the
     * same map, so values from several objects merge under shared keys, and the method list found
     * for a class is cached for the rest of this call tree.
     */
    private static ParameterMap build(Object paramObj, ParameterMap appendMap, Map<Class<?>, List<Method>> methodCache, boolean isUrlEncoded) {
        if (paramObj == null || appendMap == null) {
            return appendMap;
        }

        if (paramObj instanceof Iterable) {
            for (Object obj : (Iterable<?>) paramObj) {
                build(obj, appendMap, methodCache, isUrlEncoded);
            }
        }
        else if (paramObj.getClass().isArray()) {
            int length = Array.getLength(paramObj);
            for (int x = 0; x < length; x++) {
                build(Array.get(paramObj, x), appendMap, methodCache, isUrlEncoded);
            }
        }
        else {
            List<Method> methods = null;
            if (methodCache != null) {
                methods = methodCache.get(paramObj.getClass());
            }

            if (methods == null) {
                // Picks methods without QueryStringIgnore that are either
                // QueryStringParam-annotated, parameterless and non-void, or getters by
                // ReflectionUtil's rules.
                methods = ReflectionUtil.getMethodsWhere(paramObj.getClass(), m ->
                    !m.isAnnotationPresent(QueryStringIgnore.class)
                    && (m.isAnnotationPresent(QueryStringParam.class) && ReflectionUtil.isParameterlessNonVoid(m)
                    || ReflectionUtil.isGetter(m))
                );
                if (methodCache != null) {
                    methodCache.put(paramObj.getClass(), methods);
                }
            }

            for (Method m : methods) {
                try {
                    String key;
                    boolean classIsUrlEncoded = isUrlEncoded;
                    // An annotated method takes its key and its isUrlEncoded flag from the
                    // annotation, replacing the flag passed to build.
                    if (m.isAnnotationPresent(QueryStringParam.class)) {
                        QueryStringParam param = m.getAnnotation(QueryStringParam.class);
                        key = param.key();
                        classIsUrlEncoded = param.isUrlEncoded();
                    }
                    else {
                        int getterPrefixLen = ReflectionUtil.getGetterPrefix(m).length();
                        // Strips the getter prefix and lower-cases the next letter: with prefix
                        // "get", getUserId gives "userId".
                        key = m.getName().substring(getterPrefixLen, getterPrefixLen + 1).toLowerCase() + m.getName().substring(getterPrefixLen + 1);
                    }

                    // Null results add nothing; any exception from a method is printed and only
                    // that method is skipped.
                    Object ret = m.invoke(paramObj);
                    if (ret != null) {
                        String retString = getParameterValue(ret);
                        appendMap.addValue(key, retString, classIsUrlEncoded);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return appendMap;
    }

    /**
     * Iterables and arrays become their elements' values joined by commas, recursively, with null
     * elements as empty strings; an IdentifiedObject becomes its id and anything else its
     * toString. A list of objects with ids 4 and 7 yields "4,7", which addValue then encodes to
     * "4%2C7" unless isUrlEncoded is set.
     */
    private static String getParameterValue(Object retObj) {
        if (retObj == null) {
            return "";
        }
        else if (retObj instanceof Iterable) {
            ArrayList<String> listValues = new ArrayList<>();
            for (Object obj : (Iterable<?>) retObj) {
                listValues.add(getParameterValue(obj));
            }
            return StringUtils.join(listValues, ",");
        }
        else if (retObj.getClass().isArray()) {
            int length = Array.getLength(retObj);
            ArrayList<String> listValues = new ArrayList<>();
            for (int x = 0; x < length; x++) {
                listValues.add(getParameterValue(Array.get(retObj, x)));
            }
            return StringUtils.join(listValues, ",");
        }
        else {
            return (retObj instanceof IdentifiedObject) ? ("" + ((IdentifiedObject)retObj).getId()) : retObj.toString();
        }
    }
}
