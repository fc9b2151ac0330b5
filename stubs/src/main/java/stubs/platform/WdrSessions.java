/*
 * Part of the stand-in for the platform host (the host is not part of this product): its store of
 * the WDR sessions of the connected clients, registered as WdrMemorySessionStore. The host
 * stand-in serves no WDR connections of its own, so no client has a session here: every client
 * reads as offline.
 */
package stubs.platform;

import com.belnonex.webprinter.wdr.api.v1_0_0.WdrSessionStore;

public class WdrSessions implements WdrSessionStore {

	@Override
	public WdrClientInfo getBySn(String sn) {
		return null;
	}
}
