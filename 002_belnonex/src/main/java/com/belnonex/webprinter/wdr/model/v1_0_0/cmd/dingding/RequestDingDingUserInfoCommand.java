/*
 * Command payload tagged PLATFORM_REQUEST_DINGSING_USERINFO by its constructor; its only data is
 * the code string, which stays null until setCode is called.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.dingding;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 请求 钉钉 用户信息
 */
public class RequestDingDingUserInfoCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -5223827162108968138L;
	public static final String	COMMAND				= "PLATFORM_REQUEST_DINGSING_USERINFO";
	
	private String code ;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	
	
	public RequestDingDingUserInfoCommand() {
		super(COMMAND);
	}

}
