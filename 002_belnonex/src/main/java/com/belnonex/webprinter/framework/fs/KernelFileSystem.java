/*
 * Resolves the kernel's root, bin, lib, conf, tmp and plugins directories under three layouts.
 * ALLINONE and WINAPP treat the working directory as bin and its parent as root, and WINAPP moves
 * tmp under the user profile. Eclipse searches upward for the root and creates any missing
 * subdirectory. getDefault returns SYSTEM_DEFAULT, which forwards every call to whatever
 * setDefault installed, or to Eclipse until then. Paths are recomputed from system properties on
 * each call and nothing is cached.
 */
package com.belnonex.webprinter.framework.fs;

import java.io.File;

/**
 * 内核使用的目录
 *
 *
 */
public interface KernelFileSystem {
	
	/**
	 * Lets setDefault swap the target behind SYSTEM_DEFAULT without callers fetching getDefault
	 * again.
	 */
	static interface DelegateKernelFileSystem extends KernelFileSystem{
		
		void setDelegate(KernelFileSystem delegate);
	}
	
	public static void setDefault(KernelFileSystem fs){
		SYSTEM_DEFAULT.setDelegate(fs);
	}
	
	DelegateKernelFileSystem SYSTEM_DEFAULT =  new DelegateKernelFileSystem() {
		
		KernelFileSystem delegate;

		// Eclipse is read at call time, not during interface initialization, so its later
		// declaration does not matter; passing null to setDelegate brings this fallback back.
		private KernelFileSystem delegate() {
			return delegate != null ? delegate : Eclipse;
		}

		@Override
		public void setDelegate(KernelFileSystem delegate) {
			this.delegate = delegate;
		}

		@Override
		public File getRootDir() {
			return delegate().getRootDir();
		}

		@Override
		public File getBinDir() {
			return delegate().getBinDir();
		}

		@Override
		public File getLibDir() {
			return delegate().getLibDir();
		}

		@Override
		public File getConfDir() {
			return delegate().getConfDir();
		}

		@Override
		public File getTmpDir() {
			return delegate().getTmpDir();
		}

		@Override
		public File getPluinsDir() {
			return delegate().getPluinsDir();
		}
	};

	public static KernelFileSystem getDefault() {
		return SYSTEM_DEFAULT;
	}

	File getRootDir();

	File getBinDir();
	
	File getLibDir();

	File getConfDir();

	File getTmpDir();
	
	File getPluinsDir();
	
	KernelFileSystem ALLINONE = new KernelFileSystem() {
		
		@Override
		public File getRootDir() {
			// Example: with user.dir at /opt/wp/bin, the root is /opt/wp and lib is /opt/wp/lib.
			return getBinDir().getParentFile();
		}
		
		@Override
		public File getBinDir() {
			File cdir = new File(System.getProperty("user.dir"));
			return cdir;
		}

		@Override
		public File getLibDir() {
			return new File(getRootDir(), "lib");
		}
		
		@Override
		public File getConfDir() {
			return new File(getRootDir(), "conf");
		}
		
		@Override
		public File getTmpDir() {
			return new File(getRootDir(), "tmp");
		}
		
		@Override
		public File getPluinsDir() {
			return new File(getRootDir(), "plugins");
		}
	};
	
	KernelFileSystem WINAPP = new KernelFileSystem() {
		
		@Override
		public File getRootDir() {
			return getBinDir().getParentFile();
		}
		
		@Override
		public File getBinDir() {
			File cdir = new File(System.getProperty("user.dir"));
			return cdir;
		}

		@Override
		public File getLibDir() {
			return new File(getRootDir(), "lib");
		}
		
		@Override
		public File getConfDir() {
			return new File(getRootDir(), "conf");
		}

		@Override
		public File getTmpDir() {
			// Builds user.home/AppData/Roaming/.webprinter one level at a time with mkdir,
			// creating each level only if it is absent.
			File userHome = new File(System.getProperty("user.home"));
			File appData = new File(userHome, "AppData");
			if(!appData.exists()){
				appData.mkdir();
			}
			File roaming = new File(appData, "Roaming");
			if(!roaming.exists()){
				roaming.mkdir();
			}
			File wpdir = new File(roaming, ".webprinter");
			if(!wpdir.exists()){
				wpdir.mkdir();
			}
			return wpdir;
		}

		@Override
		public File getPluinsDir() {
			return new File(getRootDir(), "plugins");
		}
	};
	
	KernelFileSystem Eclipse = new KernelFileSystem() {

		/**
		 * 从当前目录向上逐级查找root：包含conf和plugins的目录
		 */
		@Override
		public File getRootDir() {
			// Precondition: the working directory or one of its ancestors must hold both conf and
			// plugins directories. Otherwise the walk passes the filesystem root, getParentFile is
			// called on null and a NullPointerException is thrown.
			File cdir = new File(System.getProperty("user.dir"));
			while(!isRootDir(cdir)){
				cdir = cdir.getParentFile();
			}
			return cdir;
		}

		private boolean isRootDir(File dir) {
			File confDir = new File(dir,"conf");
			File pluginsDir = new File(dir,"plugins");
			// A plain file named conf or plugins does not qualify; both must be directories.
			if (confDir.exists() && confDir.isDirectory() && pluginsDir.exists() && pluginsDir.isDirectory()) {
				return true;
			}
			return false;
		}

		@Override
		public File getTmpDir() {
			File file = new File(getRootDir(), "tmp");
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}

		/**
		 * 找到root，不存在时创建conf
		 */
		@Override
		public File getConfDir() {
			File file = new File(getRootDir(), "conf");
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
		
		@Override
		public File getLibDir() {
			File file = new File(getRootDir(), "lib");
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}

		@Override
		public File getBinDir() {
			File file = new File(getRootDir(), "bin");
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
		
		@Override
		public File getPluinsDir() {
			File file = new File(getRootDir(), "plugins");
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
	};
}
