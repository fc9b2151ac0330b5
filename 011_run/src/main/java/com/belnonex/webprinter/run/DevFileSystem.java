/*
 * Places the kernel's directories under a base three levels above the JVM working directory; each
 * getter returns a fixed subdirectory of that base without creating it.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;

/*
 * 开发环境下的文件系统，根目录为当前工作目录向上三级
 */
public class DevFileSystem implements KernelFileSystem {
	
	private File basedir;
	
	public DevFileSystem() {
		File dir = new File(System.getProperty("user.dir"));
		// Example: a working directory /w/a/b/c gives /w as the base, so getConfDir returns
		// /w/conf.
		basedir = dir.getParentFile().getParentFile().getParentFile();
	}
	
	
	public File getBinDir(){
		return new File(basedir, "bin");
	}
	/**
	 * 用于存放日志配置，felix配置等配置文件
	 * @return
	 */
	@Override
	public File getConfDir(){
		return new File(basedir, "conf");
	}

	public File getLibDir(){
		return new File(basedir, "lib");
	}
	
	public File getPluinsDir(){
		return new File(basedir, "plugins");
	}

	@Override
	public File getRootDir() {
		return basedir;
	}
	
	@Override
	public File getTmpDir(){
		return new File(basedir, "tmp");
	}
}
