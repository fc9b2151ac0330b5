/*
 * Windows entry point that selects the Windows app directory layout and takes the single-instance
 * lock on .lock in the .webprinterlite folder. It then configures log4j from the conf folder and
 * starts Bootstrap with the UI callback.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

/**
 * 这个类的作用是作为Windows下启动的入口函数. 
 * 
 */
public class WinAppRun {
	
	public static void main(String[] args) throws Exception {
		System.setProperty("java.net.preferIPv4Stack", "true");
		
		KernelFileSystem.setDefault(KernelFileSystem.WINAPP);

		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File lockFile = new File(wpdir, ".lock");
		final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
		
		FileLock lock = null;
		try {
			lock = raf.getChannel().tryLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closing the file at JVM shutdown also releases the file lock taken through its channel.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// A second instance finds the lock held and returns here without starting, and a tryLock
		// failure printed above also ends up here.
		if(lock == null){
			return;
		}
		
		try{
	        
	        /**
	         * 配置log4j的目录等信息。
	         */
	        File confDir = KernelFileSystem.getDefault().getConfDir();
	        File log4jconfFile = new File(confDir, "log4j.properties");

			 try (InputStream is = new BufferedInputStream(new FileInputStream(log4jconfFile))) {
				 PropertyConfigurator.configure(is);
			 }

			
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.startup(Bootstrap.UI_CALLBACK);
		}finally{
			System.out.println("Done");
		}
	}
}
