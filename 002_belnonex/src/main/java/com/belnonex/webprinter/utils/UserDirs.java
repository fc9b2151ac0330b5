/*
 * Resolves this program's per-user directories and creates each one on first use. Most sit under
 * .webprinterlite in the home directory. The home directory comes from the XDG_CACHE_HOME system
 * property when it is set and non-empty, else from user.home. The browser directories, and on
 * Linux the chm directory, are placed under directories from DirectoryUtils instead.
 */
package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.File;

public class UserDirs {

	private static final UserDirs instance = new UserDirs();

	public static UserDirs getInstance() {
		return instance;
	}

	public File getUserHomeDir() {
		String home = System.getProperty("XDG_CACHE_HOME");
		if (home == null || "".equals(home)) {
			home = System.getProperty("user.home");
		}
		return new File(home);
	}

	public File getWebprinterDir() {

		File homeDir = getUserHomeDir();
		File webprinterDir = new File(homeDir, ".webprinterlite");
		tryMkdir(webprinterDir);
		return webprinterDir;
	}

	public File getTmpDir() {
		File dir = getWebprinterDir();

		File tmp = new File(dir, "tmp");
		tryMkdir(tmp);
		return tmp;
	}

	public File getChmDir() {

		File cmd = null;
		if (OSUtil.isLinux()) {

			File installDir = DirectoryUtils.getInstance().getInstallDir();
			File libDir = new File(installDir, "lib");
			cmd = new File(libDir, "chm");

		} else {
			File dir = getTmpDir();

			cmd = new File(dir, "chm");
		}
		tryMkdir(cmd);
		return cmd;
	}

	public File getVirtualDir() {

		File dir = getWebprinterDir();
		File virtualDir = new File(dir, ".virtual");
		tryMkdir(virtualDir);
		return virtualDir;
	}

	public File getBrowsersDir() {

		File dir = DirectoryUtils.getInstance().getTransientDir();
		File browserDir = new File(dir, "browser");
		tryMkdir(browserDir);
		return browserDir;
	}

	public File getBrowserDir(String browserId) {

		File dir = getBrowsersDir();
		File browserDir = new File(dir, browserId);
		tryMkdir(browserDir);
		return browserDir;
	}

	public File getSerialFile() {
		File home = getUserHomeDir();
		// Made with mkdirs under the home directory on every system, not only on Windows.
		File local = new File(home, "AppData/Local");
		local.mkdirs();
		return new File(local, ".wp5sn");
	}

	/**
	 * mkdir creates one level only, which is why each getter first obtains its parent through
	 * another getter. A failure is ignored, and the File is still returned.
	 */
	private void tryMkdir(File tmp) {
		if (!tmp.exists()) {
			tmp.mkdir();
		}
	}

	/**
	 * Deletes depth first, files and then the emptied subdirectories, and finally dir itself.
	 * Failed deletes are ignored.
	 */
	public void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					clearDir(file);
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

}
