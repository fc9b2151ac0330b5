/*
 * Part of the stand-in for the platform host (the host and its licence server are not part of this
 * product): the licence service, registered by the kernel stand-in. Like every licence-server
 * stand-in it grants nothing: each check is refused.
 */
package stubs.platform;

import com.belnonex.webprinter.license.api.v1_0_0.ProductCheckService;

import java.util.List;

public class LicenceServer implements ProductCheckService {

	@Override
	public boolean check(List<String> functions) {
		return false;
	}
}
