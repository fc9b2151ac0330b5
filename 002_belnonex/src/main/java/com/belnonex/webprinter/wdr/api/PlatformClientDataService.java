/*
 * Store of PlatformUser records: insert, list, get by id or by username and password, save, delete
 * by id returning an int, and online bind and unbind.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;

import java.util.List;

public interface PlatformClientDataService {
	
	public void insert(PlatformUser user);
	public List<PlatformUser> list();
	public PlatformUser get(String id);
	public PlatformUser getUser(String username, String password);
	public void save(PlatformUser user);
	public int delete(String id);
	public void onlineBind(PlatformUser user);
	public void onlineUnbind(PlatformUser user);
}
