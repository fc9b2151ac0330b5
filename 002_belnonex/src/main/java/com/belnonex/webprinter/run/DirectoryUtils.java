/*
 * Resolves and creates the per-user working directories by chaining getters from a home directory:
 * .webprinterlite holds tmp, .virtual and plugins, and tmp holds .transient, browser and custom
 * folders. Each getter creates its directory if it is absent before returning it. Loading the
 * class builds the single instance, which empties and then removes the transient folder for the
 * current day.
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
		File tdir = getTransientDir();
		clearDir(tdir);
	}

	public void clearDir(File dir) {
		// The filter deletes files and recurses into subdirectories as a side effect, and it
		// rejects every entry, so the returned array is empty and is not needed.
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

		// Removes the emptied directory itself; File.delete returns false without throwing if
		// entries remain.
		dir.delete();
	}

	public static DirectoryUtils getInstance() {
		return instance;
	}

	/**
	 * 用户的主目录. 
	 * @return
	 */
	public File getUserHomeDir(){
		String home = System.getProperty("XDG_CACHE_HOME");
		// Reads a JVM system property, not an environment variable; a null or empty value falls
		// back to user.home.
		if(home == null || "".equals(home)){
			home = System.getProperty("user.home");
		}
		return  new File(home);
	}

	/**
	 * 获取当前应用程序的位置. 
	 * @return
	 */
	public File getCurrentDir(){
		String here = System.getProperty("user.dir");
		return new File(here);
	}
	
	/**
	 * 获取应用程序的本地目录. 
	 * @return
	 */
	public File getInstallDir(){
		File cd = getCurrentDir();
		return cd.getParentFile();
	}


	/**
	 * 获取.webprinterlite的主目录
	 * @return
	 */
	public File getWebprinterDir(){
		File homeDir = getUserHomeDir();
		File webprinterDir = new File(homeDir, ".webprinterlite");
		tryMkdir(webprinterDir);
		return webprinterDir;
	}
	
	/**
	 * 获取当天的临时目录.
	 * @return
	 */
	public File getTransientDir(){
		File root = getTransientRoot();
		
		// The slashes in the pattern split the date into nested year, month and day folders, which
		// mkdirs creates together.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = df.format(new Date());
		File dir = new File(root, dateStr);
		
		tryMkdir(dir);
		return dir;
	}


	/**
	 * 取得全部临时目录的根目录 
	 * @return
	 */
	public File getTransientRoot(){
		File tmpdir = getTmpDir();
		File dir = new File(tmpdir, ".transient");
		tryMkdir(dir);

		return dir;

	}
	
	/**
	 * 获取临时目录.
	 * @return
	 */
	public File getTmpDir(){
		File dir = getWebprinterDir();
		
		File tmp = new File(dir, "tmp");
		tryMkdir(tmp);
		
		return tmp;
	}
	
	/**
	 * 取得虚拟目录. 
	 * @return
	 */
	public File getVirtualDir(){
		File dir = getWebprinterDir();
		
		File tmp = new File(dir, ".virtual");
		tryMkdir(tmp);
		
		return tmp;
	}


	/**
	 * 获取browser的工作目录. 
	 * @return
	 */
	public File getBrowserWorkDir(){
		File dir = getTmpDir();
		File browserDir = new File(dir, "browser");
		tryMkdir(browserDir);
		return browserDir;
	}


	public File getPluginsDir(){
		File dir = getWebprinterDir();
		File plugins = new File(dir, "plugins");
		tryMkdir(plugins);
		
		return plugins;
	}

	/**
	 * 获取某一个具体的浏览器的文件目录. 
	 * @param browserId
	 * @return
	 */
	public File getBrowserDir(String browserId){
		File dir = getBrowserWorkDir();
		File browserDir = new File(dir, browserId);
		tryMkdir(browserDir);
		return browserDir;
	}

	/**
	 * 获取水印的存放目录. 
	 * @return
	 */
	public File getWatermarkDir(){
		File dir = getUserHomeDir();
		File watermarkDir = new File(dir, "watermark");
		tryMkdir(watermarkDir);
		return watermarkDir;
	}

	private void tryMkdir(File tmp) {
		// mkdirs also creates missing parents; its boolean result is ignored, so callers receive
		// the path either way.
		if(!tmp.exists()){
			tmp.mkdirs();
		}
	}
	
	public File getCustomDir(String custom){
		File dir = getTmpDir();
		
		File unimanDir = new File(dir, custom);
		tryMkdir(unimanDir);
		
		return unimanDir;
	}
	
	
}
