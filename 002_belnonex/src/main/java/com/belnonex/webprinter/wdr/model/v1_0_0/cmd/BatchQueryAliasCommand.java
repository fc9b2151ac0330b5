/*
 * Carries one client serial number for a batch alias query; the constructor fixes the command
 * name.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class BatchQueryAliasCommand extends AbstractCommand {
	private static final long serialVersionUID = -769517292706207502L;
	public static final String COMMAND = "BATCH_QUERY_ALIAS";
	
	private String clientSn;

	public BatchQueryAliasCommand() {
		super(COMMAND);
	}

	public String getClientSn() {
		return clientSn;
	}

	public void setClientSn(String clientSn) {
		this.clientSn = clientSn;
	}

}
