/*
 * Silent entry point for the sync task. It uses the same single-instance lock and log4j setup as
 * the UI launchers with the Windows app layout, but turns silent mode on and passes a callback
 * that only hides the main window.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

/**
 * 同步任务的启动. 
 */
public class Sync {

	public static void main(String[] args) throws Exception {
		// Must come before startup, which reads the flag when deciding whether to open the loading
		// window.
		Bootstrap.setSilentMode(true);
		System.setProperty("java.net.preferIPv4Stack", "true");
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File lockFile = new File(wpdir, ".lock");
		final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
		KernelFileSystem.setDefault(KernelFileSystem.WINAPP);

		FileLock lock = null;
		try {
			lock = raf.getChannel().tryLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		if(lock == null){
			return;
		}
		try{
			File confDir = KernelFileSystem.getDefault().getConfDir();
			File log4jconfFile = new File(confDir, "log4j.properties");

			FileInputStream log4jIn = new FileInputStream(log4jconfFile);
			try {
				PropertyConfigurator.configure(log4jIn);
			} finally {
				log4jIn.close();
			}
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.startup(Bootstrap.SYNC_CALLBACK);
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			System.out.println("Done");
		}
	}
}
