package com.belnonex.webprinter.ui.tabs;

import java.util.Arrays;
import java.util.List;

/**
 * Logs in with the user name and password of the directory (LDAP) that the endpoint checks; the
 * form and its request are the local login's, and the endpoint answers with a user of the platform
 * LDAP.
 */
public class LdapLoginTab extends LocalLoginTab {

	@Override
	public String getTitle() {
		return "LDAP账号";
	}

	@Override
	public List<String> getSupportedPlatformCodes() {
		return Arrays.asList(new String[] {
			"LDAP"
		});
	}

}
