/*
 * Stand-in for the platform host's logging API (the host is not part of this product): the Log of a
 * class hands each call on to commons-logging's Log of that class (log4j, as conf/log4j.properties
 * says).
 */
package com.belnonex.logging.v1_0_0.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		final org.apache.commons.logging.Log log = org.apache.commons.logging.LogFactory.getLog(clazz);
		return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] { Log.class }, (proxy, method, args) -> {
			try {
				return method.invoke(log, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}
}
