/*
 * Marks listener classes with the event types they accept; RUNTIME retention keeps it readable by
 * reflection, and the TYPE target limits it to type declarations.
 */
package com.belnonex.webprinter.framework.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件过滤器，使用该注解去修饰一个EventListener，指定它可以处理的事件。
 * @value 可以处理的事件类型。
 * @subquery 针对事件类型的子查询，如果设置会限定事件类型。
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventFilter {
	
	Class<?>[] value();
	
	/**
	 * An empty string, the default, means no subquery is set.
	 */
	String subquery() default "";
	
}
