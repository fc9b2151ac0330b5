/*
 * Stand-in for the platform host's MVC annotation (the host is not part of this product): on a
 * controller class, the path that its methods' paths follow; on a method, the paths it serves.
 */
package com.belnonex.mvc.annotation.v1_0_0.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RequestMapping {

	String[] value() default {};
}
