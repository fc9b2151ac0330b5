/*
 * Names, detects and removes the cloud virtual printer on Windows by running the built-in printing
 * admin VBScripts through cscript. The language of the first script subdirectory found picks the
 * display name, and the host name is appended to it. Uninstalling scans the Java print services,
 * removes each one whose name matches a localized name, then removes the LPR port. Every external
 * command goes through _exec, which drains both output streams and waits a bounded time.
 */
package com.belnonex.webprinter.run.vp;

import com.belnonex.webprinter.run.OSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * <p>VirtualPrinterManager
 * <p>安装、卸载虚拟打印机
 */
public class VirtualPrinterManager {

	/**
	 * CN_NAME and HK_NAME hold the same text, so the name checks below match both at the CN step.
	 */
	public static final String EN_NAME = "WebPrinterCloud";
	public static final String CN_NAME = "智睦云打印";
	public static final String TW_NAME = "智睦云列印";
	public static final String HK_NAME = "智睦云打印";

	/**
	 * These tags equal the folder names probed in detectVBSScriptDir, which is how
	 * detectScriptLang results are compared with them.
	 */
	private static final String zh_CN = "zh-CN";
	private static final String zh_HK = "zh-HK";
	private static final String zh_TW = "zh-TW";

	public static final String DRIVER_NAME = "MS Publisher Color Printer";

	public static String getHostname() {
		try {
			// The first line of the command's output, decoded as GBK, is the host name. If the
			// command prints nothing, readLine returns null and trim throws an uncaught
			// NullPointerException.
			Process p = Runtime.getRuntime().exec("hostname");
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
			String hostname = r.readLine();
			r.close();		
			return hostname.trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When the command cannot run, the OS name with its spaces removed is used instead.
		String osName = System.getProperty("os.name").replaceAll(" ", "");
		return osName;
	}

	public static String getVirtualPrinterName() {
		String hostname = getHostname();
		String name = EN_NAME; // 默认英文名称
		String scriptLang = detectScriptLang();
		if (zh_CN.equals(scriptLang)) {
			name = CN_NAME; // 大陆中文
		} else if (zh_HK.equals(scriptLang)) {
			name = HK_NAME; // 香港中文
		} else if (zh_TW.equals(scriptLang)) {
			name = TW_NAME; // 台湾中文
		}
		// For example, English scripts and host "my host" give "WebPrinterCloud(my host)", and on
		// Linux or macOS "WebPrinterCloud(my_host)". Off Windows the script folder is usually
		// absent, so the English name applies.
		String printerName = name + "(" + hostname + ")";
		
		if(OSUtil.isLinux() || OSUtil.isMacOSX()) {
			printerName = printerName.replaceAll(" ", "_");
		}
		
		return printerName;
	}

	public static void main(String[] args) {
		// With no arguments, any existing printer is removed before install runs; an unrecognized
		// first argument does nothing.
		if (args == null || args.length == 0) {
			uninstall();
			install();
		} else {

			String command = args[0];
			if ("--install".equals(command)) {
				install();

			} else if ("--uninstall".equals(command)) {
				uninstall();
			}

		}
	}

	private static boolean _exec(String command) {
		try {
			final Process p = Runtime.getRuntime().exec(command);
			// Both pipes are read on their own threads so the child process does not stall on a
			// full output buffer.
			new Thread() { // 必须读入值
				@Override
				public void run() {
					try {
						BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
						String line = null;
						while ((line = r.readLine()) != null) {
							System.out.println(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					try {
						BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream(), "GBK"));
						String line = null;
						while ((line = r.readLine()) != null) {
							System.err.println(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			
			// The timeout result and the exit code are ignored, so this returns true once the
			// command has started. It returns false only when starting or waiting throws.
			p.waitFor(30, TimeUnit.SECONDS);
			return true;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void install() {
	}

	public static void uninstall() {

		PrintService[] allPrinters = PrintServiceLookup.lookupPrintServices(null, null);
		if (allPrinters != null) {
			for (PrintService printer : allPrinters) {
				String printerName = printer.getName();
				if (isZimCloudPrinter(printerName)) {
					uninstallPrinter(printerName);
				}
			}
		}

		// The port is removed after the printers, so it no longer has any printer using it.
		uninstallPort(); // 卸载端口
	}

	public static void uninstallPort() {
		String portName = EN_NAME + "_LPR";// 全是英文名称
		File dir = detectVBSScriptDir();
		// Without a script folder, nothing is run.
		if (dir == null) {
			return;
		}
		String command = String.format(
				"cscript \"%s/prnport.vbs\" -d -r \"%s\"", dir.getPath(), portName);
		_exec(command);
	}

	public static void uninstallPrinter(String printerName) {
		File dir = detectVBSScriptDir();
		if (dir == null) {
			return;
		}
		String command = String.format(
				"cscript \"%s/prnmngr.vbs\" -d -p \"%s\"", dir.getPath(), printerName);
		_exec(command);
	}


	/**
	 * 还原打印机本地名称，去除尾随的云打印名称
	 * 
	 * @param printerName 打印机名称
	 * @return 去除尾随名称后的打印机名称
	 */
	public static String restoreLocalName(String printerName) {
		
		// The first matching name wins, and the bracketed form is tried before the bare name. For
		// example, "Office(WebPrinterCloud)" and "OfficeWebPrinterCloud" both become "Office".
		String[] prefixes = {EN_NAME, CN_NAME, HK_NAME, TW_NAME};
		for (String name : prefixes) {
			String key = "(" + name + ")";
			if (printerName.endsWith(key)) {
				printerName = printerName.substring(0, printerName.length() - key.length());
				break;
			} else if (printerName.endsWith(name)) {
				printerName = printerName.substring(0, printerName.length() - name.length());
				break;
			}
		}
		return printerName;
	}

	/**
	 * 判断打印机是否云打印的虚拟打印机
	 * 
	 * @param printerName 打印机名称
	 * @return boolean
	 */
	public static boolean isZimCloudPrinter(String printerName) {
		String[] prefixes = {EN_NAME, CN_NAME, HK_NAME, TW_NAME};
		for (String name : prefixes) {
			String key = "(" + name + ")";
			// The startsWith test matches names in the "name(host)" form built by
			// getVirtualPrinterName.
			if (printerName.endsWith(key) || printerName.endsWith(name) || printerName.startsWith(name + "(")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 探测vbs脚本位置
	 * 
	 * @return vbs所在目录
	 */
	public static File detectVBSScriptDir() {
		
		// The Windows folder comes from the dir.windows system property, defaulting to C:/Windows.
		String windir = System.getProperty("dir.windows", "C:/Windows");
		String paspath = windir + "/System32/Printing_Admin_Scripts";
		
		File result = null;
		File pasdir = new File(paspath);
		if (pasdir.exists()) {
			// Only these three language folders are probed, in this order. Any other installed
			// language yields null, which leads to English naming and skipped uninstall commands.
			String[] langs = { "zh-CN", "zh-TW", "zh-HK" };
			for (String lang : langs) {
				File dir = new File(pasdir, lang);
				if (dir.exists()) {
					result = dir;
					break;
				}
			}
		}
		return result;
	}

	public static String detectScriptLang() {
		File dir = detectVBSScriptDir();
		// 未找到脚本目录（如非Windows系统）时没有脚本语言
		if (dir == null) {
			return null;
		}
		// The folder name is one of the three probed language tags.
		String lang = dir.getName();
		return lang;
	}

}
