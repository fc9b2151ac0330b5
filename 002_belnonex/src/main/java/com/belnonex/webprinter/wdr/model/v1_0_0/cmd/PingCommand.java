/*
 * Payload-free command whose only content is the WDR_PING name given to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class PingCommand extends AbstractCommand {

	private static final long serialVersionUID = 188935875002891859L;

	public static final String COMMAND = "WDR_PING";

	public PingCommand() {
		super(COMMAND);
	}
}
