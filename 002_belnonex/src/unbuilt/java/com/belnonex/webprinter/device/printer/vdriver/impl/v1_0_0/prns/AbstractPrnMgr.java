/*
 * Shared base for the printer managers. It runs shell commands either fire-and-forget through Exec
 * or with captured standard output, and it lists print services through the Java printing API,
 * keeping only the names the subclass's isZimCloudPrinter accepts. Subclasses build lpadmin or
 * lpstat commands and pass them to these two static runners.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.run.OSUtil;
import com.belnonex.webprinter.utils.Exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractPrnMgr implements PrnMgr {

	private static Log logger = LogFactory.getLog(PrnMgr.class);

	/**
	 * Logs the command, then runs it through Exec. The result is always true, whatever the command
	 * does.
	 */
	static boolean _exec(String command) {
		logger.info(command);

		Exec.execWithCallback(command,Exec.DUMP_CALLBACK);
		return true;
	}

	/**
	 * Returns the command's standard output as lines that each end in a newline, or null if the
	 * process could not be started or the wait was interrupted. Standard error is only logged.
	 * Runtime.exec(String) splits the command on whitespace, so no argument can contain spaces.
	 */
	static String _execWithReturn(String command) {
		final StringBuffer result = new StringBuffer();
		try {
			final Process p = Runtime.getRuntime().exec(command);

			// stdout and stderr are drained on separate threads so the process cannot block
	        Thread out = new Thread(){
	        	@Override
	        	public void run() {
	                try {
	                	String encoding = "UTF-8";
	                	if (OSUtil.isWindows()) {
	                		encoding = "GBK";
	                	}
	            		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(),encoding))) {
						String line = null;
	                    while ( (line=r.readLine()) != null) {
	                    	logger.warn(line);
	                    	result.append(line).append("\n");
	                    }
	            		}
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        };
	        out.start();

	        new Thread(){
	        	@Override
	        	public void run() {
	                try {
	                	String encoding = "UTF-8";
	                	if (OSUtil.isWindows()) {
	                		encoding = "GBK";
	                	}
	            		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(),encoding))) {
						String line = null;
	                    while ( (line=r.readLine()) != null) {
	                    	logger.error(line);
	                    }
	            		}
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        }.start();

	        // Waits about 31 seconds at most (a one second pause, then up to 30 seconds) before
	        // destroying the process. Joining the stdout reader afterwards ensures every line is
	        // in result before it is read.
	        try {
	        	Thread.sleep(1000);
				if (!p.waitFor(30, TimeUnit.SECONDS)) {
					p.destroy();
				}
				out.join();
				p.getOutputStream().close();
			} catch (InterruptedException e) {
				e.printStackTrace();
				p.destroy();
				Thread.currentThread().interrupt();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		   return result.toString();
	}

	@Override
	public List<String> listPrinters() {
		return listPrintersWithJavaPrinting();
	}

	protected List<String> listPrintersWithJavaPrinting() {
		List<String> list = new ArrayList<String>();
		// Null flavor and attributes request every print service. Names are URL-decoded before the
		// filter, so a service reported as Foo%20Bar is tested as Foo Bar.
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService p : printers) {
			String name = p.getName();
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (isZimCloudPrinter(name)) {
				list.add(name);
			}
		}
		return list;
	}

	abstract boolean isZimCloudPrinter(String printerName);
}
