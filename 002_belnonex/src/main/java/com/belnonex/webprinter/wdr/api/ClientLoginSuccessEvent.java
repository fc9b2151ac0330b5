package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrEndpoint;

import java.util.List;

/**
 * Dispatched when this client has logged in to an endpoint, with the users it logged in with.
 */
public class ClientLoginSuccessEvent implements Event {

	private WdrEndpoint endpoint;
	private List<PlatformUser> users;

	public WdrEndpoint getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(WdrEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	public List<PlatformUser> getUsers() {
		return users;
	}

	public void setUsers(List<PlatformUser> users) {
		this.users = users;
	}
}
