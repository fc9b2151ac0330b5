/*
 * Declares setting a platform user for an auth-check URL, and removing the entry by that URL
 * alone.
 */
package com.belnonex.webprinter.desktop.api.v1_0_0;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;

public interface PlatformLoginService {

	public void set(String authCheckUrl, PlatformUser platformUser);
	public void remove(String authCheckUrl);
}
