/*
 * Launches the client for development. It selects DevFileSystem and takes an exclusive lock on
 * .lock in the webprinter directory so that only one instance runs. It then configures log4j from
 * the conf directory and opens the server-address window, handing it a thread that boots the
 * interactive UI through Bootstrap.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.ui.layout.ServerAddressWin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

public class EclipseAppRun {
	public static void main( String[] args ) throws Exception {
		System.setProperty("java.net.preferIPv4Stack" , "true");
		
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File lockFile = new File(wpdir, ".lock");
		final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
		
		KernelFileSystem.setDefault(new DevFileSystem());
		
		// the lock file keeps a second instance from starting
		FileLock lock = null;
		try {
            // tryLock returns null when another process already holds the lock; a thrown exception
            // is printed and also leaves lock null, so either case ends main quietly.
            lock = raf.getChannel().tryLock();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		
		// Registered before the lock check, so even an instance that gives up closes its file at
		// exit, and closing the file releases any lock held on it.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			@Override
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
		    File log4jConfFile = new File(confDir, "log4j.properties");
		    try (InputStream is = new BufferedInputStream(new FileInputStream(log4jConfFile))){
		        PropertyConfigurator.configure(is);
		    }
		
			ServerAddressWin.createAndShowGUI(new Thread(){
				
				@Override
				public void run() {
					try {
						Bootstrap bootstrap = new Bootstrap();
						bootstrap.startup(Bootstrap.UI_CALLBACK);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
        }finally{
			System.out.println("Done");
		}
	}
}
