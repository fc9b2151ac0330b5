/*
 * WDR message handler: supportedCommands names its commands, and supports filters each event.
 */
package com.belnonex.webprinter.wdr.api;

import java.util.List;

public interface IWdrEventListener {

	void onWdrEvent(WdrMessageEvent event);

	boolean supports(WdrMessageEvent event, String command);

	List<String> supportedCommands();
	
}
