/*
 * Asks for the status of a batch print identified by uuid; the constructor fixes the command name
 * to COMMAND through the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cac;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class CacQueryBatchPrintStatusCommand extends AbstractCommand {
	private static final long serialVersionUID = -7059451699116414925L;
	public static final String COMMAND = "CAC_QUERY_BATCH_PRINT_STATUS";
	
	private String uuid;

	public CacQueryBatchPrintStatusCommand() {
		super(COMMAND);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
