/*
 * Stand-in for the platform host's MVC annotation (the host is not part of this product): the kernel
 * stand-in creates each class that carries it, wires its @OsgiWired fields and serves its
 * @RequestMapping methods over HTTP.
 */
package com.belnonex.mvc.annotation.v1_0_0.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Controller {
}
