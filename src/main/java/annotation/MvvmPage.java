/*
 * Runtime type annotation that ties a PageViewModel subclass to a page type. It also carries a
 * binding resource id, 3 by default, and optional child layout ids, and subclasses inherit it.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import viewmodel.PageViewModel;

@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MvvmPage {
    Class<? extends PageViewModel> value();
    int bindingResource() default 3;
    int[] childLayoutIds() default {};
}
