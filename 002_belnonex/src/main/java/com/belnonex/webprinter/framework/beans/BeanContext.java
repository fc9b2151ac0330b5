/*
 * Keeps a static, process-wide registry that maps each interface a bean implements to the beans
 * registered under it, in registration order. Proxies from newInstance send each call to one of
 * these beans. initAll and destroyAll walk every list to run lifecycle hooks.
 */
package com.belnonex.webprinter.framework.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeanContext {
	
	private static Map<Class<?>, List<Object>> registry = new LinkedHashMap<Class<?>, List<Object>> ();
	
	public static void register(Object bean){
		
		Class<? extends Object> cls = bean.getClass();
		
		// Interfaces come from the class and its superclasses but not from superinterfaces. A bean
		// that implements none is not stored.
		List<Class<?>> interfaces = BeanUtil.getInterfaces(cls);
		
		if (interfaces == null) return;
		
		for (Class<?> intf : interfaces) {
			List<Object> beans = registry.get(intf);
			if (beans == null){
				beans = new ArrayList<Object>();
				registry.put(intf, beans);
			}
			beans.add(bean);
		}
	}
	
	public static <T> T newInstance(Class<T> clazz){
		BeanContextInvocationInterceptor interceptor = new BeanContextInvocationInterceptor(registry, null);
		return (T) AopFactory.createProxy(clazz, interceptor);
	}
	
	public static <T> T newInstance(Class<T> clazz, String classNameSearch){
		BeanContextInvocationInterceptor interceptor = new BeanContextInvocationInterceptor(registry, classNameSearch);
		return (T) AopFactory.createProxy(clazz, interceptor);
	}
	
	/**
	 * Returns a copy, so callers can change it without touching the registry; an unknown interface
	 * gives an empty list.
	 */
	public static <T> List<T> getInstances (Class <T> intf){
		List<T> list = (List<T>)registry.get(intf);
		if (list == null) {
			return new ArrayList<T>();
		} else {
			return new ArrayList<T>(list);
		}
	}
	
	/**
	 * A bean registered under several interfaces sits in several lists, so init() runs once for
	 * each list.
	 */
	public static void initAll(){
		for (List<Object> list : registry.values()){
			for (Object o : list){
				if (BeanLifeCycle.class.isInstance(o)){
					BeanLifeCycle blc = (BeanLifeCycle)o;
					blc.init();
				}
			}
		}
	}
	
	public static void destroyAll(){
		for (List<Object> list : registry.values()){
			for (Object o : list){
				if (BeanLifeCycle.class.isInstance(o)){
					BeanLifeCycle blc = (BeanLifeCycle)o;
					blc.destroy();
				}
			}
		}
	}
}
