/*
 * A command named SCAN_VIP_LOGIN that carries a PlatformUser and a login id; both start null and
 * are filled in through their setters.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.vip;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class ScanVipLoginCommand extends AbstractCommand {
	
	private static final long serialVersionUID = 838762123969103280L;

	public static final String COMMAND = "SCAN_VIP_LOGIN";
	
	
	private PlatformUser platformUser;
	
	/**
	 * This is held as a plain string, and nothing in this class checks its format or ties it to
	 * platformUser.
	 */
	private String loginId;

	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * The constructor passes only the command name, so callers must set the user and login id
	 * afterwards.
	 */
	public ScanVipLoginCommand() {
		super(COMMAND);
	}

}
