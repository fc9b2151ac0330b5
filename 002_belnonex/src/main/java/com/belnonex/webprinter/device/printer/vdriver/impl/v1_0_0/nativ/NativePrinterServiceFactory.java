/*
 * Chooses the NativePrinterService implementation for the running OS, checking Windows, then
 * macOS, then Linux. It returns null for any other system, so callers must handle a missing
 * service.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.nativ;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.NativePrinterService;
import com.belnonex.webprinter.utils.OSUtil;

public class NativePrinterServiceFactory {
	public final static NativePrinterService get() {
		if (OSUtil.isWindows()) {
			return new WindowsNativePrinterService();
		} else if (OSUtil.isMacOSX()) {
			return new MacOSXNativePrinterService();
		} else if (OSUtil.isLinux()) {
			return new LinuxNativePrinterService();
		}
		return null;
	}
}
