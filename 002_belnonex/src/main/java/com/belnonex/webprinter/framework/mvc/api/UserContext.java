package com.belnonex.webprinter.framework.mvc.api;

/**
 * The three holders are set independently. Nothing here clears them, so each value stays on its
 * thread until it is set again.
 */
public class UserContext {
	private static ThreadLocal<String> tl = new ThreadLocal<String>();
	private static ThreadLocal<Object> tlu = new ThreadLocal<Object>();
	private static ThreadLocal<Principal> tlp = new ThreadLocal<Principal>();

	public UserContext() {
	}

	public static void setUser(Object user) {
		tlu.set(user);
	}

	public static Object getUser() {
		return tlu.get();
	}

	public static void set(String userId) {
		tl.set(userId);
	}

	public static String get() {
		return tl.get();
	}

	public static Principal getPrincipal() {
		return tlp.get();
	}
	
	public static void setPrincipal(Principal p) {
		tlp.set(p);
	}
}
