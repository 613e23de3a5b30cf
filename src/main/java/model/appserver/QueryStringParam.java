/*
 * Runtime annotation that makes ParameterMap.build include a method under a chosen parameter key.
 */
package model.appserver;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface QueryStringParam {
    String key();
    /**
     * When true the returned value is stored without further URL encoding.
     */
    boolean isUrlEncoded() default false;
}
