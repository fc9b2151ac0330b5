/*
 * Maps the kernel directories onto a development layout, where each directory is a fixed-name
 * child of a root two levels above the working directory.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;

public class DevFileSystem implements KernelFileSystem {

	private File basedir;
	
	public DevFileSystem(){
		File dir = new File(System.getProperty("user.dir"));
		// With user.dir at /w/a/b the root is /w, so getBinDir gives /w/bin.
		basedir = dir.getParentFile().getParentFile();
	}
	
	@Override
	public File getBinDir() {
		return new File(basedir, "bin");
	}

	@Override
	public File getConfDir() {
		return new File(basedir, "conf");
	}

	@Override
	public File getLibDir() {
		return new File(basedir, "lib");
	}

	@Override
	public File getPluinsDir() {
		return new File(basedir, "plugins");
	}

	@Override
	public File getRootDir() {
		return basedir;
	}
	
	@Override
	public File getTmpDir() {
		return new File(basedir, "tmp");
	}
}
