/*
 * One method call, with its target, method and arguments, plus proceed() to run it.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

public interface Invocation {

	public Object proceed() throws Throwable;
	
	public Object getObject();
	
	public Method getMethod();
	
	public Object[] getArgs();
}
