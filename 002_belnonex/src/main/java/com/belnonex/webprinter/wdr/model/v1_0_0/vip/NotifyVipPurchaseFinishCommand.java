/*
 * A command that carries no data of its own; its constructor passes the fixed COMMAND name to the
 * AbstractCommand constructor.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.vip;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class NotifyVipPurchaseFinishCommand extends AbstractCommand {
	
	private static final long serialVersionUID = 5300617181568332139L;

	public static final String COMMAND = "NOTIFY_VIP_PURCHASE_FINISH";
	
	public NotifyVipPurchaseFinishCommand() {
		super(COMMAND);
	}

}
