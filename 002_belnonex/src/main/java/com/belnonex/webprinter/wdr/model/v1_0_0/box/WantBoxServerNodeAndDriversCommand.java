/*
 * Command body named WANT_BOX_SERV_NODE_AND_DRIVERS that adds no fields; its constructor only
 * passes the fixed command name to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.box;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class WantBoxServerNodeAndDriversCommand extends AbstractCommand {

	public static final String COMMAND = "WANT_BOX_SERV_NODE_AND_DRIVERS";

	private static final long serialVersionUID = -7057050785067895686L;

	public WantBoxServerNodeAndDriversCommand() {
		super(COMMAND);
	}


}
