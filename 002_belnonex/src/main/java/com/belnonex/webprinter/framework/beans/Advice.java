/*
 * An ordered piece of advice: supports() decides whether it applies to a call, and proceed() wraps
 * that call.
 */
package com.belnonex.webprinter.framework.beans;

import com.belnonex.webprinter.utils.Ordered;

import java.lang.reflect.Method;

public interface Advice extends Ordered {

	public boolean supports(Object target, Method method, Object[] args);
	
	public Object proceed(Invocation invocation) throws Throwable;
	
}
