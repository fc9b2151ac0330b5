/*
 * Field-less command whose only content is the THIRD_FEISHU_SUITEINFO tag its constructor passes
 * to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feishu;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ThirdFeishuSuiteInfoCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -3003539974377986949L;
	public static final String	COMMAND				= "THIRD_FEISHU_SUITEINFO";
	
	public ThirdFeishuSuiteInfoCommand() {
		super(COMMAND);
	}

}
