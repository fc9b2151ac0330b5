/*
 * Command named REMOTE_BIND_CLIENT_AND_PUSER carrying a reqId string and a PlatformUser, both set
 * through setters after construction.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RemoteBindClientWithUserCommand extends AbstractCommand {
	/**
	 * The string wording (AND_PUSER) differs from the class name, so match on COMMAND itself, not
	 * on a name derived from the class.
	 */
	public static final String COMMAND = "REMOTE_BIND_CLIENT_AND_PUSER";
	private static final long serialVersionUID = -8235175644257404535L;

	/**
	 * Stored as given, with no null or format check; both fields start null.
	 */
	private String reqId;
	private PlatformUser platformUser;

	public RemoteBindClientWithUserCommand() {
		super(COMMAND);
	}

	/**
	 * @return the reqId
	 */
	public String getReqId() {
		return reqId;
	}

	/**
	 * @param reqId
	 *            the reqId to set
	 */
	public void setReqId(String reqId) {
		this.reqId = reqId;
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
