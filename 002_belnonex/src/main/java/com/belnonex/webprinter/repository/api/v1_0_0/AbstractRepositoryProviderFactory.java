/*
 * getRepository collects every IRepositoryProvider bean and sorts them in ascending Ordered order.
 * It returns the first provider's repository whose ids contain the requested id, or null if none
 * does. selectRepository is left to subclasses.
 */
package com.belnonex.webprinter.repository.api.v1_0_0;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.utils.Ordered;

import java.util.Collections;
import java.util.List;

public abstract class AbstractRepositoryProviderFactory implements
		IRepositoryProviderFactory {
	@Override
	public IRepository getRepository(String repositoryId) {
		List<IRepositoryProvider> providers = BeanContext.getInstances(IRepositoryProvider.class);
		// Collections.sort is stable, so providers with the same order stay in the order
		// BeanContext returned them.
		Collections.sort(providers, Ordered.ASCEND);
		for(IRepositoryProvider provider : providers){
			List<String> ids = provider.getRepositoryIds();
			if(ids.contains(repositoryId)){
				return provider.getRepository(repositoryId);
			}
		}
		return null;
	}
}
