/*
 * Authenticates login codes as tickets by looking them up in a static cache of platform users. set
 * and remove manage the cache entries on the PlatformLoginService side. validate looks up the code
 * and, when it finds a user, wraps that single PlatformUser in a MultiPlatformUser. The wrapper's
 * user id comes from getEnName and its user name from getName.
 */
package com.belnonex.webprinter.desktop.prelude.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.webprinter.framework.mvc.api.Principal;
import com.belnonex.webprinter.auth.api.v1_0_0.AuthenticationProvider;
import com.belnonex.webprinter.auth.api.v1_0_0.DefaultPrincipal;
import com.belnonex.webprinter.auth.api.v1_0_0.IPlatformUser;
import com.belnonex.webprinter.auth.api.v1_0_0.MultiPlatformUser;
import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.desktop.api.v1_0_0.PlatformLoginService;
import com.belnonex.webprinter.desktop.prelude.v1_0_0.util.XTimiCache;

import java.util.ArrayList;
import java.util.List;

@OsgiService(id = "PlatformLoginImpl")
public class PlatformLoginImpl implements PlatformLoginService, AuthenticationProvider{

	/**
	 * Static, so every instance shares one cache; entries use a TTL setting of 30 000 ms.
	 */
	private static final XTimiCache<String, PlatformUser> userCache = new XTimiCache<String, PlatformUser>().setCacheTTL(30 * 1000);

	@Override
	public Principal validate(String ticket) {
		PlatformUser user = userCache.get(ticket);
		// An unknown code yields null and no principal.
		if (null == user) {
			return null;
		}
		DefaultPrincipal p = new DefaultPrincipal();
		MultiPlatformUser multiPlatformUser = new MultiPlatformUser();
		multiPlatformUser.setUserId(user.getEnName());
		multiPlatformUser.setUserName(user.getName());
		List<IPlatformUser> list = new ArrayList<IPlatformUser>();
		list.add(user);
		multiPlatformUser.setPlatformUsers(list);
		p.setUser(multiPlatformUser);
		p.setUserId(user.getEnName());
		return p;
	}

	@Override
	public void set(String code, PlatformUser user) {
		userCache.put(code, user);
	}

	@Override
	public void remove(String code) {
		userCache.remove(code);
	}

}
