/*
 * Declares an interface with no members.
 */
package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0;

public interface VPrinterOsManager {
}
