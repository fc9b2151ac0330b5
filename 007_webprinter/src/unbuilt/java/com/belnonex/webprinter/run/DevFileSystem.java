/*
 * Maps the kernel's bin, conf, lib, plugins and tmp directories onto fixed subfolders of one root,
 * taken as three levels above the working directory.
 */
package com.belnonex.webprinter.run;

import com.belnonex.kernel.KernelFileSystem;

import java.io.File;

public class DevFileSystem implements KernelFileSystem {

	private File basedir;

	/**
	 * If the working directory has fewer than three ancestors, getParentFile returns null and
	 * construction throws NullPointerException.
	 */
	public DevFileSystem() {
		File dir = new File(System.getProperty("user.dir"));
		basedir = dir.getParentFile().getParentFile().getParentFile();
	}

	public File getBinDir() {
		return new File(basedir, "bin");
	}

	@Override
	public File getConfDir() {
		return new File(basedir, "conf");
	}

	public File getLibDir() {
		return new File(basedir, "lib");
	}

	public File getPluinsDir() {
		return new File(basedir, "plugins");
	}

	@Override
	public File getRootDir() {
		return this.basedir;
	}

	public File getTmpDir() {
		return new File(basedir, "tmp");
	}

}
