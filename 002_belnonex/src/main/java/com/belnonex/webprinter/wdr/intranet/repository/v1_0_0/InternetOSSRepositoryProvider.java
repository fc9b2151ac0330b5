/*
 * Supplies two cloud-configured repositories, "OSS" and "ZIM_STORAGE", each built from settings
 * fetched from the cloud service over WDR and then kept in a map keyed by id. A lookup first
 * checks the map; otherwise it sends the matching command, blocks on an AsyncLock until the
 * success or error callback unlocks it, and reads the result the callback put into a one-element
 * list. A failed OSS fetch yields null, while a failed ZIM fetch throws.
 */
package com.belnonex.webprinter.wdr.intranet.repository.v1_0_0;

import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProvider;
import com.belnonex.webprinter.repository.fileservice.v1_0_0.RemoteFileSystemRepository;
import com.belnonex.webprinter.repository.oss.v1_0_0.OssRepository;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.QueryConfigCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ZimFileServiceCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class InternetOSSRepositoryProvider implements IRepositoryProvider {

	private WdrClientService wdrClientService =  BeanContext.newInstance(WdrClientService.class);
	/**
	 * Holds only repositories that were created successfully; ids without a repository are never
	 * stored.
	 */
	private Map<String,IRepository> repos = new ConcurrentHashMap<String, IRepository>();
	@Override
	public IRepository getRepository(String repositoryId) {
		IRepository repo = repos.get(repositoryId);
		if(repo==null){
			repo = createRepository(repositoryId);
			// Null is not cached, so a failed OSS fetch or an unknown id runs createRepository
			// again on the next call.
			if(repo!=null){
				repos.put(repositoryId, repo);
			}
		}
		return repo;
	}

	private IRepository createRepository(final String repositoryId) {
		if("OSS".equals(repositoryId)){
			return createOssRepo(repositoryId);
		}else if("ZIM_STORAGE".equals(repositoryId)){
			return createZimFileServiceRepo(repositoryId);
		}
		return null;
	}

	private IRepository createOssRepo(final String id){
		WdrMessage<QueryConfigCommand> request = WdrMessage.newRequest();
		QueryConfigCommand command = new QueryConfigCommand();
		// The config group comes from the "webprinter.webconfig.group" setting and falls back to
		// "default".
		String group = GlobalEnvironment.getInstance().get("webprinter.webconfig.group", "default");
		command.setGroup(group);
		request.setBody(command);
		final AsyncLock lock = AsyncLock.newLock();
		final List<IRepository> list = new ArrayList<IRepository>();
		// The list and flag carry the callback's result back to the blocked thread; the list stays
		// empty if building the repository throws.
		final AtomicBoolean success = new AtomicBoolean();
		wdrClientService.sendToClient("Anyprinter_Cloud", request, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				try {
				// Success is set before the repository is built, so a later exception leaves
				// success true with an empty list; the empty-list check after the wait covers that
				// case.
				success.set(true);
				OssRepository repo = new OssRepository();
				repo.setId(id);
				// The reply's data must contain a "config" map of string settings, from which the
				// access key pair and the active bucket name, endpoint, bucket domain and upload
				// domain are read.
				Map<String, String> config = (Map<String, String>) response.getBody().getData().get("config");
				String accessKey = config.get("aliyun.oss.accessKeyId");
				String accessSecret = config.get("aliyun.oss.accessKeySecret");
				String bucketName = config.get("aliyun.oss.bucketName.active");
				String endpointDomain = config.get("aliyun.oss.endpoint.active");
				String bucketDomain = config.get("aliyun.oss.domain.active");
				String uploadDomain = config.get("aliyun.oss.uploaddomain.active");
				
				repo.setAccessKey(accessKey);
				repo.setAccessSecret(accessSecret);
				repo.setBucketDomain(bucketDomain);
				repo.setBucketName(bucketName);
				repo.setEndpointDomain(endpointDomain);
				repo.setUploadDomain(uploadDomain);
				repo.init();
				list.add(repo);
				} finally {
					lock.unlock();
				}
			}

			@Override
			public void onError(Throwable reason) {
				success.set(false);
				reason.printStackTrace();
				lock.unlock();
			}
		});
		// blocks until one of the callbacks releases the lock
		lock.lock();
		// Either an error callback or an empty list means no usable repository, and this is
		// reported as null.
		if(!success.get() || list.isEmpty()){
			return null;
		}
		return list.get(0);
	}
	
	private IRepository createZimFileServiceRepo(final String id){
		WdrMessage<ZimFileServiceCommand> request = WdrMessage.newRequest();
		ZimFileServiceCommand command = new ZimFileServiceCommand();
		request.setBody(command);
		final AsyncLock lock = AsyncLock.newLock();
		final List<IRepository> list = new ArrayList<IRepository>();
		final AtomicBoolean success = new AtomicBoolean();
		wdrClientService.sendToClient("Anyprinter_Cloud", request, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				success.set(true);
				RemoteFileSystemRepository repo = new RemoteFileSystemRepository();
				Map<String,Object> data = response.getBody().getData();
				// The base URL is used exactly as sent under "baseUrl", with no check for null or
				// emptiness.
				String baseUrl = (String) data.get("baseUrl");
				repo.setId(id);
				repo.setBaseUrl(baseUrl);
				list.add(repo);
				lock.unlock();
			}

			@Override
			public void onError(Throwable reason) {
				success.set(false);
				reason.printStackTrace();
				lock.unlock();
			}
		});
		// blocks until one of the callbacks releases the lock
		lock.lock();
		// Unlike the OSS path, failure here is raised as an exception instead of being returned as
		// null.
		if(!success.get() || list.isEmpty()){
			throw new RuntimeException("The URI of ZIM File Service retrieved failure , please configure it on ZIM Cloud Service!");
		}
		return list.get(0);

	}
	@Override
	public List<String> getRepositoryIds() {
		return Arrays.asList("OSS", "ZIM_STORAGE");
	}

	@Override
	public int getOrder() {
		return 9;
	}

}
