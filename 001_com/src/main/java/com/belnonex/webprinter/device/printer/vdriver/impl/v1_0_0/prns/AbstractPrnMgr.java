/*
 * Common base for printer managers: runs external commands and lists printers through the Java
 * print service API. Both _execWithReturn overloads start a process with Runtime.exec and pass it
 * to _readOutput, which returns the text read from standard output. _exec instead hands the
 * command to Exec.execWithCallback. listPrintersWithJavaPrinting URL-decodes each print service
 * name and keeps only those that the subclass's isZimCloudPrinter accepts.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.utils.OSUtil;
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
     * Returns true whenever Exec.execWithCallback returns normally; the command's outcome reaches
     * the caller only through the callback.
     */
    static boolean _exec(String command, Exec.ExecCallback callback) {
        logger.warn(command);
        Exec.execWithCallback(command, callback);
        return true;
    }
    
    /**
     * Runtime.exec splits this string on whitespace, so an argument containing spaces cannot pass
     * through intact. An IOException yields null, which callers must check.
     */
    static String _execWithReturn(String command) {
        try {
            return _readOutput(Runtime.getRuntime().exec(command));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static String _execWithReturn(String[] command) {
        // Each array element stays one argument, so printer names with spaces survive; the joined
        // command is only for the warn-level log line.
        logger.warn(String.join(" ", command));
        try {
            return _readOutput(Runtime.getRuntime().exec(command));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drains stdout and stderr on separate threads so the child cannot block on a full pipe. It
     * then sleeps 1 s and waits up to 30 s for exit. If the process exits in time, the stdout
     * reader thread is joined so that all output is returned.
     */
    private static String _readOutput(final Process p) {
        final StringBuffer result = new StringBuffer();

        Thread out = new Thread() {
            public void run() {
                try {
                    String encoding = "UTF-8";
                    if (OSUtil.isWindows()) {
                        encoding = "GBK";
                    }
                    
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), encoding));
                    String line = null;
                    while ((line = r.readLine()) != null) {
                        logger.warn(line);
                        // Each line gets a trailing newline, so callers can split the result on
                        // newline characters.
                        result.append(line).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        out.start();

        // Standard error is only logged at error level; it never enters the returned string, and
        // this thread is not joined.
        new Thread() {
            public void run() {
                try {
                    String encoding = "UTF-8";
                    if (OSUtil.isWindows()) {
                        encoding = "GBK";
                    }
                    
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), encoding));
                    String line = null;
                    while ((line = r.readLine()) != null) {
                        logger.error(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        try {
            // The fixed one-second sleep runs even for commands that finish at once, so each call
            // takes at least 1 s.
            Thread.sleep(1000);
            // If the process is still running after 30 s, it is left running and the result holds
            // only what has been read so far.
            if (p.waitFor(30, TimeUnit.SECONDS)) {
                out.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return result.toString();
    }
    

    @Override
    public List<String> listPrinters() {
        return listPrintersWithJavaPrinting();
    }
    
    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract boolean isZimCloudPrinter(String printerName);

    protected List<String> listPrintersWithJavaPrinting() {
        List<String> list = new ArrayList<String>();
        
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService p : printers) {
            String name = p.getName();
            try {
                // Decoding turns %20 and + into spaces, so "Office%20A" becomes "Office A" before
                // the filter.
                name = URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            if (!isZimCloudPrinter(name)) {
                continue;
            }
            
            list.add(name);
        }
        
        return list;
    }
}
