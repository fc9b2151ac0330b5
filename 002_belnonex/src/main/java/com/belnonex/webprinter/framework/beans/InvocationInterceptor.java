/*
 * Takes over a proxied call; it may call proceed() or answer the call itself.
 */
package com.belnonex.webprinter.framework.beans;

public interface InvocationInterceptor {

	public Object intercept(Invocation invocation) throws Throwable;
	
}
