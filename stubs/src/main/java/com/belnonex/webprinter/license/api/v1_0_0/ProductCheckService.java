/*
 * Stand-in for the platform host's licence service (the host and its licence server are not part of
 * this product). The kernel stand-in registers stubs.platform.LicenceServer, which refuses every
 * check.
 */
package com.belnonex.webprinter.license.api.v1_0_0;

import java.util.List;

public interface ProductCheckService {

	/**
	 * Whether the licence grants all the functions.
	 */
	boolean check(List<String> functions);
}
