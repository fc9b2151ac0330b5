/*
 * Command payload tagged THIRD_FEILIAN_LOGIN whose only field, returnUrl, is supplied through its
 * setter after construction.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feilian;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 第三方登录
 */
public class ThirdFeiLianLoginCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -8269082788118255647L;
	public static final String	COMMAND				= "THIRD_FEILIAN_LOGIN";
	
	/**
	 * Stored exactly as given, with no URL parsing or format check in this class.
	 */
	private String returnUrl ;

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	
	public ThirdFeiLianLoginCommand() {
		super(COMMAND);
	}

}
