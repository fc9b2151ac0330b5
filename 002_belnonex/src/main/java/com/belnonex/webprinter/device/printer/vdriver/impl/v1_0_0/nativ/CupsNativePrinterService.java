/*
 * Drives CUPS command-line tools on macOS and Linux. Each tool is looked up in /usr/bin and then
 * in /usr/sbin, run through ProcessBuilder with stderr merged into stdout, and its output lines
 * are returned to the caller. The default printer is read from the first line of lpstat -d and set
 * with lpoptions -d on macOS or lpadmin -d on Linux. Temporary switches go through
 * DefaultPrinterScope, which saves the previous default under its lock first. The remaining query
 * methods return null or false.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.nativ;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.DefaultPrinterScope;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.NativePrinterService;
import com.belnonex.webprinter.utils.OSUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CupsNativePrinterService implements NativePrinterService {
	private Log logger = LogFactory.getLog(getClass());

	/**
	 * Returns the first existing, executable file with this name in the search directories, or
	 * null when none qualifies. Callers pass that null straight to execute, which then runs
	 * nothing.
	 */
	private File getExecutable(String name) {
		String[] searchDirs = { "/usr/bin", "/usr/sbin" };
		for (String sdir : searchDirs) {
			File dir = new File(sdir);
			File exec = new File(dir, name);
			if (exec.exists() && exec.canExecute()) {
				return exec;
			}
		}
		return null;
	}

	@Override
	public String getDefaultPrinter() {
		File lpstat = getExecutable("lpstat");
		if (lpstat == null)
			return null;
		// A missing lpstat, or one that prints nothing, yields null.
		String lines[] = execute(lpstat, new String[] { "-d" });
		if ((lines == null) || (lines.length == 0))
			return null;
		String line = lines[0];
		logger.info("line=" + line);
		// Takes the text after the first colon, falling back to the full-width colon. For example
		// "name: Office" gives "Office". With no colon at all, index stays -1, so substring(0)
		// returns the whole line, trimmed.
		int index = line.indexOf(":");
		if (index == -1)
			index = line.indexOf("：");
		String right = line.substring(index + 1).trim();
		return right;
	}

	@Override
	public DefaultPrinterScope setDefaultPrinterTemporarily(String printerName) {
		// backup takes the lock and saves the current default before the switch.
		DefaultPrinterScope backup = DefaultPrinterScope.backup(this);
		setDefaultPrinter(printerName);
		return backup;
	}

	@Override
	public void setDefaultPrinter(String printerName) {
		File lpadmin = null;
		// On any other OS the tool stays null, and execute returns null without running anything.
		if (OSUtil.isMacOSX()) {
			lpadmin = getExecutable("lpoptions");
		} else if (OSUtil.isLinux()) {
			lpadmin = getExecutable("lpadmin");
		}
		execute(lpadmin, new String[] { "-d", //
				printerName //
		});
	}

	/**
	 * Returns null when exec is null, otherwise the lines the process printed (possibly an empty
	 * array).
	 */
	public String[] execute(File exec, String[] args) {
		if (exec == null)
			return null;
		String path = exec.getAbsolutePath();
		List<String> command = new ArrayList<String>();
		List<String> output = new ArrayList<String>();
		command.add(path);
		if (args != null) {
			command.addAll(Arrays.asList(args));
		}
		try {
			// Merging stderr into stdout lets one reader drain everything, so the child cannot
			// block on a full error pipe; any error text ends up among the returned lines.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					// 读取输出，避免进程阻塞
					output.add(line);
				}
			} finally {
				in.close();
			}
			// waitFor runs only after the output has been fully read. An IOException or an
			// interrupt still falls through to return whatever lines were collected, and an
			// interrupt also restores the thread's interrupt flag.
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return output.toArray(new String[output.size()]);
	}

	@Override
	public Set<String> listPrinters() {
		// Callers get null here, not an empty set.
		return null;
	}

	@Override
	public Map<String, Boolean> listPrintersWithStatus() {
		return null;
	}

	@Override
	public boolean isDriverInstalled(String driverName) {
		return false;
	}

	@Override
	public Map<String, String> listPrintersWithStatusDetail() {
		return null;
	}

	@Override
	public Map<String, String> getPrinterWithDetail(String deviceName) {
		return null;
	}

	@Override
	public Map<String, String> getPrinterPortDetail(String dp) {
		return null;
	}
}
