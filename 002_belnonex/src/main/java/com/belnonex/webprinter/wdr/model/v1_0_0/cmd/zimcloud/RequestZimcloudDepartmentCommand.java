/*
 * Command named REQ_ZIMCLOUD_DEPT that carries a single PlatformUser, set after construction.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd.zimcloud;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

public class RequestZimcloudDepartmentCommand extends AbstractCommand {
	private static final long serialVersionUID = 8631352927736202093L;
	public static final String COMMAND = "REQ_ZIMCLOUD_DEPT";
	/**
	 * The setter stores the reference it is given without copying it, so later changes to that
	 * PlatformUser object show through getPlatformUser; it is null until set.
	 */
	private PlatformUser platformUser;

	public RequestZimcloudDepartmentCommand() {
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
