/*
 * Stand-in for the platform host's service annotation (the host is not part of this product): the
 * kernel stand-in (com.belnonex.kernel.Kernel) creates each class that carries it and registers it as
 * a service under its id.
 */
package com.belnonex.annotation.osgi.v1_0_0.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OsgiService {

	/**
	 * The service's id, matched by an @OsgiWired query "(id=...)".
	 */
	String id() default "";
}
