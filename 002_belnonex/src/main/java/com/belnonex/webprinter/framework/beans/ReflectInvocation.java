/*
 * Call wrapper that runs through plain reflection on the stored target. proceed() uses
 * Method.invoke, so an exception from the target arrives wrapped in InvocationTargetException.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

public class ReflectInvocation implements Invocation {

	private Object o;
	private Method method;
	private Object[] args;

	public ReflectInvocation(Object o, Method method, Object[] args) {
		super();
		this.o = o;
		this.method = method;
		this.args = args;
	}

	@Override
	public Object proceed() throws Throwable {
		return method.invoke(o, args);
	}
	
	@Override
	public Object getObject() {
		return o;
	}
	
	@Override
	public Method getMethod() {
		return method;
	}
	
	@Override
	public Object[] getArgs() {
		return args;
	}
}
