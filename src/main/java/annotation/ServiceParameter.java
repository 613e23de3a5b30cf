/*
 * Runtime type annotation that gives a parameter name and a flag, false unless set, marking the
 * parameter as a grouping field.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceParameter {
    String name();
    boolean isGroupingField() default false;
}
