/*
 * Captures one call intercepted by a CGLIB proxy. proceed() runs the proxied class's own code
 * through the MethodProxy and bypasses the callback, so it does not loop back into the
 * interceptor.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodProxy;

public class CGLibInvocation implements Invocation {

	private Object o;
	private Method method;
	private Object[] args;
	private MethodProxy proxy;
	
	public CGLibInvocation(Object o, Method method, Object[] args,
			MethodProxy proxy) {
		super();
		this.o = o;
		this.method = method;
		this.args = args;
		this.proxy = proxy;
	}

	@Override
	public Object proceed() throws Throwable {
		return proxy.invokeSuper(o, args);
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
