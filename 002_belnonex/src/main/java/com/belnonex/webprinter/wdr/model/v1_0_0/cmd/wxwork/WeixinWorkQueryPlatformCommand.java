/*
 * Command holding one domain string, built with the fixed name WEIXIN_WORK_QUERY_PLATFORM, which
 * is passed to AbstractCommand.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.wxwork;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class WeixinWorkQueryPlatformCommand extends AbstractCommand {
	private static final long serialVersionUID = -8359995151820548410L;
	public static final String COMMAND = "WEIXIN_WORK_QUERY_PLATFORM";
	/**
	 * There is no default or check, so domain stays null until setDomain is called, and any
	 * string, including an empty one, is accepted.
	 */
	private String domain;

	public WeixinWorkQueryPlatformCommand() {
		super(COMMAND);
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain
	 *            the domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

}
