/*
 * Exposes a single "TEMP" repository backed by the local directory .tmprepo under the
 * application's transient directory, plus static helpers that locate that directory and pull a
 * stored file out of it as a temporary file.
 */
package com.belnonex.webprinter.wdr.intranet.repository.v1_0_0;

import com.belnonex.webprinter.repository.api.v1_0_0.IRepository;
import com.belnonex.webprinter.repository.api.v1_0_0.IRepositoryProvider;
import com.belnonex.webprinter.repository.fileservice.v1_0_0.LocalFileSystemRepository;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.FileUtils;
import com.belnonex.webprinter.utils.TmpFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TemporaryRepositoryProvider implements IRepositoryProvider {

	private LocalFileSystemRepository tempRepository = new LocalFileSystemRepository();
	
	public TemporaryRepositoryProvider() {
		tempRepository.setId("TEMP");
		// The root is fixed when the provider is constructed; getTempDir creates the directory if
		// needed.
		File rdir = getTempDir();
		tempRepository.setRootDir(rdir.getPath());
	}
	
	/**
	 * Resolves path against the temp repository root; an existing file is renamed or copied into a
	 * new TmpFile with the given suffix, otherwise null is returned.
	 */
	public static TmpFile asTmpFile(String path,String suffix){
		File tmpdir = getTempDir();
		File file = new File(tmpdir, path);
		if(file.exists()){
			TmpFile tmpFile = TmpFile.createTmpFile(false, suffix);
			FileUtils.renameOrCopy(file, tmpFile.getFile());
			return tmpFile;
		}
		return null;
	}
	
	public static File getTempDir(){
		File tdir = DirectoryUtils.getInstance().getTransientDir();
		File rdir = new File(tdir,".tmprepo");
		// mkdirs runs on every call and its result is ignored, so a directory that already exists
		// causes no error.
		rdir.mkdirs();
		return rdir;
	}
	
	@Override
	public IRepository getRepository(String repositoryId) {
		if("TEMP".equals(repositoryId)){
			return tempRepository;
		}
		return null;
	}

	@Override
	public List<String> getRepositoryIds() {
		return Arrays.asList("TEMP");
	}

	@Override
	public int getOrder() {
		return 0;
	}
}
