/*
 * Command carrying one corpId string, named THIRD_WEIXIN_ACCESS_TOKEN.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.thirdwx;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ThirdWeixinAccessTokenCommand extends AbstractCommand {
	private static final long serialVersionUID = 4820102267260194700L;
	public static final String COMMAND = "THIRD_WEIXIN_ACCESS_TOKEN";
	private String corpId;

	/**
	 * @return the corpId
	 */
	public String getCorpId() {
		return corpId;
	}

	/**
	 * @param corpId
	 *            the corpId to set
	 */
	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	/**
	 * Passes COMMAND to the AbstractCommand constructor, so every instance has the same name;
	 * corpId stays null until setCorpId is called.
	 */
	public ThirdWeixinAccessTokenCommand() {
		super(COMMAND);
	}
}
