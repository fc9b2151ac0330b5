/*
 * Uses the CUPS implementation unchanged for Linux.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.nativ;

public class LinuxNativePrinterService extends CupsNativePrinterService {
}
