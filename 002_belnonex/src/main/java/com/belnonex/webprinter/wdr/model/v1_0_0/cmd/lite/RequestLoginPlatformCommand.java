/*
 * Command payload tagged REQ_SUPPORTED_LOGIN_PLATFORM that carries a lite flag and a version
 * string, each set independently after the constructor applies the tag.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.lite;

import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestLoginPlatformCommand extends AbstractCommand {

	private static final long	serialVersionUID	= 3348973425140844760L;
	public static final String	COMMAND				= "REQ_SUPPORTED_LOGIN_PLATFORM";
	/**
	 * Primitive, so it reads false when never set, whereas version reads null.
	 */
	private boolean lite ;
	private String version ;
	public boolean isLite() {
		return lite;
	}
	public void setLite(boolean lite) {
		this.lite = lite;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public RequestLoginPlatformCommand() {
		super(COMMAND);
	}

}
