package com.belnonex.webprinter.wdr.model.v1_0_0.ng.model;

import java.io.Serializable;

/**
 * The ways a notify group's messages are sent: to the users on their login platform, by e-mail.
 */
public class NotifyWay implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean platform;
	private boolean email;

	public boolean isPlatform() {
		return platform;
	}

	public void setPlatform(boolean platform) {
		this.platform = platform;
	}

	public boolean isEmail() {
		return email;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}
}
