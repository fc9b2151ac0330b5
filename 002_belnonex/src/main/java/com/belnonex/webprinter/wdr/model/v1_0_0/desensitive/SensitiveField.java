/*
 * Field annotation kept at runtime so reflection can read it; its required value names the
 * DesensitiveAction to apply and has no default.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.desensitive;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SensitiveField {
	DesensitiveAction value();
}
