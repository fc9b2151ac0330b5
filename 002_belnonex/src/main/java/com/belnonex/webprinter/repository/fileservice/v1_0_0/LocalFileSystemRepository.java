/*
 * Repository backed by a local directory: save, load, delete and exists are handed straight to one
 * LocalFileService owned by each instance, so the root directory should be set through setRootDir
 * before any file call.
 */
package com.belnonex.webprinter.repository.fileservice.v1_0_0;

import com.belnonex.file.api.v1_0_0.impl.LocalFileService;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFileSystemRepository implements IRepository {

	private LocalFileService localFileService=new LocalFileService();
	
	private String id;
	
	public String getRootDir() {
		return localFileService.getRootDir();
	}

	public void setRootDir(String rootDir){
		// The root and any missing parent directories are created before the service is given the
		// path; an existing directory is left as it is.
		File file = new File(rootDir);
		if(!file.exists()) {
			file.mkdirs();
		}
		localFileService.setRootDir(rootDir);
	}
	
	public void setId(String id) {
		this.id=id;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void save(InputStream input, String path) throws Exception {
		localFileService.save(input, path);
	}

	@Override
	public void load(String path, OutputStream out) throws Exception {
		localFileService.load(path, out);
	}

	@Override
	public void delete(String path) {
		localFileService.delete(path);
	}

	@Override
	public boolean exists(String path) throws Exception {
		return localFileService.exists(path);
	}

    @Override
    public void copy(String source, String target) throws Exception {

    }


}
