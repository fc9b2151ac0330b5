/*
 * Starts the CAC tool. It takes an exclusive lock on cac.lock in the webprinter directory so only
 * one copy runs, loads log4j settings from the conf directory, and then starts CacBootstrap with
 * the sorting UI callback.
 */
package cac;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

public class WinCacRun {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.net.preferIPv4Stack", "true");

		KernelFileSystem.setDefault(KernelFileSystem.WINAPP);

		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File lockFile = new File(wpdir, "cac.lock");
		RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
		FileLock lock = null;
		try {
			// tryLock returns null when another process holds the lock. An exception also leaves
			// lock null, and both cases end main quietly.
			lock = raf.getChannel().tryLock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closes the lock file, and with it the lock, when the JVM shuts down normally.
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

		if (lock == null) {
			// 只允许运行一个实例
			return;
		}

		try {

			// 初始化日志组件
			File confDir = KernelFileSystem.getDefault().getConfDir();
			File log4jConfFile = new File(confDir, "log4j.properties");
			try (InputStream is = new BufferedInputStream(new FileInputStream(log4jConfFile))) {
				PropertyConfigurator.configure(is);
			}

			CacBootstrap bootstrap = new CacBootstrap();
			bootstrap.startup(CacBootstrap.SORTING_UI_CALLBACK);
		} finally {
			// Printed whether startup returns normally or throws.
			System.out.println("Done");
		}
	}
}
