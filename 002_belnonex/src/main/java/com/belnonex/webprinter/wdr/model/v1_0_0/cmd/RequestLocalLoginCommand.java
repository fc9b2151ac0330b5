package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.DesensitiveAction;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.SensitiveField;

/**
 * Logs a user in with a user name and password of the endpoint's own accounts; the reply carries
 * the user under "userInfo".
 */
public class RequestLocalLoginCommand extends AbstractCommand {

	private static final long serialVersionUID = 745928541199009242L;

	public static final String COMMAND = "REQUEST_LOCAL_LOGIN";

	private String username;
	@SensitiveField(DesensitiveAction.REMOVE)
	private String password;

	public RequestLocalLoginCommand() {
		super(COMMAND);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
