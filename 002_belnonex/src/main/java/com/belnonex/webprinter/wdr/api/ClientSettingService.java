/*
 * Store of ClientToEndpoint settings keyed by id: lookup, save, listing all, and deletion.
 */
package com.belnonex.webprinter.wdr.api;

import com.belnonex.webprinter.wdr.model.v1_0_0.ClientToEndpoint;

import java.util.List;

public interface ClientSettingService {

	public ClientToEndpoint getEndpoint(String id);
	
	public void saveEndpoint(ClientToEndpoint endpoint);
	
	public List<ClientToEndpoint> retrieveAll();

	public void deleteEndpoint(String id);
	
}
