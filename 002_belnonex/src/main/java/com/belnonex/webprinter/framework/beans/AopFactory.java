/*
 * Builds CGLIB proxies that send every call through a DelegateMethodInterceptor to the given
 * interceptor. Each proxy also implements AopAdaptable, so adapt calls reach the interceptor too.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.Proxy;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;

public class AopFactory {

	public static Object createProxy(Class<?> clazz, InvocationInterceptor interceptor){
				
		Object ro = createCGLIBProxy(clazz, interceptor);
		return ro;
	}

	public static Object createCGLIBProxy(Class<?> clazz, InvocationInterceptor interceptor){
				
		Enhancer enhancer = new Enhancer();
		// An interface becomes a proxy that implements it. A class is subclassed instead, so it
		// must be non-final, and create() needs a no-arg constructor.
		if (clazz.isInterface()){
			enhancer.setInterfaces(new Class[]{clazz, AopAdaptable.class});
		} else {
			enhancer.setSuperclass(clazz);
			enhancer.setInterfaces(new Class[]{AopAdaptable.class});
		}
		
		enhancer.setClassLoader(AopFactory.class.getClassLoader());
		MethodInterceptor callback = new DelegateMethodInterceptor(interceptor);
		enhancer.setCallback(callback);
		Object instance = enhancer.create();
		
		return instance;
	}
	
	public static boolean isProxied(Class<?> clazz){
		
		if (Enhancer.isEnhanced(clazz) || Proxy.isProxyClass(clazz)){
			return true;
		}
		
		return false;
	}
}
