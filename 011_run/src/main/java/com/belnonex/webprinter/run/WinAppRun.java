/*
 * Boots the application as a single instance: it takes an exclusive file lock, and if it does not
 * get it, asks the running instance to show its console and exits. The lock holder then runs a
 * pending upgrade when an upgrade marker exists in the user webprinter directory, optionally
 * behind a splash screen, and waits for the boot and kernel jars to settle. It then copies .sjar
 * plugins from the install directory's external folder into the user plugins directory, configures
 * log4j and starts the Kernel. Each stage catches its own failures so later stages still run.
 */
package com.belnonex.webprinter.run;

import com.belnonex.kernel.Kernel;
import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.run.SplashScreen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class WinAppRun {

	/**
	 * Held in a static field for the life of the process, because the lock belongs to this file's
	 * channel and is released when the shutdown hook closes it.
	 */
	private static RandomAccessFile raf = null;
	
	public static void main(String[] args) throws Exception {
		
		System.setProperty("java.net.preferIPv4Stack", "true");

		File tmpdir = null;
		FileLock lock = null;
		try {
			tmpdir = new File(System.getProperty("java.io.tmpdir"));
			File lockFile = new File(tmpdir, "_webprinter_instance_.lock");
			raf = new RandomAccessFile(lockFile, "rw");
			
			// 随机休眠后再尝试获取单实例锁
			int delay = new Random().nextInt(1000);
			// Sleeps 0 to 999 ms, so instances launched together try the lock at staggered
			// moments.
			Thread.sleep(delay);
			
			// tryLock returns null without blocking when another process holds the lock; if any
			// step above throws, lock also stays null and the process takes the other-instance
			// path.
			lock = raf.getChannel().tryLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		/**
		 * 未拿到锁说明已有实例在运行：通知其显示控制台，然后退出
		 */
		if (lock == null) {
			try {
				{
					// The response is not inspected; getContentLength makes the connection read
					// the response headers, and the 500 ms pause follows before the exit in
					// finally.
					URL url = new URL("http://127.0.0.1:39899/admin/showConsole");
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(2000);
					conn.connect();
					conn.getContentLength();
					
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch(Error e){
				e.printStackTrace();
			}finally{
				// 无论请求成功与否都退出
				System.exit(2);
			}
			return;
		}

		// Set before every KernelFileSystem.getDefault call below, including those in
		// getFelixProperties, which resolve install, conf and tmp directories from this default.
		KernelFileSystem.setDefault(KernelFileSystem.WINAPP);
		File installDir = KernelFileSystem.getDefault().getRootDir();
		
		

		SplashScreen splash = null;
		try {
			File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
			File upgradeFile = new File(wpdir, "upgrade.upg");
			// The marker lives in the per-user webprinter directory, not the install directory;
			// standaloneUpgrade checks it again and deletes it.
			if (upgradeFile.exists()) {
				// show splash
				Properties p = getFelixProperties();
				String splashbase64 = p.getProperty("strato.splash");
				String quietMode = p.getProperty("strato.bootstrap.quiet");
				// The splash shows only when quiet mode is not exactly the string true and a
				// non-empty splash value is configured; a failing splash is printed and the
				// upgrade goes on.
				if(!"true".equals(quietMode)){
					if(splashbase64 != null && !"".equals(splashbase64)){
						try {
							splash = new SplashScreen(splashbase64);
							splash.showup();
						} catch (Exception | Error e) {
							e.printStackTrace();
						}
					}
				}

				// 通知本地服务执行升级
				standaloneUpgrade();

				// 等待boot.jar和kernel jar更新完成
				Thread.sleep(2000);
				File boot = new File(installDir, "lib/boot.jar");
				waitFor(boot);

				File kernel = new File(installDir, "lib/kernel.v1_0_0.jar");
				waitFor(kernel);

				Thread.sleep(2000);
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		}finally {
			// Hidden in finally so a failed upgrade or wait does not leave the splash on screen.
			if (splash != null) {
				splash.hidein();
			}
		}

		try {
			File external = new File(installDir, "external");
			// Runs on every start, with or without an upgrade; a missing external directory does
			// nothing.
			deployExternal(external);
		} catch (Exception | Error e) {
			e.printStackTrace();
			Logger.getLogger(WinAppRun.class).error("", e);
		}
		try {

			// 设置log4j
			File confDir = KernelFileSystem.getDefault().getConfDir();
			File log4jConfFile = new File(confDir, "log4j.properties");
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(log4jConfFile));
			
			try {
				PropertyConfigurator.configure(is);
			}finally{
				is.close();
			}

			// 启动
			Kernel kernel = new Kernel();
			kernel.startup();
			

		} catch (Exception | Error e) {
			e.printStackTrace();
			Logger.getLogger(WinAppRun.class).error("", e);
		} finally {
			// Printed whether startup returned or failed.
			System.out.println("Done");
		}

	}

	/**
	 * Two phases: poll every 500 ms until the file exists, returning false after 300000 ms, then
	 * poll its length every 500 ms with no time limit until two consecutive readings are equal and
	 * non-zero.
	 */
	private static boolean waitFor(File target) {
		int timeout = 300 * 1000; // 5分钟超时

		System.out.println("Waiting for " + target);

		long start = System.currentTimeMillis();
		File file = new File(target.getPath());
		while (!file.exists()) {
			System.out.println("Not exists");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			file = new File(target.getPath());

			if (System.currentTimeMillis() - start > timeout) {
				return false;
			}
		}
		
		System.out.println("Exists");

		long lastSize = 0;
		while (true) {
			long size = file.length();
			// Example: readings 0, 4096, 8192, 8192 stop on the fourth after three 500 ms sleeps;
			// a file that stays at 0 bytes keeps this loop running.
			if (size != 0 && lastSize != 0 && size == lastSize) {
				System.out.println("Size stable");
				break;
			}

			System.out.println("Size changing to " + size);

			lastSize = size;

			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		System.out.println("Got " + target);
		return true;
	}

	private static Properties getFelixProperties() throws FileNotFoundException {
		// System properties become defaults rather than entries: getProperty falls back to them,
		// while putAll below adds only the file entries.
		Properties config = new Properties(System.getProperties());

		Properties p = new Properties();
		File configFile = new File(KernelFileSystem.getDefault().getConfDir(), "felix.properties");
		InputStream is = new BufferedInputStream(new FileInputStream(configFile));
		try {
			p.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File storageDir = new File(KernelFileSystem.getDefault().getTmpDir(), ".felix_cache");
		// Replaces any storage path from felix.properties with .felix_cache under the kernel file
		// system's tmp directory.
		p.setProperty("org.osgi.framework.storage", storageDir.getPath());

		config.putAll(p);

		Properties strato = new Properties();

		File stratoFile = new File(KernelFileSystem.getDefault().getConfDir(), "strato.properties");
		InputStream stratoIn = new BufferedInputStream(new FileInputStream(stratoFile));
		try {
			strato.load(stratoIn);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				stratoIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Merged last, so a key present in both files takes the strato.properties value.
		config.putAll(strato);

		return config;
	}

	private static void standaloneUpgrade() {
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File upgradeFile = new File(wpdir, "upgrade.upg");
		if (upgradeFile.exists()) {
			String path = upgradeFile.getPath();
			String encoded = path;
			try {
				// The marker path is URL-encoded as UTF-8 and sent as the last path segment of a
				// GET to the local service on port 39901.
				encoded = URLEncoder.encode(path, "UTF-8");
				URL url = new URL("http://localhost:39901/_upgnew/" + encoded);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try {
					// Connecting may take up to 2 s; the 120 s read timeout bounds each wait for
					// response data.
					conn.setReadTimeout(1000 * 120);
			        conn.setConnectTimeout(2000);
					conn.connect();
					
					// 读取流
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					try (InputStream is = new BufferedInputStream(conn.getInputStream())) {
						int i = -1;
						while ((i = is.read()) != -1) {
							os.write(i);
						}
					}

					String response = new String(os.toByteArray(), "UTF-8");
					System.out.println(response);
				}finally{
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Deleted after the request whether it succeeded or failed with an IOException; an
			// unchecked exception from the request skips this delete and leaves the marker.
			upgradeFile.delete();
		}
	}

	/**
	 * 递归
	 * 
	 * @param dir
	 */
	private static void deployExternal(File dir) {
		// A missing path or a plain file yields nothing; listFiles can still return null on an I/O
		// error, which is checked below.
		if (!dir.exists()) {
			return;
		}

		if (dir.isFile()) {
			return;
		}

		File[] files = dir.listFiles();

		if (files != null) {
			for (File file : files) {
				// Names starting with a dot are skipped, and of the plain files only those ending
				// in .sjar, in any letter case, are copied; directories are walked depth first.
				boolean accept = !file.getName().startsWith(".");

				accept = accept && (file.isDirectory() || file.getName().toLowerCase().endsWith(".sjar"));

				if (!accept) {
					continue;
				}

				if (file.isDirectory()) {
					deployExternal(file);
				} else {
					deploySjar(file);
				}
			}
		}
	}

	/**
	 * 拷贝sjar到plugins目录中
	 * @param file
	 */
	private static void deploySjar(File file) {
		// The target folder is named after the file's immediate parent: external/foo/a.sjar goes
		// to plugins/foo/a.sjar in the user webprinter directory, and an .sjar placed directly in
		// external goes to plugins/external.
		String pluginQname = file.getParentFile().getName();
		
		File pluginsDir = DirectoryUtils.getInstance().getPluginsDir();
		
		File dir = new File(pluginsDir, pluginQname);
		dir.mkdirs();
		
		File dest = new File(dir, file.getName());
		
		// An existing copy is replaced only when the source is strictly newer by modification
		// time; equal times keep the copy.
		if (dest.exists()) {
			long fl = file.lastModified();
			long dl = dest.lastModified();
			if (fl <= dl) {
				return;
			}
		}

		OutputStream os = null;
		InputStream is = null;
		try {
			// Opening the output truncates an existing dest before the source is opened; the copy
			// then runs one byte at a time through the buffered streams.
			os = new BufferedOutputStream(new FileOutputStream(dest));

			is = new BufferedInputStream(new FileInputStream(file));

			int i = -1;
			while ((i = is.read()) != -1) {
				os.write(i);
			}

			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
