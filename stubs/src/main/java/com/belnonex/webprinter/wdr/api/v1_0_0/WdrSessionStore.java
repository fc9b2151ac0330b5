/*
 * Stand-in for the platform host's store of the WDR sessions of the connected clients (the host is
 * not part of this product).
 */
package com.belnonex.webprinter.wdr.api.v1_0_0;

public interface WdrSessionStore {

	/**
	 * A connected client's session.
	 */
	interface WdrClientInfo {
	}

	/**
	 * The session of the client with the serial number; null when it is not connected.
	 */
	WdrClientInfo getBySn(String sn);
}
