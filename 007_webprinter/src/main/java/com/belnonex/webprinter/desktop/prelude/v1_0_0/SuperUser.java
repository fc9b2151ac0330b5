/*
 * A MultiPlatformUser whose user id and user name are both the fixed SUPER_USER_ID value.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0;

import com.belnonex.webprinter.auth.api.v1_0_0.MultiPlatformUser;

public class SuperUser extends MultiPlatformUser {

	public static final String SUPER_USER_ID = "SuperUser"; //$NON-NLS-1$

	public SuperUser() {
		setUserId(SUPER_USER_ID);
		setUserName(SUPER_USER_ID);
	}
}
