/*
 * Stand-in for the platform host's injection annotation (the host is not part of this product): the
 * kernel stand-in sets each field that carries it to a registered service of the field's type (a Log
 * for the class when the field is a Log; every service of the type when the field is a List).
 */
package com.belnonex.annotation.osgi.v1_0_0.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OsgiWired {

	/**
	 * A filter on the service's properties, "(id=...)".
	 */
	String query() default "";

	/**
	 * The service type of a List field; Object means the List's element type.
	 */
	Class<?> type() default Object.class;

	/**
	 * When false, a field left unset is reported in the log.
	 */
	boolean ignoreIfNotFound() default false;
}
