/*
 * Keeps files on local disk under a configurable root directory. The root goes through
 * GlobalEnvironment's resolveString on every read rather than being cached. getFullPath joins it
 * with a relative path and rejects any path that normalizes outside the root; every operation
 * except getViewUrl goes through that check. save and copy create missing parent directories first
 * and overwrite existing targets.
 */
package com.belnonex.file.api.v1_0_0.impl;

import com.belnonex.file.api.v1_0_0.FileService;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class LocalFileService implements FileService {
	
	private String rootDir;
	
	public String getRootDir() {
		return GlobalEnvironment.getInstance().resolveString(rootDir);
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	@Override
	public void save(InputStream input, String targetPath) throws Exception {
		String fullPath = getFullPath(targetPath);
		makedirsForFile(fullPath);
		Files.copy(input, Paths.get(fullPath), StandardCopyOption.REPLACE_EXISTING);
	}
	
	private void makedirsForFile(String target){
		File file = new File(target);
		File dir = file.getParentFile();
		if(!dir.exists())
			dir.mkdirs();
	}

	@Override
	public void copy(String src, String target) throws Exception {
		makedirsForFile(getFullPath(target));
		String srcPath=getFullPath(src);
		String dstPath=getFullPath(target);
		Files.copy(Paths.get(srcPath), Paths.get(dstPath), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void delete(String path) {
		if(path==null) return;
		File f=new File(getFullPath(path));
		// Only regular files are removed; directories and missing paths are silently ignored.
		if(f.isFile()&&f.exists())
			f.delete();
	}

	@Override
	public void load(String src, OutputStream output) throws Exception {
		try (InputStream is = new FileInputStream(getFullPath(src))) {
			int dataRead = 0;
			byte[] buffer = new byte[1024];
			while ((dataRead = is.read(buffer)) != -1) {
				output.write(buffer, 0, dataRead);
			}
		}
	}

	/**
	 * Path.startsWith compares whole name elements, so with root /data the path ../etc/x
	 * normalizes to /etc/x and is rejected, and /data2 is not taken as inside /data. The returned
	 * string is the joined path, not the normalized one.
	 */
	public String getFullPath(String path) {
		String root = getRootDir();
		String fullPath = root + File.separator + path;
		Path base = Paths.get(root + File.separator).toAbsolutePath().normalize();
		Path target = Paths.get(fullPath).toAbsolutePath().normalize();
		if (!target.startsWith(base)) {
			throw new IllegalArgumentException("Path outside root directory: " + path);
		}
		return fullPath;
	}

	@Override
	public boolean exists(String path) throws Exception {
		File f = new File(getFullPath(path));
		return f.isFile() && f.exists();
	}

	@Override
	public String getViewUrl(String path) {
		// This string is built directly, without getFullPath's root check.
		return getRootDir()+"/"+path;
	}

}
