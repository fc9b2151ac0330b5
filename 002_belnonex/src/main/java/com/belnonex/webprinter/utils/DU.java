package com.belnonex.webprinter.utils;

import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.File;

public class DU {

	private static final DU instance = new DU();

	public static DU getInstance() {
		return instance;
	}

	public File getUHD() {
		String home = System.getProperty("XDG_CACHE_HOME");
		if (home == null || "".equals(home)) {
			home = System.getProperty("user.home");
		}
		return new File(home);
	}

	public File getWPD() {

		File homeDir = getUHD();
		File webprinterDir = new File(homeDir, ".webprinterlite");
		tryMkdir(webprinterDir);
		return webprinterDir;
	}

	public File getTD() {
		File dir = getWPD();

		File tmp = new File(dir, "tmp");
		tryMkdir(tmp);
		return tmp;
	}

	public File getCMD() {

		File cmd = null;
		if (OSUtil.isLinux()) {

			File installDir = DirectoryUtils.getInstance().getInstallDir();
			File libDir = new File(installDir, "lib");
			cmd = new File(libDir, "chm");

		} else {
			File dir = getTD();

			cmd = new File(dir, "chm");
		}
		tryMkdir(cmd);
		return cmd;
	}

	public File getVD() {

		File dir = getWPD();
		File virtualDir = new File(dir, ".virtual");
		tryMkdir(virtualDir);
		return virtualDir;
	}

	public File getBWD() {

		File dir = DirectoryUtils.getInstance().getTransientDir();
		File browserDir = new File(dir, "browser");
		tryMkdir(browserDir);
		return browserDir;
	}

	public File getBD(String browserId) {

		File dir = getBWD();
		File browserDir = new File(dir, browserId);
		tryMkdir(browserDir);
		return browserDir;
	}

	public File getSerialFile() {
		File home = getUHD();
		File local = new File(home, "AppData/Local");
		local.mkdirs();
		return new File(local, ".wp5sn");
	}

	private void tryMkdir(File tmp) {
		if (!tmp.exists()) {
			tmp.mkdir();
		}
	}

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
