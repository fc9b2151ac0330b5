/*
 * Stand-in for the platform host's department of a login platform (the host is not part of this
 * product).
 */
package com.belnonex.webprinter.platform.api.v1_0_0;

public interface PlatformDepartment {

	String getName();
}
