/*
 * Resolves and creates the per-user working directories under the .webprinter7 folder in the user
 * home, through one instance built when the class is first used. Getters chain to their parents,
 * getTmpDir through getWebprinterDir and getTransientRoot through getTmpDir and so on, and each
 * level passes through tryMkdir, so a returned directory has had creation attempted if it was
 * missing. Building the instance removes the current day's transient directory.
 */
package com.belnonex.webprinter.run;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryUtils {
	
	/**
	 * Created during class initialisation, so the constructor's cleanup runs on the first use of
	 * the class, such as the first getInstance call.
	 */
	private static final DirectoryUtils instance = new DirectoryUtils();

	/**
	 * getTransientDir creates today's directory and its parents before clearDir removes it, so
	 * after construction the parents exist but today's leaf does not until getTransientDir is
	 * called again.
	 */
	private DirectoryUtils(){
		File tdir = getTransientDir();
		clearDir(tdir);
	}
	
	public void clearDir(File dir){
		// The filter is used only for its side effects: it deletes each plain file and recurses
		// into each subdirectory, and returns false so the listing itself is discarded.
		dir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File f) {
				if(f.isFile()){
					f.delete();
				}else{
					clearDir(f);
				}
				return false;
			}
		});
		
		// Runs after the children are handled; File.delete removes only an empty directory, so a
		// child that failed to delete leaves this directory in place too.
		dir.delete();
	}
	
	public static DirectoryUtils getInstance(){
		return instance;
	}
	
	/**
	 * 获取用户目录，优先使用XDG_CACHE_HOME，未设置时使用user.home
	 * @return
	 */
	public File getUserHomeDir(){
		// Reads a JVM system property, not an environment variable; an unset or empty value falls
		// back to user.home.
		String home = System.getProperty("XDG_CACHE_HOME");
		if(home == null || "".equals(home)){
			home = System.getProperty("user.home");
		}
		return new File(home);
	}
	
	/**
	 * 当前应用所在路径
	 * @return
	 */
	public File getCurrentDir(){
		String here = System.getProperty("user.dir");
		return new File(here);
	}
	
	/**
	 * 应用安装目录（非用户目录）
	 * @return
	 */
	public File getInstallDir(){
		File cd = getCurrentDir();
		return cd.getParentFile();
	}

	/**
	 * 获取webprinter目录，即用户目录/.webprinter7
	 * @return
	 */
	public File getWebprinterDir(){
		File homeDir = getUserHomeDir();
		File webprinterDir = new File(homeDir, ".webprinter7");
		tryMkdir(webprinterDir);
		return webprinterDir;
	}
	
	
	/**
	 * 获取一个当前日期目录
	 * @return
	 */
	public File getTransientDir(){
		File root = getTransientRoot();
		
		// The slashes in the pattern give three nested levels, year, month and day, below the
		// transient root, all created by mkdirs.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		
		String dateStr = df.format(new Date());
		
		File dir = new File(root, dateStr);
		
		tryMkdir(dir);
		return dir;
	}
	
	
	/**
	 * 获取transient根目录，在tmpdir下
	 * @return
	 */
	public File getTransientRoot(){
		File tmpdir = getTmpDir();
		File dir = new File(tmpdir, ".transient");
		tryMkdir(dir);
		return dir;
	}

	/**
	 * 获取临时目录，在webprinter目录下
	 * @return
	 */
	public File getTmpDir(){
		File dir = getWebprinterDir();
		File tmp = new File(dir, "tmp");
		tryMkdir(tmp);
		return tmp;
	}
	
	/**
	 * 获取虚拟目录
	 * @return
	 */
	public File getVirtualDir(){
		File dir = getWebprinterDir();
		File tmp = new File(dir, ".virtual");
		tryMkdir(tmp);
		return tmp;
	}
	
	public File getBrowserWorkDir() {
		File dir = getTmpDir();
		File browserDir = new File(dir, "browser");
		tryMkdir(browserDir);
		return browserDir;
	}
	
	public File getPluginsDir() {
		File dir = getWebprinterDir();
		File plugins = new File(dir, "plugins");
		tryMkdir(plugins);
		return plugins;
	}
	
	
	public File getBrowserDir(String browserId) {
		File dir = getBrowserWorkDir();
		File browserDir = new File(dir, browserId);
		tryMkdir(browserDir);
		return browserDir;
	}

	/**
	 * 获取水印目录
	 * @return
	 */
	public File getWatermarkDir() {
		File dir = getTmpDir();
		File watermarkDir = new File(dir, "watermark");
		tryMkdir(watermarkDir);
		return watermarkDir;
	}

	private void tryMkdir(File tmp) {
		// mkdirs also creates missing parents; its boolean result is not checked, so a failure
		// shows only when the caller uses the directory.
		if(!tmp.exists()){
			tmp.mkdirs();
		}
	}

	/**
	 * 获取打印监控目录（驱动监控程序的根目录，其下为data目录），在webprinter目录下
	 * @return
	 */
	public File getMonitorDir() {
		File dir = getWebprinterDir();
		File monitorDir = new File(dir, "monitor");
		tryMkdir(monitorDir);
		return monitorDir;
	}

	public File getCustomDir(String custom) {
		File dir = getTmpDir();
		// custom is taken as a relative name under tmp; a value containing separators yields a
		// nested path, which mkdirs creates.
		File unimanDir = new File(dir, custom);
		tryMkdir(unimanDir);
		return unimanDir;
	}
	
}
