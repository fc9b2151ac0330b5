/*
 * Stand-in for the platform host's service lookup (the host is not part of this product): it looks
 * the service up among those the kernel stand-in created; the stand-in host has no OSGi framework, so
 * the bundle context is not used.
 */
package com.belnonex.osgi.util.v1_0_0;

import org.osgi.framework.BundleContext;

import stubs.platform.Services;

public class BundleUtil {

	/**
	 * The first service of the type that the filter ("(id=...)", or null) matches; null when there
	 * is none.
	 */
	public static <T> T getCachedService(BundleContext context, Class<T> type, String filter) {
		return Services.get(type, filter);
	}
}
