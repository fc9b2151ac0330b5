/*
 * Command named REMOTE_UNBIND_CLIENT_AND_PUSER carrying only a PlatformUser; unlike the bind
 * command, it has no reqId.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RemoteUnbindClientWithUserCommand extends AbstractCommand {
	public final static String COMMAND = "REMOTE_UNBIND_CLIENT_AND_PUSER";
	private static final long serialVersionUID = -8235175644257404535L;

	private PlatformUser platformUser;

	/**
	 * Sets the command name; platformUser stays null until setPlatformUser is called, and the
	 * setter keeps the reference it is given.
	 */
	public RemoteUnbindClientWithUserCommand() {
		super(COMMAND);
	}

	/**
	 * @return the platformUser
	 */
	public PlatformUser getPlatformUser() {
		return platformUser;
	}

	/**
	 * @param platformUser
	 *            the platformUser to set
	 */
	public void setPlatformUser(PlatformUser platformUser) {
		this.platformUser = platformUser;
	}
}
