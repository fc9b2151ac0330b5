/*
 * Gives repositories by id and lists the ids it serves, sorted by Ordered.
 */
package com.belnonex.webprinter.repository.api.v1_0_0;

import com.belnonex.webprinter.utils.Ordered;

import java.util.List;

public interface IRepositoryProvider extends Ordered {
	public IRepository getRepository(String repoId);
	public List<String> getRepositoryIds();
}
