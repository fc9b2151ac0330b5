/*
 * Serves a remote file-system repository on the machine the WDR client is connected to, building
 * its address from the host of the client's current endpoint.
 */
package com.belnonex.webprinter.wdr.intranet.repository.v1_0_0;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProvider;
import com.belnonex.webprinter.repository.fileservice.v1_0_0.RemoteFileSystemRepository;
import com.belnonex.webprinter.wdr.api.WdrClientService;

import java.util.Arrays;
import java.util.List;

public class Client2EndpointRepositoryProvider implements IRepositoryProvider {

	public static String REPO_ID = "ENDPOINT_remote";
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	@Override
	public IRepository getRepository(String repositoryId) {
		// Both "ENDPOINT_remote" and plain "ENDPOINT" resolve to the same repository; any other id
		// yields null.
		if(!REPO_ID.equals(repositoryId) && !"ENDPOINT".equals(repositoryId)){
			return null;
		}
		return getEndpointRepo();
	}

	/**
	 * Builds a new repository on every call instead of caching one, so a changed endpoint host is
	 * picked up on the next lookup; the id is set to REPO_ID even when "ENDPOINT" was requested.
	 */
	private synchronized IRepository getEndpointRepo() {
		String ip= this.wdrClientService.getWdrClient().getEndpoint().getUri().getHost();
		RemoteFileSystemRepository repo = new RemoteFileSystemRepository();
		repo.setId(REPO_ID);
		String baseurl = new StringBuilder().append("http://").append(ip).append(":39899/strato.file.remote/").append("ENDPOINT").toString();
		repo.setBaseUrl(baseurl);
		return repo;
	}

	@Override
	public List<String> getRepositoryIds() {
		return Arrays.asList(REPO_ID,"ENDPOINT");
	}

	@Override
	public int getOrder() {
		return 99;
	}

}
