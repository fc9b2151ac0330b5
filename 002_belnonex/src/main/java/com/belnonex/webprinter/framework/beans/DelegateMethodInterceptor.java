/*
 * CGLIB callback that wraps each intercepted call as a CGLibInvocation and passes it to the
 * interceptor.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class DelegateMethodInterceptor implements MethodInterceptor {
	
	private InvocationInterceptor interceptor;

	public DelegateMethodInterceptor(InvocationInterceptor interceptor) {
		super();
		this.interceptor = interceptor;
	}

	@Override
	public final Object intercept(Object o, Method method, Object[] args, MethodProxy proxy) throws Throwable {
		
		// A proxy that is itself an Advice runs its own code directly, so advice methods are never
		// intercepted.
		if (Advice.class.isInstance(o)){
			return proxy.invokeSuper(o, args);
		}
		
		Invocation invocation = new CGLibInvocation(o, method, args, proxy);
		
		return interceptor.intercept(invocation);
	}

}
