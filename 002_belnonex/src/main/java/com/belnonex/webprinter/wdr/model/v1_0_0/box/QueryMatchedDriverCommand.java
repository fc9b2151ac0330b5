/*
 * Command body named QUERY_MATCHED_DRIVER that carries one BoxUsbInfo, null until setUsbInfo is
 * called; unlike the exact-driver query, it has no flags choosing a matching way.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.box.model.BoxUsbInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class QueryMatchedDriverCommand extends AbstractCommand {

	private static final long serialVersionUID = 8286592149367164194L;

	public static final String COMMAND = "QUERY_MATCHED_DRIVER";

	private BoxUsbInfo usbInfo;

	public BoxUsbInfo getUsbInfo() {
		return usbInfo;
	}

	public void setUsbInfo(BoxUsbInfo usbInfo) {
		this.usbInfo = usbInfo;
	}

	public QueryMatchedDriverCommand() {
		super(COMMAND);
	}


}
