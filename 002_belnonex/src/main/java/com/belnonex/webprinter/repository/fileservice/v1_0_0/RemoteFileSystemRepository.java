/*
 * Repository that forwards save, load, delete, exists and copy to a RemoteFileService owned by
 * each instance, and also builds view URLs for files. The base and view URLs go straight from the
 * setters into that service, so they should be set before any file call.
 */
package com.belnonex.webprinter.repository.fileservice.v1_0_0;

import com.belnonex.file.api.v1_0_0.impl.RemoteFileService;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.repository.api.v1_0_0.IFileViewURL;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.utils.EnvUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class RemoteFileSystemRepository implements IRepository, IFileViewURL {

	private RemoteFileService fileService=new RemoteFileService();
	
	private String id;
	
	public void setId(String id) {
		this.id=id;
	}
	
	@Override
	public String getId() {
		return this.id;
	}
	
	public void setBaseUrl(String baseUrl) {
		fileService.setBaseUrl(baseUrl);
	}
	
	public void setViewUrl(String baseUrl) {
		fileService.setViewUrl(baseUrl);
	}
	
	@Override
	public void save(InputStream input, String path) throws Exception {
		fileService.save(input, path);
	}

	@Override
	public void load(String path, OutputStream out) throws Exception {
		fileService.load(path, out);
	}

	@Override
	public void delete(String path) {
		fileService.delete(path);
	}

	@Override
	public boolean exists(String path) throws Exception {
		return fileService.exists(path);
	}
	
	@Override
	public String getFileViewURL(String path) {
		if(EnvUtils.isOnline()) {
			String baseurl=GlobalEnvironment.getInstance().get("strato.baseurl");
			// String.valueOf turns a missing base URL into the text "null" instead of throwing.
			String url=new StringBuilder(String.valueOf(baseurl)).append("/repoview/").append(path).toString();
			
			return url;
		}else {
			return fileService.getViewUrl(path);
		}
	}
	
	@Override
	public void copy(String source, String target) throws Exception {
        fileService.copy(source, target);
	}



}
