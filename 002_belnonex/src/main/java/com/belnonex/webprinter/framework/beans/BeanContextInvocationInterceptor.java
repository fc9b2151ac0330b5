/*
 * Answers a proxy call by finding a registered bean for the interface that declares the called
 * method, then invoking that same method on the bean by reflection. With no search text the first
 * registered bean is used; otherwise it is the first bean whose class name contains the text.
 */
package com.belnonex.webprinter.framework.beans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class BeanContextInvocationInterceptor implements InvocationInterceptor {

	private Map<Class<?>, List<Object>> registry;
	private String search;
	
	BeanContextInvocationInterceptor(Map<Class<?>, List<Object>> registry,
			String classNameSearch) {
		this.registry = registry;
		this.search = classNameSearch;
	}

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		
		Class<?> intf = invocation.getMethod().getDeclaringClass();
		
		List<Object> beans = registry.get(intf);
		
		// Either no bean was registered for that interface or none matched the search.
		if (beans == null) throw new NoServiceFoundException();
		
		Object o = null;
		
		if (search != null) {
			// Both sides are lower-cased, so the search "pdf" matches a class named
			// PdfPrinterImpl.
			String key = search.toLowerCase();
			for (Object bean : beans){
				String name = bean.getClass().getName().toLowerCase();
				if (name.indexOf(key) != -1){
					o = bean;
					break;
				}
			}
		} else {
			o = beans.get(0);
		}
		
		if (o == null) throw new NoServiceFoundException();
		
		Method method = invocation.getMethod();
		try {
			return method.invoke(o, invocation.getArgs());
		} catch (InvocationTargetException e) {
			// The caller gets the bean's own exception, not reflection's wrapper.
			throw e.getCause();
		}
	}
}
