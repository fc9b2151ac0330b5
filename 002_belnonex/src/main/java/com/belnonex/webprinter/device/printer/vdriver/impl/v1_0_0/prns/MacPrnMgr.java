/*
 * Adapts LinuxPrnMgr to macOS by overriding only queue installation and removal, while listing,
 * clearing and name conversion are inherited. Both methods build one lpadmin command string with
 * the printer name inside double quotes, so the name may contain spaces, and run it through this
 * class's own _exec.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.Exec;

import java.io.File;

public class MacPrnMgr extends LinuxPrnMgr {

	@Override
	public void installPrinter(String printerName, String queueName, PrinterCapability cap) {
		String installQueueName = queueName;
		String installPrinterName = getVirtualPrinterName(printerName);

		File lpadmin = searchLpadmin();
		String exec = "lpadmin";
		if (lpadmin != null) {
			exec = lpadmin.getPath();
		}


		File installDir = DirectoryUtils.getInstance().getInstallDir();
		File confDir = new File(installDir,"conf");

		File ppd = new File(confDir,"VPrinter.ppd");

		// shared queue pointing at the local lpd endpoint
		String command = String.format("%s -p \"%s\" -E -v lpd://localhost:39915/%s -P %s -o printer-is-shared=true", exec,quotedArg(installPrinterName),singleArg(installQueueName), ppd.getPath());
		_exec(command);
	}

	@Override
	protected void _uninstallPrinter(String printerName) {
		File lpadmin = searchLpadmin();
		String exec = "lpadmin";
		if (lpadmin != null) {
			exec = lpadmin.getPath();
		}
		String command = String.format("%s -x \"%s\"", exec, quotedArg(printerName));
		_exec(command);
	}

	/**
	 * The value sits between double quotes in the command, so only a double quote or backslash,
	 * which could end or escape that quoting, is rejected. Spaces pass, and null is returned
	 * unchanged.
	 */
	private static String quotedArg(String value) {
		if (value != null && (value.indexOf('"') != -1 || value.indexOf('\\') != -1)) {
			throw new IllegalArgumentException("Invalid lpadmin argument: " + value);
		}
		return value;
	}

	private static String singleArg(String value) {
		if (value == null) {
			return value;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isWhitespace(c) || c == '"' || c == '\'' || c == '\\') {
				throw new IllegalArgumentException("Invalid lpadmin argument: " + value);
			}
		}
		return value;
	}

	/**
	 * Being static, this hides AbstractPrnMgr._exec. Calls written in this class, including the
	 * inherited clear reaching the _uninstallPrinter override here, run without that method's
	 * logging. The result is always true.
	 */
	static boolean _exec(String command) {
		Exec.execWithCallback(command,Exec.DUMP_CALLBACK);
		return true;
	}
}
