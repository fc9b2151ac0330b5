/*
 * Launches the client with KernelFileSystem.WINAPP as its file system, otherwise following the
 * same steps as the development launcher. It guards against a second instance with a lock on .lock
 * in the webprinter directory and configures log4j from the conf directory. It then shows the
 * server-address window, handing it a thread that starts Bootstrap with UI_CALLBACK.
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

public class WinAppRun {
	public static void main( String[] args ) throws Exception {
		System.setProperty("java.net.preferIPv4Stack" , "true");
        // Chosen before the webprinter directory is resolved, whereas the development launcher
        // resolves the directory first.
        KernelFileSystem.setDefault(KernelFileSystem.WINAPP);
        
        File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
        File lockFile = new File(wpdir, ".lock");
        final RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
        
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
        
        // A null lock means another process holds it or tryLock threw; main then returns having
        // started nothing, and the shutdown hook still closes the file.
        if(lock == null){
            return;
        }
        
        try{
            File confDir = KernelFileSystem.getDefault().getConfDir();
            File log4jConfFile = new File(confDir, "log4j.properties");
            // A missing log4j.properties throws out of main before any window opens, and the
            // finally block still prints Done.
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
            // Printed as soon as main leaves this block, not when the application ends.
            System.out.println("Done");
        }
	}
}
