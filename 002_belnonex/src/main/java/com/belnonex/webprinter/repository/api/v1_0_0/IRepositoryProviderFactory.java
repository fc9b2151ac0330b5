package com.belnonex.webprinter.repository.api.v1_0_0;

/**
 * Picks a repository for a uuid and resolves repository instances.
 */
public interface IRepositoryProviderFactory {
	public String selectRepository(String uuid);
	public IRepository getRepository(String uuid);
}
