/*
 * Reflection helpers that find methods across a class hierarchy and read or write properties by
 * name. getMethodsAnnotated and getMethodsWhere walk from the given class up through its
 * superclasses, stopping before Object, and collect declared methods of every visibility.
 * getProperty and setProperty first try a public field. When that throws, they fall back to
 * getters found with getGetterPrefix, or to one-argument setters whose parameter type
 * isConvertibleDestType accepts; setters get their value converted by convertToType before
 * invoking.
 */
package util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lambda.Function;

public class ReflectionUtil {
    
    /**
     * Returns each method, declared at any level below Object, that carries the annotation. Each
     * is paired with annotationProccessFunc's result for that annotation, or with null when no
     * function is given. Subclass methods come first, and an overridden method appears once for
     * each class that declares it.
     */
    public static <A extends Annotation, R> List<Pair<Method, R>> getMethodsAnnotated(Class<?> objClazz, Class<? extends A> annotationClazz, Function<A,R> annotationProccessFunc) {
        List<Pair<Method,R>> methods = new ArrayList<Pair<Method,R>>();

        for(Class<?> currentClazz = objClazz; currentClazz != Object.class; currentClazz = currentClazz.getSuperclass()) {
            List<Method> useMethods = new ArrayList<Method>(Arrays.asList(currentClazz.getDeclaredMethods()));
            
            for(Method method : useMethods) {
                if(method.isAnnotationPresent(annotationClazz)) {
                    A annotation = method.getAnnotation(annotationClazz);
                    R proccessResult = null;
                    if(annotationProccessFunc != null) {
                        proccessResult = annotationProccessFunc.apply(annotation);
                    }
                    methods.add(new Pair<Method,R>(method, proccessResult));
                }
            }
        }
        
        return methods;
    }
    
    /**
     * Uses the same hierarchy walk and keeps the methods for which whereFunction returns true; a
     * null function yields an empty list.
     */
    public static List<Method> getMethodsWhere(Class<?> objClazz, Function<Method,Boolean> whereFunction) {
        List<Method> methods = new ArrayList<Method>();

        for(Class<?> currentClazz = objClazz; currentClazz != Object.class; currentClazz = currentClazz.getSuperclass()) {
            List<Method> useMethods = new ArrayList<Method>(Arrays.asList(currentClazz.getDeclaredMethods()));
            
            for(Method method : useMethods) {
                if(whereFunction != null && whereFunction.apply(method)) {
                    methods.add(method);
                }
            }
        }
        
        return methods;
    }
    
    /**
     * Returns the public field's value when getField finds one, inherited public fields included.
     * Any exception there switches to getters: for "name" the candidates are getName() and a
     * boolean isName(). The first getter that invokes without throwing supplies the result. If
     * none does, or the field holds null, the result is null.
     */
    public static Object getProperty(Object object, String propertyName) {
        Object propertyValue = null;
        
        if(object != null && !TextUtils.isEmpty(propertyName)) {

            Class<?> objClazz = object.getClass();

            try {
                // This will work if the member is public.
                Field field = objClazz.getField(propertyName);
                propertyValue = field.get(object);
            }
            catch(Exception ex) {
                // Only the first character is capitalised, so "url" matches getUrl but not getURL.
                String upperPrptyMthdName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

                // fallback to get[PropertyName]() or is[PropertyName]() for discovery
                List<Method> methods = ReflectionUtil.getMethodsWhere(objClazz, (method) -> {
                    String getterPrefix = getGetterPrefix(method);
                    return getterPrefix != null && method.getName().substring(getterPrefix.length()).equals(upperPrptyMthdName) ? true : false;
                });

                if(methods != null) {
                    for(Method method : methods) {
                        // A declared non-public getter can throw IllegalAccessException here; the
                        // failure is swallowed and the next candidate is tried.
                        try{ propertyValue = method.invoke(object); break; } catch(Exception ex2) {}
                    }
                }
            }
        }

        return propertyValue;
    }
    
