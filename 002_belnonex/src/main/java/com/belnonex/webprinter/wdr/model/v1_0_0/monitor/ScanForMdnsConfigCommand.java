/*
 * Command with no fields; its only content is the name SCAN_FOR_MDNS_MON_CONFIG, which the
 * constructor hands to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.monitor;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ScanForMdnsConfigCommand extends AbstractCommand {

	public final static String COMMAND = "SCAN_FOR_MDNS_MON_CONFIG";

	private static final long serialVersionUID = -5156687553200444791L;

	public ScanForMdnsConfigCommand() {
		super(COMMAND);
	}

}
