/*
 * Starts the desktop client as a single instance by holding an exclusive lock on cac.lock in the
 * webprinter directory. It then configures log4j from the conf directory and opens the server
 * address window. That window is given a thread that runs CacBootstrap with the sorting-window
 * callback. A second process that finds the lock taken returns without doing anything else.
 */
package cac;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.run.DevFileSystem;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.ui.layout.ServerAddressWin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.PropertyConfigurator;

public class EclipseCacRun {

	public static void main(String[] args) throws Exception {
		 System.setProperty("java.net.preferIPv4Stack", "true");
		 KernelFileSystem.setDefault(new DevFileSystem());
		 File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
		 File lockFile = new File(wpdir, "cac.lock");
		 RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
		 FileLock lock = null;
		 try {
			// tryLock returns null when another process holds the lock. An exception, such as an
			// overlapping lock inside this JVM, is printed and also leaves lock null.
			lock = raf.getChannel().tryLock();
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 // Closing the file in the hook releases the lock when the JVM shuts down.
		 Runtime.getRuntime().addShutdownHook(new Thread() {
			 public void run() {
				 try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 });
		 // Returning here skips the try block, so "Done" is printed only when this process owns
		 // the lock.
		 if(lock == null)
			 return;
		 try {
			File confDir = KernelFileSystem.getDefault().getConfDir();
			File log4jConfFile = new File(confDir, "log4j.properties");
			try(InputStream stream = new BufferedInputStream(new FileInputStream(log4jConfFile))) {
				PropertyConfigurator.configure(stream);
			}
			ServerAddressWin.createAndShowGUI(new Thread() {
				public void run() {
					try {
						CacBootstrap bootstrap = new CacBootstrap();
						bootstrap.startup(CacBootstrap.SORTING_UI_CALLBACK);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		 } finally {
			System.out.println("Done");
		 }
	}

}
