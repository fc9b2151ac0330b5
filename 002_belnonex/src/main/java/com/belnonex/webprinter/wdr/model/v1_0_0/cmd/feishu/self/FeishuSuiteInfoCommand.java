/*
 * Command payload carrying a domain string under the THIRD_FEISHU_SUITEINFO tag, the same tag used
 * by the field-less ThirdFeishuSuiteInfoCommand, so the tag alone does not say whether a domain is
 * present.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feishu.self;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class FeishuSuiteInfoCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -3003539974377986949L;
	public static final String	COMMAND				= "THIRD_FEISHU_SUITEINFO";
	
	private String domain ;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public FeishuSuiteInfoCommand() {
		super(COMMAND);
	}

}
