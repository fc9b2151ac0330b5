/*
 * JDK dynamic-proxy handler that wraps each call as a ReflectInvocation. The invocation targets
 * the stored object, not the proxy, and is passed to the interceptor; proceed() invokes the method
 * on that object.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DelegateInvocationHandler implements InvocationHandler{

	private InvocationInterceptor interceptor;
	private Object object;
	
	public DelegateInvocationHandler(InvocationInterceptor interceptor,
			Object object) {
		super();
		this.interceptor = interceptor;
		this.object = object;
	}

	@Override
	public Object invoke(Object o, Method method, Object[] args) throws Throwable {
		
		Invocation invocation = new ReflectInvocation(object, method, args);
		
		return interceptor.intercept(invocation);
	}
}
