package com.belnonex.webprinter.wdr.model.v1_0_0.remote;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

/**
 * Command tagged ONLINE_UNBIND_CLIENT_WITH_USER, with the same sn and PlatformUser pair as the
 * bind command. Both start as null until set.
 */
public class OnlineUnbindClientWithUserCommand extends AbstractCommand {
	private static final long serialVersionUID = 8571716445164322722L;
	public final static String COMMAND = "ONLINE_UNBIND_CLIENT_WITH_USER";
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

	public OnlineUnbindClientWithUserCommand() {
		super(COMMAND);
	}
}
