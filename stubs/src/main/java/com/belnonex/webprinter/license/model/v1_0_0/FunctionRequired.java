/*
 * Stand-in for the platform host's licence annotation (the host is not part of this product): the
 * functions that a plugin, a page or a route needs the licence to grant.
 */
package com.belnonex.webprinter.license.model.v1_0_0;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface FunctionRequired {

	String[] value();
}
