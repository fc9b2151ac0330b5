/*
 * Stand-in for the platform host's security annotation (the host is not part of this product): a
 * route that carries it is served only to a session signed in through /admin?_tgt_=.
 */
package com.belnonex.mvc.security.v1_0_0.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecurityConstraint {

	/**
	 * The authority roles the route needs.
	 */
	String[] value();
}
