/*
 * Routes calls on a proxy. A call to the AopAdaptable adapt method goes to makeAdaptee with the
 * requested class, and every other method goes to the subclass's doIntercept.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Method;

public abstract class AdaptableInvocationInterceptor implements InvocationInterceptor {

	protected abstract Object doIntercept (Invocation invocation) throws Throwable;
	
	@Override
	public final Object intercept(Invocation invocation) throws Throwable {
		
		Method method = invocation.getMethod();
		
		Method adaptMethod = AopAdaptable.class.getMethod("stratoAdaptTo", Class.class);
		
		if (adaptMethod.equals(method)){
			Class<?> cls = (Class<?>)invocation.getArgs()[0];
			Object adaptee = makeAdaptee(cls, invocation);
			return adaptee;
		}
		
		return doIntercept(invocation);
	}
	
	/**
	 * Subclasses override this to supply adaptees; the default returns null for any class.
	 */
	protected Object makeAdaptee(Class<?> cls, Invocation invocation){
		return null;
	}

}
