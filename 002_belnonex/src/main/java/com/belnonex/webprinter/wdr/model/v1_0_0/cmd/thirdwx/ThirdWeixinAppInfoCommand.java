/*
 * Command with no fields; its only content is the name THIRD_WEIXIN_APP_INFO, which the
 * constructor hands to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.thirdwx;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ThirdWeixinAppInfoCommand extends AbstractCommand {

	private static final long serialVersionUID = -6648931153369393159L;

	public final static String COMMAND = "THIRD_WEIXIN_APP_INFO";

	public ThirdWeixinAppInfoCommand() {
		super(COMMAND);
	}

}
