package com.belnonex.webprinter.utils.v1_0_0.s;

import com.belnonex.webprinter.run.DirectoryUtils;

import java.io.File;

/**
 * The programs that the platform runs beside itself, in its bin folder (the launcher's working
 * folder).
 */
public class SystemShell {

    private static final SystemShell instance = new SystemShell();

    public static SystemShell getInstance() {
        return instance;
    }

    /**
     * The print-job monitor program that the driver monitor starts.
     */
    public File getPrintMonitor() {
        return new File(DirectoryUtils.getInstance().getCurrentDir(), "PrinterJobInterceptor.exe");
    }
}
