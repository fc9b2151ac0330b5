/*
 * REQUEST_CORP_UNIMAN_SERVER command carrying a list of PlatformUser; the setter keeps the
 * caller's list itself, so later changes to it show through getUsers.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;

import java.util.List;

public class RequestCorpUnimanServerCommand extends AbstractCommand {

	private static final long serialVersionUID = 691869484819073740L;

	public static final String COMMAND = "REQUEST_CORP_UNIMAN_SERVER";

	private List<PlatformUser> users;

	public RequestCorpUnimanServerCommand() {
		super(COMMAND);
	}

	public List<PlatformUser> getUsers() {
		return users;
	}

	public void setUsers(List<PlatformUser> users) {
		this.users = users;
	}
}
