/*
 * Resolves and creates on demand the per-user working tree under .webprinter7 in the cache or home
 * directory. Each getter builds on a parent getter, so asking for a deep folder such as watermark
 * creates every missing level on the way. The eagerly built singleton's constructor deletes
 * today's transient directory once, when the class loads.
 */
package com.belnonex.webprinter.run;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryUtils {

	private static final DirectoryUtils instance = new DirectoryUtils();

	private DirectoryUtils() {
		File tdir = this.getTransientDir();
		this.clearDir(tdir);
	}

	/**
	 * The filter serves only as a visitor: it deletes files, recurses into subdirectories and
	 * rejects everything, so the returned array is discarded. Children go first because
	 * File.delete cannot remove a non-empty directory.
	 */
	public void clearDir(File dir) {
		dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isFile()) {
					f.delete();
				} else {
					clearDir(f);
				}
				return false;
			}
		});
		dir.delete();
	}

	public static DirectoryUtils getInstance() {
		return instance;
	}

	public File getUserHomeDir() {
		// This reads a JVM system property, not the environment; a missing or empty value falls
		// back to user.home.
		String home = System.getProperty("XDG_CACHE_HOME");
		if (home == null || "".equals(home)) {
			home = System.getProperty("user.home");
		}
		return new File(home);
	}

	public File getCurrentDir() {
		String here = System.getProperty("user.dir");
		return new File(here);
	}

	public File getInstallDir() {
		File cd = this.getCurrentDir();
		return cd.getParentFile();
	}

	public File getWebprinterDir() {
		File homeDir = this.getUserHomeDir();
		File webprinterDir = new File(homeDir, ".webprinter7");

		this.tryMkdir(webprinterDir);

		return webprinterDir;
	}

	public File getTransientDir() {
		File root = this.getTransientRoot();
		// The slashes in the pattern make three nested levels under the root (year, month, day),
		// which mkdirs creates together.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = df.format(new Date());
		File dir = new File(root, dateStr);
		this.tryMkdir(dir);
		return dir;
	}

	public File getTransientRoot() {
		File tmpdir = this.getTmpDir();
		File dir = new File(tmpdir, ".transient");
		this.tryMkdir(dir);
		return dir;
	}

	public File getTmpDir() {
		File dir = this.getWebprinterDir();
		File tmp = new File(dir, "tmp");
		this.tryMkdir(tmp);
		return tmp;
	}

	public File getVirtualDir() {
		File dir = this.getWebprinterDir();
		File tmp = new File(dir, ".virtual");
		this.tryMkdir(tmp);
		return tmp;
	}

	public File getBrowserWorkDir() {
		File dir = this.getTmpDir();
		File browserDir = new File(dir, "browser");
		this.tryMkdir(browserDir);
		return browserDir;
	}

	public File getPluginsDir() {
		File dir = this.getWebprinterDir();
		File plugins = new File(dir, "plugins");
		this.tryMkdir(plugins);
		return plugins;
	}

	public File getBrowserDir(String browserId) {
		File dir = this.getBrowserWorkDir();
		File browserDir = new File(dir, browserId);
		this.tryMkdir(browserDir);
		return browserDir;
	}

	public File getUnimanDir() {
		File dir = this.getTmpDir();
		File unimanDir = new File(dir, "uniman");
		this.tryMkdir(unimanDir);
		return unimanDir;
	}

	public File getWatermarkDir() {
		File dir = this.getUnimanDir();
		File watermarkDir = new File(dir, "watermark");
		this.tryMkdir(watermarkDir);
		return watermarkDir;
	}

	/**
	 * mkdirs also creates any missing parents, so callers need not build the chain themselves.
	 */
	private void tryMkdir(File tmp) {
		if (tmp.exists() == false) {
			tmp.mkdirs();
		}
	}

	public File getCustomDir(String custom) {
		File dir = this.getTmpDir();
		File unimanDir = new File(dir, custom);
		this.tryMkdir(unimanDir);
		return unimanDir;
	}

}
