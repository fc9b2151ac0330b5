/*
 * Part of the stand-in for the platform host (the host is not part of this product): its store of
 * the WDR sessions of the connected clients, registered as WdrMemorySessionStore. A client has a
 * session while it is logged in to the host's WDR side (WdrSide).
 */
package stubs.platform;

import com.belnonex.webprinter.wdr.api.v1_0_0.WdrSessionStore;

public class WdrSessions implements WdrSessionStore {

	@Override
	public WdrClientInfo getBySn(String sn) {
		WdrSide wdr = Services.get(WdrSide.class, null);
		return wdr == null ? null : wdr.session(sn);
	}
}
