package com.belnonex.webprinter.wdr.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Command tagged ONLINE_BIND_CLIENT_WITH_USER that pairs a client sn with a PlatformUser. Both
 * fields start as null until their setters run.
 */
public class OnlineBindClientWithUserCommand extends AbstractCommand {
	public static final String COMMAND = "ONLINE_BIND_CLIENT_WITH_USER";
	private static final long serialVersionUID = -3619917901260237295L;
	private String sn;
	private PlatformUser platformUser;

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

	/**
	 * @return the sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * @param sn
	 *            the sn to set
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	public OnlineBindClientWithUserCommand() {
		super(COMMAND);
	}

}
