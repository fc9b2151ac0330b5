/*
 * Decides which print queues are virtual and removes this program's own cloud print queue on
 * Windows. isVirtualPrinter checks a queue name against two upper-cased sets that the static block
 * fills once. getVirtualPrinterName builds a queue name from a label picked via detectScriptLang
 * plus the host name, and isZimCloudPrinter and restoreLocalName recognize or strip those labels.
 * uninstall finds matching queues through the Java print service lookup, then deletes them and the
 * LPR port with the printing admin scripts found by detectVBSScriptDir and run by _exec.
 */
package com.belnonex.webprinter.run.vp;

import com.belnonex.webprinter.utils.OSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class VirtualPrinterManager {
	private static final String zh_CN = "zh-CN";
	private static final String zh_HK = "zh-HK";
	private static final String zh_TW = "zh-TW";
	public static final String EN_NAME = "WebPrinterCloud";
	public static final String CN_NAME = "智睦云打印";
	public static final String TW_NAME = "智睦云列印";
	public static final String HK_NAME = "智睦云打印";
	
	/**
	 * Both sets hold upper-case entries, so comparing them with an upper-cased name ignores case;
	 * vendor words match anywhere in a name, full printer names only as a prefix.
	 */
	static Set<String> KNOWN_VIRTUAL_PRINTERS = new HashSet<String>();
	static Set<String> KNOWN_VIRTUAL_FACTORIES = new HashSet<String>();
	static {
		KNOWN_VIRTUAL_FACTORIES.add("Foxit".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("福昕".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("bullzip".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("WPS".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("PDF".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("Adobe".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("Acrobat".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("SmartPrinter".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("钉钉".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("FinePrint".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("DocConvert".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("Paperless".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("Feige".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("OneNote".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("ToDesk".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("Phantom".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("priprinter".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("智睦云".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("重定向".toUpperCase());
		KNOWN_VIRTUAL_FACTORIES.add("另存为".toUpperCase());
		
		KNOWN_VIRTUAL_PRINTERS.add("Fax".toUpperCase());
		KNOWN_VIRTUAL_PRINTERS.add("Microsoft Print to PDF".toUpperCase());
		KNOWN_VIRTUAL_PRINTERS.add("Microsoft XPS Document Writer".toUpperCase());
		KNOWN_VIRTUAL_PRINTERS.add("Phantom Print to Evernote".toUpperCase());
	}

	/**
	 * Vendor words are tried before full names, e.g. "Microsoft Print to PDF" already matches on
	 * PDF, while "Fax - Office" matches only through the FAX prefix. A null name throws on
	 * toUpperCase.
	 */
	public static boolean isVirtualPrinter(String name) {
		name = name.toUpperCase();
		for (String fac : KNOWN_VIRTUAL_FACTORIES) {
			if (name.indexOf(fac) != -1) {
				return true;
			}
		}
		for (String prt : KNOWN_VIRTUAL_PRINTERS) {
			if (name.startsWith(prt)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getHostname() {
		try {
			Process p = Runtime.getRuntime().exec("hostname");
			// Only the first output line is read, decoded as GBK; if exec throws IOException the
			// method falls back to the OS name with spaces removed, e.g. "Windows 10" gives
			// "Windows10".
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
			String hostname = r.readLine();
			r.close();
			return hostname.trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String osName = System.getProperty("os.name").replaceAll(" ", "");
		return osName;
	}

	/**
	 * The label stays English unless the script directory found is zh-CN, zh-HK or zh-TW; e.g.
	 * host PC01 with no script directory gives "WebPrinterCloud(PC01)".
	 */
	public static String getVirtualPrinterName() {
		String hostname = getHostname();
		String name = EN_NAME;
		String scriptLang = detectScriptLang();
		if (zh_CN.equals(scriptLang)) {
			name = CN_NAME;
		} else if (zh_HK.equals(scriptLang)) {
			name = HK_NAME;
		} else if (zh_TW.equals(scriptLang)) {
			name = TW_NAME;
		}
		String printerName = name + "(" + hostname + ")";
		if (OSUtil.isLinux() || OSUtil.isMacOSX()) {
			printerName = printerName.replaceAll(" ", "_");
		}
		return printerName;
	}

	public static void main(String[] args) {
		// With no arguments it removes and then installs; an unrecognized first argument does
		// nothing.
		if (args == null || args.length == 0) {
			uninstall();
			install();
			return;
		}
		String command = args[0];
		if ("--install".equals(command)) {
			install();
		} else if ("--uninstall".equals(command)) {
			uninstall();
		}
	}

	/**
	 * Two reader threads drain stdout and stderr so the child does not block on a full pipe. The
	 * boolean from waitFor is not checked, so true is returned even when the 30 second wait runs
	 * out; false comes only from IOException or interruption.
	 */
	private static boolean _exec(String command) {
		try {
			Process p = Runtime.getRuntime().exec(command);
			new Thread() {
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
			p.waitFor(30, TimeUnit.SECONDS);// wait 30 seconds.
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void install() {
	}

	public static void uninstall() {
		// Null flavor and null attributes request every print service. Matching printers are
		// deleted first, then the port.
		PrintService [] allPrinters = PrintServiceLookup.lookupPrintServices(null, null);
		if (allPrinters != null) {
			for (PrintService printer : allPrinters) {
				String printerName = printer.getName();
				if (isZimCloudPrinter(printerName)) {
					uninstallPrinter(printerName);
				}
			}
		}
		uninstallPort();
	}
	
	public static void uninstallPort() {
		File vbsHome = detectVBSScriptDir();
		if (vbsHome == null) {
			return;
		}
		String portName = "WebPrinterCloud_LPR";
		// In prnport.vbs, -d deletes a port and -r names it; nothing runs when no script directory
		// was found.
		String command = String.format("cscript \"%s/prnport.vbs\" -d -r \"%s\"", vbsHome.getPath(), portName);
		_exec(command);
	}
	
	public static void uninstallPrinter(String printerName) {
		File vbsHome = detectVBSScriptDir();
		if (vbsHome == null) {
			return;
		}
		// In prnmngr.vbs, -d deletes the printer named by -p; this returns silently when no script
		// directory exists.
		String command = String.format("cscript \"%s/prnmngr.vbs\" -d -p \"%s\"", vbsHome.getPath(), printerName);
		_exec(command);
	}
	
	/**
	 * Strips at most one label, checking the parenthesized form before the bare one for each label
	 * in turn, e.g. "Office(WebPrinterCloud)" gives "Office". Names without a label come back
	 * unchanged.
	 */
	public static String restoreLocalName(String printerName) {
		for (String name: new String[] {EN_NAME, CN_NAME, HK_NAME, TW_NAME}) {
			String nsuffix = "(" + name + ")";
			if (printerName.endsWith(nsuffix)) {
				printerName = printerName.substring(0,  printerName.length() - nsuffix.length());
				break;
			} else if (printerName.endsWith(name)) {
				printerName = printerName.substring(0,  printerName.length() - name.length());
				break;
			}
		}
		return printerName;
	}
	
	/**
	 * Accepts a label as a bare or parenthesized suffix, or as a "label(" prefix, the form
	 * getVirtualPrinterName builds, e.g. "WebPrinterCloud(PC01)".
	 */
	public static boolean isZimCloudPrinter(String printerName) {
		for (String name: new String[] {EN_NAME, CN_NAME, HK_NAME, TW_NAME}) {
			String nsuffix = "(" + name + ")";
			if (printerName.endsWith(nsuffix) || printerName.endsWith(name) || printerName.startsWith(name + "(")) {
				return true;
			}
		}
		return false;
	}
	
	public static File detectVBSScriptDir() {
		// The Windows directory defaults to C:/Windows unless the system property dir.windows is
		// set.
		String windir = System.getProperty("dir.windows", "C:/Windows");
		String paspath = windir + "/System32/Printing_Admin_Scripts";
		File result = null;
		File pasdir = new File(paspath);
		if (!pasdir.exists()) {
			return null;
		}
		// Only the three Chinese locale subfolders are probed, in CN, TW, HK order, and the first
		// that exists wins, so a folder without any of them yields null.
		for (String lang: new String[] {zh_CN, zh_TW, zh_HK}) {
			File dir = new File(pasdir, lang);
			if (dir.exists()) {
				result = dir;
				break;
			}
		}
		return result;
	}
	
	public static String detectScriptLang() {
		File dir = detectVBSScriptDir();
		if (dir == null) {
			return null;
		}
		// The folder name is itself the locale tag that getVirtualPrinterName compares with its zh
		// constants.
		String lang = dir.getName();
		return lang;
	}
}
