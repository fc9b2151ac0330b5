/*
 * Keeps the current thread's user id, user object and Principal in three separate ThreadLocals. A
 * value set on one thread is not visible to any other thread.
 */
package com.belnonex.webprinter.framework.mvc.api;

public class UserContext {
	/**
	 * The holders do not depend on each other: setPrincipal does not fill in get() or getUser().
	 */
	private static ThreadLocal<String> userIdHolder = new ThreadLocal<String>();
	private static ThreadLocal<Object> userHolder = new ThreadLocal<Object>();
	private static ThreadLocal<Principal> principalHolder = new ThreadLocal<Principal>();

	public UserContext() {
	}

	public static void setUser(Object user) {
		userHolder.set(user);
	}

	public static Object getUser() {
		return userHolder.get();
	}

	public static void set(String userId) {
		userIdHolder.set(userId);
	}

	public static String get() {
		return userIdHolder.get();
	}

	public static Principal getPrincipal() {
		return principalHolder.get();
	}
	
	public static void setPrincipal(Principal p) {
		principalHolder.set(p);
	}
}
