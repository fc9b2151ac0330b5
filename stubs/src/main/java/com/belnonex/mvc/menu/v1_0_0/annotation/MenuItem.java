/*
 * Stand-in for the platform host's menu annotation (the host is not part of this product): the
 * console page (/admin) lists the routes that carry it, by order.
 */
package com.belnonex.mvc.menu.v1_0_0.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MenuItem {

	int order() default 0;

	String text();

	String path();
}
