/*
 * Runtime type annotation that lists Interaction types and page Actions, both empty by default.
 * PageLinks groups several of these on one type.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import model.dumbstruck.Interaction;

import page.Action;

@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageLinkable {
    Interaction.Type[] interactions() default {};
    Action[] actions() default {};
}
