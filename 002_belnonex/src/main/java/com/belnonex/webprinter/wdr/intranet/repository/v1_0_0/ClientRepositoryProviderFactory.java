/*
 * Maps a requested use to a repository id: "ENDPOINT" goes to the endpoint provider's id, "CLOUD"
 * is resolved by asking the cloud service over WDR and caching the answer, and any other value is
 * returned unchanged. The cloud query sends the client serial and OS details, then blocks the
 * caller until a callback counts down a latch or 30 seconds pass.
 */
package com.belnonex.webprinter.wdr.intranet.repository.v1_0_0;

import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.repository.api.v1_0_0.AbstractRepositoryProviderFactory;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.InqueryOnlineRepositoryIDCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientRepositoryProviderFactory extends AbstractRepositoryProviderFactory{
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Static, so one cached cloud id is shared by every instance until its TTL of 10*60*1000 =
	 * 600000 elapses.
	 */
	private static SimpleCache<String, Object> cache = new SimpleCache<String,Object>().setCacheTTL(10*60*1000L);
	private static final String CLOUD_STORAGE_CACHE_KEY = "cloud_storage_cache_key";
	@Override
	public String selectRepository(final String foruse){
		if("ENDPOINT".equals(foruse)){
			return Client2EndpointRepositoryProvider.REPO_ID;
		}else if("CLOUD".equals(foruse)){
			String repoId = (String) cache.get(CLOUD_STORAGE_CACHE_KEY);
			// An empty or expired entry triggers a new remote query; a null or empty answer, from
			// a timeout or a missing "repoId", becomes an exception and is never cached.
			if(StringUtils.isEmpty(repoId)){
				repoId = _getRepoId();
				if(!StringUtils.isNotEmpty(repoId)){
					throw new RuntimeException("inquery cloud storage id failure!");
				}
				cache.put(CLOUD_STORAGE_CACHE_KEY, repoId);
			}
			return repoId;
		}
		return foruse;
	}

	private String _getRepoId(){
		final CountDownLatch latch = new CountDownLatch(1);
		InqueryOnlineRepositoryIDCommand command = new InqueryOnlineRepositoryIDCommand();
		command.setClientSn(WebprinterIdentity.get().getSn());
		command.setOsName(OSUtil.getStandardOsName());
		command.setOsVendor(OSUtil.getStandardOsVendor());
		command.setOsArch(OSUtil.getStandardOsArch());
		WdrMessage<InqueryOnlineRepositoryIDCommand> request = WdrMessage.newRequest();
		request.setBody(command);
		// Filled only by onError; a non-empty buffer after the wait means the query failed, and it
		// is rethrown as a RuntimeException.
		final StringBuilder errorMsg = new StringBuilder();
		final AtomicReference<String> repoId = new AtomicReference<String>();
		wdrClientService.sendToClient("Anyprinter_Cloud", request, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				// The reply's data map must carry the id under "repoId"; if it is absent, null is
				// stored and the caller reports failure.
				Map<String,Object> data = response.getBody().getData();
				String tmp= (String) data.get("repoId");
				repoId.set(tmp);
				latch.countDown();
			}

			@Override
			public void onError(Throwable reason) {
				logger.warn("", reason);
				errorMsg.append(reason);
				latch.countDown();
			}
		});
		// wait at most 30 seconds for the cloud service to answer
		try {
			// The boolean result is ignored: on timeout repoId is still null, which
			// selectRepository turns into an exception. An interrupt is only logged and the method
			// goes on.
			latch.await(30000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			logger.warn("",e);
		}
		if(errorMsg.length()>0){
			throw new RuntimeException(errorMsg.toString());
		}
		return repoId.get();
	}
}
