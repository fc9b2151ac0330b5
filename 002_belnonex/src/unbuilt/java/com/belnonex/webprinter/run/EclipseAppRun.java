/*
 * Development entry point that allows one running instance through a file lock in the user's
 * .webprinterlite folder. It switches the kernel file system to the development layout, loads
 * log4j settings from the conf folder, and starts Bootstrap with the UI callback.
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
 * 这个Main函数的作用是使用开发目录结构启动应用程序. 
 * 
 */
public class EclipseAppRun {

	public static void main(String[] args) throws Exception {
		// Set first so that the IPv4 preference is already in place when networking code reads it.
		System.setProperty("java.net.preferIPv4Stack", "true");

		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		
		File lockFile = new File(wpdir, ".lock");
		final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");

		//使用开发环境的目录结构.
		KernelFileSystem.setDefault(new DevFileSystem());

		FileLock lock = null;
		try {
			// tryLock returns null when another process holds the lock, and that null ends main
			// quietly below.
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