    /**
     * Mirrors getProperty: a public field is assigned directly, and otherwise a set[Name] method
     * with exactly one parameter of a convertible type is used. For example, setProperty(obj,
     * "age", "42") with setAge(int) converts "42" to 42 before invoking. A conversion or
     * invocation failure is logged and the next candidate is tried.
     */
    public static void setProperty(Object object, String propertyName, Object propertyValue) {
        if(object != null && !TextUtils.isEmpty(propertyName)) {
            Class<?> objClazz = object.getClass();

            try {
                // This will work if the member is public.
                Field field = objClazz.getField(propertyName);
                field.set(object, propertyValue);
            }
            catch(Exception ex) {
                String prptyMthdGet = "set";
                String upperPrptyMthdName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

                // fallback to set[PropertyName]() for discovery and try to convert the value
                List<Method> methods = ReflectionUtil.getMethodsWhere(objClazz, (method) -> {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    return paramTypes != null && paramTypes.length == 1 && method.getName().startsWith(prptyMthdGet) && isConvertibleDestType(paramTypes[0]) && 
                            method.getName().substring(prptyMthdGet.length()).equals(upperPrptyMthdName) ? true : false;
                });

                if(methods != null) {
                    for(Method method : methods) {
                        Object value = null;
                        try{
                            value = convertToType(propertyValue, method.getParameterTypes()[0]); 
                            method.invoke(object, value);
                            break;
                        } catch(Exception ex2) {
                            Log.e("ReflectionUtil", "Could not set property with method: " + method.getName() + "   value: " + value, ex2); 
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Accepts Object, String, all eight wrapper classes and any class for which isPrimitive() is
     * true.
     */
    public static boolean isConvertibleDestType(Class<?> destClazz) {
        if(destClazz == Object.class || destClazz == String.class || destClazz == Boolean.class || destClazz == Character.class ||
           destClazz == Byte.class || destClazz == Short.class || destClazz == Integer.class || destClazz == Long.class ||
           destClazz == Float.class || destClazz == Double.class || destClazz.isPrimitive()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Null, an Object target or an already assignable value is returned unchanged. A primitive
     * target never counts as assignable, so int.class takes the conversion path. Numbers are
     * narrowed with the Number methods, so 300 to byte gives 44, and other sources are parsed from
     * toString(). A boolean is true only for "true", ignoring case. A parse failure is logged and
     * returns null, as does any target without a branch.
     */
    public static Object convertToType(Object sourceObj, Class<?> destClazz) {
        if(sourceObj == null || destClazz == Object.class || destClazz.isAssignableFrom(sourceObj.getClass())) return sourceObj;
        Object value = null;
        try {
            if(destClazz == String.class) value = sourceObj.toString();
            else if(destClazz == Boolean.class || destClazz == boolean.class) value = Boolean.parseBoolean(sourceObj.toString());
            else if(destClazz == Character.class || destClazz == char.class) {
                String strVal = sourceObj.toString();
                // An empty string becomes the NUL character instead of failing.
                value = strVal.length() > 0 ? strVal.charAt(0) : Character.valueOf('\0');
            }
            else{
                Number numSrc = sourceObj instanceof Number ? (Number)sourceObj : null;
                
                if(destClazz == Byte.class || destClazz == byte.class) {
                    value = numSrc != null ? numSrc.byteValue() : Byte.parseByte(sourceObj.toString());
                }
                else if(destClazz == Short.class || destClazz == short.class) {
                    value = numSrc != null ? numSrc.shortValue() : Short.parseShort(sourceObj.toString());
                }
                else if(destClazz == Integer.class || destClazz == int.class) {
                    value = numSrc != null ? numSrc.intValue() : Integer.parseInt(sourceObj.toString());
                }
                else if(destClazz == Long.class || destClazz == long.class) {
                    value = numSrc != null ? numSrc.longValue() : Long.parseLong(sourceObj.toString());
                }
                else if(destClazz == Float.class || destClazz == float.class) {
                    value = numSrc != null ? numSrc.floatValue() : Float.parseFloat(sourceObj.toString());
                }
                else if(destClazz == Double.class || destClazz == double.class) {
                    value = numSrc != null ? numSrc.doubleValue() : Double.parseDouble(sourceObj.toString());
                }
            }
        } catch(Throwable ex) { Log.e("ReflectionUtil", "Could not convert " + sourceObj.getClass().getName() + " to " + destClazz.getName(), ex); }
        
        return value;
    }
    
    /**
     * False for null, for void methods and for methods that take parameters.
     */
    public static boolean isParameterlessNonVoid(Method method) {
        if(method == null || method.getReturnType().equals(Void.TYPE) || method.getParameterTypes().length > 0) {
            return false;
        }
        
        return true;
    }
    
    /**
     * A "get" name needs at least one more character. An "is" name also needs a boolean or Boolean
     * return type, so isReady() returning int is not a getter.
     */
    public static boolean isGetter(Method method) {
        if(!isParameterlessNonVoid(method)) {
            return false;
        }
        
        if((method.getName().length() > 3 && method.getName().startsWith("get"))) {
            return true;
        }
        else if((method.getReturnType().equals(boolean.class) || method.getReturnType().equals(Boolean.class)) &&
                (method.getName().length() > 2 && method.getName().startsWith("is"))) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns "get", "is" or null; getProperty strips this prefix and compares the rest with the
     * capitalised property name.
     */
    public static String getGetterPrefix(Method method) {
        String getterPrefix = null;
        
        if(isGetter(method)) {
            if(method.getName().startsWith("get")) {
                getterPrefix = "get";
            }
            else if(method.getName().startsWith("is")) {
                getterPrefix = "is";
            }
        }
        return getterPrefix;
    }
}
