/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry here serves.
 * Marks an Activity field that FinalActivity fills with findViewById(id) when the content view is
 * set; click names a public method void m(View) of the activity's own class.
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
