/*
 * Replacement for the afinal library's ViewInject annotation (the library is not served by any
 * registry): a field marked with it is bound to the view of that id, and click names a public
 * method(View) of the injected object that a tap on the view calls.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
