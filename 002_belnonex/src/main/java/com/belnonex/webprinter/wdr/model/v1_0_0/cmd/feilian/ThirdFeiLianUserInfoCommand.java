/*
 * Command payload tagged THIRD_FEILIAN_USERINFO that carries one code string; the constructor only
 * sets the tag, so code is null until setCode runs.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.feilian;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * 第三方登录 用户信息
 */
public class ThirdFeiLianUserInfoCommand extends AbstractCommand {

	private static final long	serialVersionUID	= -8269082788118255647L;
	public static final String	COMMAND				= "THIRD_FEILIAN_USERINFO";
	
	private String code ;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public ThirdFeiLianUserInfoCommand() {
		super(COMMAND);
	}

}
