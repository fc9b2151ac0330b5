/*
 * Command message that names itself with the fixed REQUEST_OAUTH2_TICKET string and carries one
 * platform user, which is set after construction through its setter.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.platform;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestOauth2TicketCommand extends AbstractCommand {
	private static final long serialVersionUID = 4632203799751016856L;
	public static final String COMMAND = "REQUEST_OAUTH2_TICKET";

	public RequestOauth2TicketCommand() {
		super(COMMAND);
	}
	
	/**
	 * Stays null until setPlatformUser is called, since the no-argument constructor does not set
	 * it.
	 */
	private PlatformUser platformUser;

	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}
}
