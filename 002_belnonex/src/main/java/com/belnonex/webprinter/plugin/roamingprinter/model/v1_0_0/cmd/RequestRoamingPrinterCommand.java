/*
 * A command with no fields of its own, marked only by the fixed REQUEST_ROAMING_PRINTER code it
 * passes to AbstractCommand.
 */
package com.belnonex.webprinter.plugin.roamingprinter.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestRoamingPrinterCommand extends AbstractCommand{
	private static final long serialVersionUID = 6425634390890136481L;

	public static final String COMMAND = "REQUEST_ROAMING_PRINTER";
	
	public RequestRoamingPrinterCommand(){
		super(COMMAND);
	}
}
