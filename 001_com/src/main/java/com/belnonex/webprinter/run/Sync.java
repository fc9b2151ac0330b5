/*
 * Runs an unattended sync. It sets silent mode first so that no loading window appears, then takes
 * the same .lock guard as the windowed launchers and configures log4j. It then starts Bootstrap
 * with SYNC_CALLBACK directly on the main thread, with no server-address window.
 */
package com.belnonex.webprinter.run;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

public class Sync {
	public static void main( String[] args ) throws Exception {
	    // Must come before startup, which reads the flag when deciding whether to show the loading
	    // window.
	    Bootstrap.setSilentMode(true);
		System.setProperty("java.net.preferIPv4Stack" , "true");
		
		File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		File lockFile = new File(wpdir, ".lock");
		final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
        KernelFileSystem.setDefault(new DevFileSystem());
		
		// the lock file keeps a second instance from starting
		FileLock lock = null;
		try {
            lock = raf.getChannel().tryLock();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
		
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
            FileInputStream log4jIn = new FileInputStream(log4jConfFile);
            try {
                PropertyConfigurator.configure(log4jIn);
            } finally {
                log4jIn.close();
            }
			
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.startup(Bootstrap.SYNC_CALLBACK);
			
        }catch (Exception e) {
            // Unlike in the windowed launchers, a log4j or startup failure is caught and printed
            // here instead of leaving main, and Done is still printed afterwards.
            e.printStackTrace();
        } finally{
			System.out.println("Done");
		}
	}
}
