/*
 * A command named QUERY_VIP_STATUS whose only payload is a PlatformUser, set after construction
 * through the setter.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.vip;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class QueryVipStatusCommand extends AbstractCommand {

	private static final long serialVersionUID = -2124816757873037791L;

	public static final String COMMAND = "QUERY_VIP_STATUS";
	
	/**
	 * This is null until setPlatformUser is called, and the value is stored and returned as given,
	 * with no copy or check.
	 */
	private PlatformUser platformUser;

	public QueryVipStatusCommand() {
		super(COMMAND);
	}


	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}

}
