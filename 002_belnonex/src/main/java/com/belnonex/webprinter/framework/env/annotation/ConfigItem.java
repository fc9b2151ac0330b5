/*
 * Runtime-retained annotation marking a config entry with a name, a value type, an evaluate flag,
 * a comment and a default value, all readable through reflection.
 */
package com.belnonex.webprinter.framework.env.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER,
    ElementType.LOCAL_VARIABLE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConfigItem
{
	public static final String	EMPTY	= "";

	String name();

	Type type() default Type.String;

	boolean evaluate() default true;

	String comment() default "";

	String defaultValue() default "";

	// The constants String, Double, Int and Boolean are enum values, not the java.lang types of
	// the same names.
	public enum Type
	{
		String, Double, Int, Boolean;
	}
}
