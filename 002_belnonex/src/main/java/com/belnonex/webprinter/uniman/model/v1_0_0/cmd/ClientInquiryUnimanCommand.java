/*
 * A command named CLIENT_INQUIRY_UNIMAN that carries a list of platform users, null until set.
 */
package com.belnonex.webprinter.uniman.model.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.AbstractCommand;

import java.util.List;

/**
 * Asks the endpoint for the uniman servers of the bound users.
 */
public class ClientInquiryUnimanCommand extends AbstractCommand {

	private static final long serialVersionUID = 1029718474220916780L;

	public static final String COMMAND = "CLIENT_INQUIRY_UNIMAN";

	/**
	 * The setter stores the caller's list itself, so later changes to that list show in the
	 * command.
	 */
	private List<PlatformUser> users;

	public ClientInquiryUnimanCommand() {
		super(COMMAND);
	}

	public List<PlatformUser> getUsers() {
		return users;
	}

	public void setUsers(List<PlatformUser> users) {
		this.users = users;
	}
}
