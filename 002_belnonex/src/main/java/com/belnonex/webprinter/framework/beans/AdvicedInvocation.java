/*
 * Wraps an invocation so that proceed() hands it to an advice instead of running it. The target,
 * method and arguments are read straight from the wrapped invocation.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

public class AdvicedInvocation implements Invocation {

	private Invocation invocation;
	private Advice advice;

	public AdvicedInvocation(Invocation invocation, Advice advice) {
		super();
		this.invocation = invocation;
		this.advice = advice;
	}

	@Override
	public Object proceed() throws Throwable {
		return advice.proceed(invocation);
	}

	@Override
	public Object getObject() {
		return invocation.getObject();
	}

	@Override
	public Method getMethod() {
		return invocation.getMethod();
	}

	@Override
	public Object[] getArgs() {
		return invocation.getArgs();
	}

}
