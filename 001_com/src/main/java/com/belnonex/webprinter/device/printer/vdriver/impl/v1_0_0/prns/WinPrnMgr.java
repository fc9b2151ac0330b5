/*
 * Manages Windows printers by running the system's printing admin VBScript files through cscript
 * and parsing their line-oriented, localized text output. Each managed printer sits on an LPR port
 * named PORT_NAME plus "_" plus a queue name. The install methods create that port first, then
 * pick a driver, then add the printer on the port. The driver is a per-capability custom driver
 * when one is present or can be fetched, otherwise DRIVER_NAME, or OLD_DRIVER_NAME when
 * DRIVER_NAME is absent. Printer info, port info and driver checks are cached for ten minutes in
 * one static cache, and DRIVER_NAME presence is memoized once per process.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.cache.Cache;
import com.belnonex.webprinter.cache.SimpleCache;
import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.device.printer.model.v1_0_0.cmd.MakePhantomDriverCommand;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util.ClientPhantomDriverUtils;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.run.vp.VirtualPrinterManager;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.DownloadUtils;
import com.belnonex.webprinter.utils.EnvUtils;
import com.belnonex.webprinter.utils.Exec;
import com.belnonex.webprinter.utils.TmpFile;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class WinPrnMgr extends AbstractPrnMgr implements PrnMgr {
	/**
	 * Language subfolders of the admin script folder, tried in the order zh-CN, zh-TW, zh-HK by
	 * detectVBSScriptDir; the first that exists wins.
	 */
	private static final String zh_CN = "zh-CN";
	private static final String zh_HK = "zh-HK";
	private static final String zh_TW = "zh-TW";
	
	/**
	 * These four names are the suffixes isZimCloudPrinter and detachLocalName look for; CN_NAME
	 * and HK_NAME hold the same text, so there are three distinct values.
	 */
	public static final String EN_NAME = "WebPrinterCloud" ;
	public static final String CN_NAME = "智睦云打印" ;
	public static final String TW_NAME = "智睦云列印" ;
	public static final String HK_NAME = "智睦云打印" ;
	/**
	 * Prefix of every port this class creates; the printer listings split printers by whether
	 * their port line contains PORT_NAME followed by "_".
	 */
	public static final String PORT_NAME = "WebPrinterCloud_LPR";
	/**
	 * Default driver for new printers; OLD_DRIVER_NAME replaces it when hasNewDriver reports
	 * DRIVER_NAME missing.
	 */
	public static final String DRIVER_NAME = "Webprinter Driver";
	public static final String OLD_DRIVER_NAME = "MS Publisher Color Printer";
	public static final String OLD_DRIVER_NAME2 = "Ghostscript PDF";

	@Override
	public String getVirtualPrinterName(String localName) {
		return localName;
	}
	
	/**
	 * Decides whether a value can be wrapped in double quotes on a cscript command line. It
	 * rejects null, any embedded double quote or ISO control character, and a trailing backslash,
	 * which would escape the closing quote. For example "Office 2F" passes, while "Office\" and a
	 * name containing a quote are refused.
	 */
	private static boolean isQuotableArgument(String value) {
		if(value == null || value.endsWith("\\"))
			return false;
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c == '"' || Character.isISOControl(c))
				return false;
		}
		return true;
	}
	
	/**
	 * Only acts when DRIVER_NAME is not installed, as reported by the memoized hasNewDriver. It
	 * then removes every printer on a PORT_NAME port through _uninstallPrinter, which does nothing
	 * when uninstalling is disabled, and it leaves the ports in place.
	 */
	public static void ensureNewestDrivers() {
		boolean hasNewDriverInstalled = hasNewDriver();
		if(hasNewDriverInstalled)
			return;
		
		// clear old and created zim printers
		WinPrnMgr mgr = new WinPrnMgr();
		List<String> list = mgr.listZimPrinters();
		for(String printer : list) {
			mgr._uninstallPrinter(printer);
		}
	}
	
	@Override
	public List<String> listPrinters() {
		File dir = detectVBSScriptDir();
		// Lists all printers with prnmngr.vbs -l; the output is a sequence of records, each opened
		// by a server-name header line.
		String command = String.format("cscript \"%s/prnmngr.vbs\" -l", dir.getPath());
		final StringBuffer printerName = new StringBuffer();
		final List<String> list = new ArrayList<String>();
		// parses the localized output of the printing admin scripts
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				line = line.trim();
				if("服务器名".equals(line)) {
					printerName.setLength(0);
				}
				else if(line.startsWith("打印机名")) {
					printerName.setLength(0);
					String name = line.substring("打印机名 ".length());
					printerName.append(name);
				}
				else if(line.startsWith("端口名")) {
					// A port line containing PORT_NAME + "_" marks a printer this class installed,
					// so it is left out here; listZimPrinters keeps exactly those instead.
					if(line.indexOf(PORT_NAME + "_") == -1) {
						list.add(printerName.toString());
					}
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		return list;
	}


	@Override
	boolean isZimCloudPrinter(String printerName) {
		String[] prefixes = new String[] { EN_NAME, CN_NAME, HK_NAME, TW_NAME };
		for(String name : prefixes) {
			String key = "(" + name + ")";
			if(printerName.endsWith(key) || printerName.endsWith(name)) {
				return true;
			}
		}
		return false;
	}

	public static File detectVBSScriptDir() {
		// The Windows folder comes from the system property "dir.windows" and defaults to
		// C:/Windows.
		String windir = System.getProperty("dir.windows", "C:/Windows");
		String paspath = windir + "/System32/Printing_Admin_Scripts";
		File result = null;
		File pasdir = new File(paspath);
		// Returns null when the Printing_Admin_Scripts folder does not exist.
		if(!pasdir.exists())
			return null;
		// A zh-* subfolder is chosen only because it exists, without checking that it holds
		// prnmngr.vbs.
		String[] langs = new String[] { zh_CN, zh_TW, zh_HK };
		for(String lang : langs) {
			File dir = new File(pasdir, lang);
			if(dir.exists()) {
				result = dir;
				break;
			}
		}
		// As a fallback, takes the first subfolder in listFiles order that contains prnmngr.vbs;
		// the result stays null when none does.
		if(result == null) {
			File[] dirs = pasdir.listFiles();
			if(dirs != null) {
				for(File dir : dirs) {
					if(new File(dir, "prnmngr.vbs").exists()) {
						result = dir;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public static String detectScriptLang() {
		// Returns the name of the chosen script folder, e.g. "zh-CN", or whatever fallback folder
		// detectVBSScriptDir found.
		File dir = detectVBSScriptDir();
		String lang = dir.getName();
		return lang;
	}
	
	@Override
	public synchronized void installPrinter(String printerName, String queueName, PrinterCapability cap) {
		File dir = detectVBSScriptDir();
		
		String installPrinterName = getVirtualPrinterName(printerName);
		
		String installQueueName = queueName;
		// The port name is built from the queue, so queue "q1" gives PORT_NAME + "_q1";
		// listZimPrinters later recognises the printer by that infix.
		String installPortName = PORT_NAME + "_" + installQueueName;
		
		// Checking the queue also covers the port name, because the port name is only a constant
		// prefix plus the queue.
		if(!isQuotableArgument(installPrinterName) || !isQuotableArgument(installQueueName)) {
			System.err.println("Invalid printer or queue name: " + installPrinterName);
			return;
		}
		
		String command = String.format("cscript \"%s/prnport.vbs\" -a -r \"%s\" -h 127.0.0.1 -o lpr -q \"%s\"", dir.getPath(), installPortName, installQueueName);
		_exec(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				System.out.println(line);
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) { }
		});
		
		String driver = DRIVER_NAME;
		if(!hasNewDriver()) {
			driver = OLD_DRIVER_NAME;
		}
		// Per-capability drivers are considered only with a capability and outside private-client
		// mode. A driver already installed under the md5-derived name is used at once. Otherwise,
		// and only when DRIVER_NAME is present, a cloud copy is installed; when no cloud copy
		// exists, a build request is sent instead.
		if(cap != null && !EnvUtils.isPrivateClient()) {
			String md5 = ClientPhantomDriverUtils.getMd5(cap);
			String customDriverName = ClientPhantomDriverUtils.getDriverName(md5);
			Boolean installed = detectDriver(customDriverName);
			if(installed != null && installed) {
				driver = customDriverName;
			}
			else {
				boolean hasNewDriver = hasNewDriver();
				if(hasNewDriver) {
					boolean hasCloud = ClientPhantomDriverUtils.hasCloudDriver(md5);
					if(hasCloud) {
						// tryInstallCloud can block this synchronized method for up to 60 seconds
						// while the download and install run.
						installed = tryInstallCloud(md5);
						if(installed) {
							driver = customDriverName;
						}
					}
					else {
						// The build request is sent without waiting for a reply, so this install
						// keeps the default driver.
						tryMakePhantomDriver(cap);
					}
				}
			}
		}
		
		// Output is only echoed, and nothing here checks whether the add worked;
		// installLitePrinter is the variant that checks the script output.
		String addPrinterCommand = String.format("cscript \"%s/prnmngr.vbs\" -a -p \"%s\" -r \"%s\" -m \"%s\"", dir.getPath(), installPrinterName, installPortName, driver);
		_exec(addPrinterCommand, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				System.out.println(line);
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) { }
		});
	}
	
	/**
	 * Created per instance from BeanContext; it sends the driver build request and fetches cloud
	 * driver metadata.
	 */
	WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	/**
	 * Wraps the capability in a MakePhantomDriverCommand request and sends it to a fixed client id
	 * with a null callback, so no response is handled.
	 */
	private void tryMakePhantomDriver(PrinterCapability cap) {
		MakePhantomDriverCommand command = new MakePhantomDriverCommand();
		command.setCapability(cap);
		WdrMessage<MakePhantomDriverCommand> request = WdrMessage.newRequest();
		request.setBody(command);
		wdrClientService.sendToClient("Anyprinter_Cloud", request, null);
	}

	/**
	 * Returns true at once if the driver is already listed. Otherwise it requests the cloud
	 * metadata and, in the callback, reads "url" from the response data. It then downloads that
	 * file to a temporary .exe, runs the installer and checks the driver list again. The caller
	 * waits on the AsyncLock until the callback finishes or 60000 ms pass.
	 */
	private boolean tryInstallCloud(String md5) {
		String driverName = ClientPhantomDriverUtils.getDriverName(md5);
		boolean installedBefore = detectDriver(driverName);
		if(installedBefore)
			return true;
		
		String url = ClientPhantomDriverUtils.getCloudUrl(md5);
		
		final AtomicBoolean success = new AtomicBoolean(false);
		final AsyncLock lock = AsyncLock.newLock();

		wdrClientService.prefetch(url, null, new WdrResponseCallback() {

			@Override
			public void onSuccess(WdrMessage<ResponseCommand> response) {
				try {
					// This url shadows the outer one: the outer is the metadata address, while
					// this one is the download location taken from the response body.
					String url = (String)response.getBody().getData().get("url");
					TmpFile tmpfile = TmpFile.createTmpFile(false, ".exe");
					DownloadUtils.NetworkConfig config = new DownloadUtils.NetworkConfig();
					DownloadUtils.downloadSingleThreaded(new URL(url), tmpfile.getFile(), config);
					boolean installed = ClientPhantomDriverUtils.tryInstall(tmpfile.getFile());
					// Success needs both the installer's own result and the driver appearing in
					// the prndrvr.vbs listing afterwards.
					if(installed) {
						Boolean installSuccess = detectDriver(driverName);
						if( installSuccess == null ) {
							installSuccess = false;
						}
						success.set(installSuccess);
					}
				} catch (Exception e) {
					e.printStackTrace();
					success.set(false);
				}
				finally {
					// Unlocking in finally releases the waiting caller even when the download or
					// install throws.
					lock.unlock();
				}
			}

			@Override
			public void onError(Throwable reason) {
				reason.printStackTrace();
				success.set(false);
				lock.unlock();
			}
		
		});
		
		// After the wait, the flag still reads false unless a callback set it, so a timeout counts
		// as failure.
		lock.lock(60 * 1000);
		
		return success.get();
	}

	/**
	 * Memo for DRIVER_NAME presence, filled on the first hasNewDriver call; nothing in this class
	 * resets it, so later driver changes, including those made by reinstallDriver, are not seen by
	 * it.
	 */
	private static Boolean _hasNewDriver = null;
	public static boolean hasNewDriver() {
		if(_hasNewDriver == null) {
			_hasNewDriver = detectDriver(DRIVER_NAME);
		}
		return _hasNewDriver;
	}
	
	/**
	 * Lists drivers with prndrvr.vbs -l and looks case-insensitively for a line containing the
	 * name followed by a comma. For example "Foo" matches a line containing "foo,3,Windows x64",
	 * but it also matches "My Foo,". It returns the flag boxed, never null.
	 */
	private static Boolean detectDriver(String name) {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prndrvr.vbs\" -l", dir.getPath());
		final AtomicBoolean found = new AtomicBoolean(false);
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				String keyword = name + ",";
				keyword = keyword.toLowerCase();
				if(line.toLowerCase().indexOf(keyword) != -1) {
					found.set(true);
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) { }
		});
		return found.get();
	}
	
	/**
	 * Deletes only the printer, not its port, and does nothing when uninstalling is disabled or
	 * the name cannot be quoted.
	 */
	private void _uninstallPrinter(String installPrinterName) {
		if(!uninstallPrinterEnabled())
			return;
		if(!isQuotableArgument(installPrinterName))
			return;
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnmngr.vbs\" -d -p \"%s\"", dir.getPath(), installPrinterName);
		_exec(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				System.out.println(line);
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) { }
		});
	}
	
	@Override
	public void uninstallPrinter(String localName) {
		// Removes the printer first and then the port derived from the local name.
		String installPrinterName = getVirtualPrinterName(localName);
		_uninstallPrinter(installPrinterName);
		_uninstallPort(localName);
	}

	private void _uninstallPort(String localName) {
		if(!uninstallPrinterEnabled())
			return;
		// The port name is PORT_NAME + "_" + the 32-character lowercase MD5 hex of localName, so
		// it only matches a port whose queue name is that digest.
		String installQueueName = DigestUtils.md5Hex(localName);
		String installPortName = PORT_NAME + "_" + installQueueName;
		
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnport.vbs\" -d -r \"%s\"", dir.getPath(), installPortName);
		_exec(command, Exec.DUMP_CALLBACK);
	}
	
	/**
	 * Deletes a port by its exact name; a null name fails isQuotableArgument, so updateLitePrinter
	 * can pass a missing port without effect.
	 */
	private void _uninstallPortByName(String portName) {
		if(!uninstallPrinterEnabled())
			return;
		if(!isQuotableArgument(portName))
			return;
		
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnport.vbs\" -d -r \"%s\"", dir.getPath(), portName);
		_exec(command, Exec.DUMP_CALLBACK);
	}
	
	public boolean uninstallPrinterEnabled() {
		// The global setting "webprinter.printer.uninstall.enabled" defaults to "true"; any other
		// value, including "TRUE", disables every uninstall path in this class.
		String enabled = GlobalEnvironment.getInstance().get("webprinter.printer.uninstall.enabled", "true");
		return "true".equals(enabled);
	}
	
	@Override
	public void clear() {
		if(!uninstallPrinterEnabled())
			return;
		
		// For each printer on a PORT_NAME port, deletes the printer and then the MD5-derived port
		// for that name.
		List<String> list = listZimPrinters();
		for(String name : list) {
			_uninstallPrinter(name);
			_uninstallPort(name);
		}
	}

	@Override
	public List<String> listZimPrinters() {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnmngr.vbs\" -l", dir.getPath());
		final StringBuffer printerName = new StringBuffer();
		final List<String> list = new ArrayList<>();
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				line = line.trim();
				if("服务器名".equals(line)) {
					printerName.setLength(0);
				}
				else if(line.startsWith("打印机名")) {
					printerName.setLength(0);
					String name = line.substring("打印机名 ".length());
					printerName.append(name);
				}
				else if(line.startsWith("端口名")) {
					// The opposite filter to listPrinters: only printers whose port line contains
					// PORT_NAME + "_" are returned.
					if(line.indexOf(PORT_NAME + "_") != -1) {
						list.add(printerName.toString());
					}
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		return list;
	}


	@Override
	public String detachLocalName(String printerFullName) {
		String[] prefixes = new String[] { EN_NAME, CN_NAME, HK_NAME, TW_NAME };
		for(String name : prefixes) {
			String key = "(" + name + ")";
			if(printerFullName.endsWith(key)) {
				int index = printerFullName.lastIndexOf(key);
				return printerFullName.substring(0, index);
			}
		}
		return printerFullName;
	}
	
	@Override
	public void reinstallDriver() {
		clear();
		uninstallDriver();
		pnpInstall();
		installDriver();
	}

	private void installDriver() {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prndrvr.vbs\" -a -m \"%s\"", dir.getPath(), DRIVER_NAME);
		Exec.execWithCallback(command, Exec.DUMP_CALLBACK);
	}

	private void uninstallDriver() {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prndrvr.vbs\" -d -m \"%s\"", dir.getPath(), DRIVER_NAME);
		Exec.execWithCallback(command, Exec.DUMP_CALLBACK);
	}

	private void pnpInstall() {
		// Runs lib/.gs/webprinter_enhance_driver.exe under the install directory with /silent and
		// waits for it to exit. Any exception is printed and swallowed, so reinstallDriver still
		// goes on to installDriver.
		File instDir = DirectoryUtils.getInstance().getInstallDir();
		File gsdir = new File(instDir, "lib/.gs");
		File inst = new File(gsdir, "webprinter_enhance_driver.exe");
		try {
			String cmd = inst.getPath() + " /silent";
			Process p = Exec.execWithCallback(cmd, Exec.DUMP_CALLBACK);
			p.waitFor();
		}
		catch(Exception ex) { 
			ex.printStackTrace();
		}
	}


	
	@Override
	public boolean isDriverInstalled() {
		return isDriverInstalled(DRIVER_NAME);
	}
	
	/**
	 * Caches one Boolean per driver name under "webprinter.prnmgr.installed." plus the name, for
	 * the cache's ten-minute lifetime.
	 */
	public boolean isDriverInstalled(String driverName) {
		String key = "webprinter.prnmgr.installed." + driverName;
		Boolean installed = (Boolean)cache.get(key);
		if(installed == null) {
			installed = this.isDriverInstalledNoCache(driverName);
			cache.put(key, installed);
		}
		return installed.booleanValue();
	}
	
	/**
	 * Parses driver-name lines, keeping the text after the label up to the first comma. So
	 * "Foo,3,Windows x64" yields "Foo". Drivers that VirtualPrinterManager counts as virtual are
	 * skipped. Unlike detectDriver, the match is exact, ignoring case.
	 */
	public boolean isDriverInstalledNoCache(String driverName) {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prndrvr.vbs\" -l", dir.getPath());
		final AtomicBoolean success = new AtomicBoolean(false);
		Process p = Exec.execWithCallback(command.toString(), new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				if(line.startsWith("驱动程序名")) {
					String driver = line.substring("驱动程序名 ".length());
					int index = driver.indexOf(",");
					if(index != -1) {
						driver = driver.substring(0, index);
					}
					if(VirtualPrinterManager.isVirtualPrinter(driver))
						return;
					if(driverName.equalsIgnoreCase(driver)) {
						success.set(true);
					}
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		try {
			// Waits at most 120 seconds; on interrupt it returns whatever matches were seen so
			// far.
			p.waitFor(120, TimeUnit.SECONDS);
		}
		catch(InterruptedException ex) { 
			ex.printStackTrace();
		}
		return success.get();
	}
	
	@Override
	public List<String> listInstalledDrivers() {
		final List<String> list = new ArrayList<String>(); 
		{
			File dir = detectVBSScriptDir();
			String command = String.format("cscript \"%s/prndrvr.vbs\" -l", dir.getPath());
			Process p = Exec.execWithCallback(command.toString(), new Exec.ExecCallback() {
				@Override
				public void onStdout(String line) {
					if(line.startsWith("驱动程序名")) {
						String driver = line.substring("驱动程序名 ".length());
						int index = driver.indexOf(",");
						if(index != -1) {
							driver = driver.substring(0, index);
						}
						if(!StringUtils.isEmpty(driver)) {
							if(VirtualPrinterManager.isVirtualPrinter(driver))
								return;
							list.add(driver);
						}
					}
				}
				@Override
				public void onStderr(String line) {
					System.err.println(line);
				}
				@Override
				public void onStart(Process p) {
					
				}
			});
			try {
				p.waitFor(120, TimeUnit.SECONDS);
			}
			catch(InterruptedException ex) { 
				ex.printStackTrace();
			}
		}
		return list;
	}

	public List<Map<String, Object>> listJobs() {
		List<Map<String, Object>> list = new ArrayList<>();
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnjobs.vbs\" -l", dir.getPath());
		Exec.execWithCallback(command, Exec.DUMP_CALLBACK);
		
		return list;
	}
	
	/**
	 * Static, so every instance shares it; entries expire after 10 * 60 * 1000 ms and hold printer
	 * infos, port infos and driver-installed flags.
	 */
	private static Cache<String, Object> cache = new SimpleCache<String, Object>().setCacheTTL(10 * 60 * 1000);
	
	@Override
	public Map<String, Map<String, Object>> listPrinterInfos() {
		String cacheKey = "allPrinterInfos";
		Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cache.get(cacheKey);
		if(map == null) {
			map = _listPrinterInfosNoCache();
			cache.put(cacheKey, map);
		}
		return map;
	}
	
	/**
	 * Builds one map per record, opened at the server-name header. The printer-name line stores
	 * the map under that name, and later port, driver and data-type lines fill the same map. The
	 * keys are name, port, driver and protocol, and driver keeps the full text after its label,
	 * commas included.
	 */
	private Map<String, Map<String, Object>> _listPrinterInfosNoCache() {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnmngr.vbs\" -l", dir.getPath());
		final Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		final AtomicReference<Map<String, Object>> ref = new AtomicReference<Map<String, Object>>();
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				line = line.trim();
				if("服务器名".equals(line)) {
					ref.set(new HashMap<String, Object>());
				}
				else if(line.startsWith("打印机名")) {
					String name = line.substring("打印机名 ".length());
					Map<String, Object> map = ref.get();
					map.put("name", name);
					result.put(name, map);
				}
				else if(line.startsWith("端口名")) {
					String name = line.substring("端口名 ".length());
					Map<String, Object> map = ref.get();
					map.put("port", name);
				}
				else if(line.startsWith("驱动程序名")) {
					String name = line.substring("驱动程序名 ".length());
					Map<String, Object> map = ref.get();
					map.put("driver", name);
				}
				else if(line.startsWith("数据类型")) {
					String name = line.substring("数据类型 ".length());
					Map<String, Object> map = ref.get();
					map.put("protocol", name);
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		return result;
	}
	
	public Map<String, Map<String, Object>> listPortInfos() {
		// Same caching pattern as listPrinterInfos, under the key "allPortInfos".
		String cacheKey = "allPortInfos";
		Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) cache.get(cacheKey);
		if(map == null) {
			map = _listPortInfosNoCache();
			cache.put(cacheKey, map);
		}
		return map;
	}

	/**
	 * Parses prnport.vbs -l records into maps keyed by port name, with name, host, protocol and
	 * queue as strings and port as an Integer. The port-number label shares only its first two
	 * characters with the port-name label, so the startsWith checks do not collide.
	 */
	public Map<String, Map<String, Object>> _listPortInfosNoCache() {
		File dir = detectVBSScriptDir();
		String command = String.format("cscript \"%s/prnport.vbs\" -l", dir.getPath());
		final Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		final AtomicReference<Map<String, Object>> ref = new AtomicReference<Map<String, Object>>();
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				line = line.trim();
				if("服务器名".equals(line)) {
					ref.set(new HashMap<String, Object>());
				}
				else if(line.startsWith("端口名")) {
					String name = line.substring("端口名 ".length());
					Map<String, Object> map = ref.get();
					map.put("name", name);
					result.put(name, map);
				}
				else if(line.startsWith("主机地址")) {
					String name = line.substring("主机地址 ".length());
					Map<String, Object> map = ref.get();
					map.put("host", name);
				}
				else if(line.startsWith("协议")) {
					String name = line.substring("协议 ".length());
					Map<String, Object> map = ref.get();
					map.put("protocol", name);
				}
				else if(line.startsWith("队列")) {
					String name = line.substring("队列 ".length());
					Map<String, Object> map = ref.get();
					map.put("queue", name);
				}
				else if(line.startsWith("端口编号")) {
					String name = line.substring("端口编号 ".length());
					Map<String, Object> map = ref.get();
					// A value such as "515" is stored as 515; an empty or non-numeric value leaves
					// the "port" key absent.
					if(!StringUtils.isEmpty(name)) {
						Integer port = null;
						try {
							port = Integer.valueOf(name);
							map.put("port", port);
						}
						catch(Exception ex) { }
					}
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		return result;
	}

	@Override
	public void cancelJob(String deviceName, String name) {
		String jobId = getJobIdByName(deviceName, name);
		if(StringUtils.isEmpty(jobId) || !isQuotableArgument(jobId))
			return;
		File dir = detectVBSScriptDir();
		String QUOTE = "\"";
		String command = String.format("cscript " + QUOTE + "%s/prnjobs.vbs" + QUOTE + " -x -j " + QUOTE + "%s" + QUOTE, dir.getPath(), jobId);
		Exec.execWithCallback(command, Exec.DUMP_CALLBACK);
	}

	/**
	 * Each job record opens with the job-id line, which resets both match flags. Printer and
	 * document lines set their flag on a case-insensitive match, and the data-type line closes the
	 * record. A later match overwrites an earlier one, so the last matching job wins; for example
	 * job "12" on the printer with document "a.pdf" returns "12", and no match returns null.
	 */
	private String getJobIdByName(String deviceName, final String jobName) {
		if(!isQuotableArgument(deviceName))
			return null;
		File dir = detectVBSScriptDir();
		String QUOTE = "\"";
		String command = String.format("cscript " + QUOTE + "%s/prnjobs.vbs" + QUOTE + " -l -p " + QUOTE + "%s" + QUOTE, dir.getPath(), deviceName);
		final AtomicReference<String> resultJobIdRef = new AtomicReference<String>();
		final AtomicReference<String> currentJobIdRef = new AtomicReference<String>();
		final AtomicBoolean printerMatch = new AtomicBoolean(false);
		final AtomicBoolean jobNameMatch = new AtomicBoolean(false);
		Exec.execWithCallback(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				line = line.trim();
				if(StringUtils.isEmpty(line)) {
					return;
				}
				String jobIdKey = "作业 id ";
				String printerKey = "打印机 ";
				String docKey = "文档 ";
				String typeKey = "数据类型 ";
				if( line.startsWith(jobIdKey)) {
					String jobId = line.substring(jobIdKey.length()).trim();
					currentJobIdRef.set(jobId);
					printerMatch.set(false);
					jobNameMatch.set(false);
				}
				else if(line.startsWith(printerKey)){
					String printerName = line.substring(printerKey.length()).trim();
					if(deviceName.equalsIgnoreCase(printerName)) {
						printerMatch.set(true);
					}
				}
				else if(line.startsWith(docKey)){
					String docName = line.substring(docKey.length()).trim();
					if(docName.equalsIgnoreCase(jobName)) {
						jobNameMatch.set(true);
					}
				}
				else if(line.startsWith(typeKey)){
					if(printerMatch.get() 
						&& jobNameMatch.get()) 
					{
						resultJobIdRef.set(currentJobIdRef.get());
					}
					// Clearing the current id means a data-type line arriving without a new job-id
					// line cannot reuse the previous job's id.
					currentJobIdRef.set(null);
					
				}
			}
			@Override
			public void onStderr(String line) {
				System.err.println(line);
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		return resultJobIdRef.get();
	}

	@Override
	public boolean installLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom) {
		File dir = detectVBSScriptDir();
		
		String installPrinterName = getVirtualPrinterName(printerName);
		
		String installQueueName = queueName;
		String installPortName = PORT_NAME + "_" + installQueueName;
		
		if(!isQuotableArgument(installPrinterName) || !isQuotableArgument(installQueueName) || !isQuotableArgument(host)) {
			System.err.println("Invalid printer, queue or host name: " + installPrinterName);
			return false;
		}
		
		String command = String.format("cscript \"%s/prnport.vbs\" -a -r \"%s\" -h \"%s\" -o lpr -q \"%s\"", dir.getPath(), installPortName, host, installQueueName);
		
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		
		_exec(command, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				stdout.append(line).append("\n");
			}
			@Override
			public void onStderr(String line) {
				stderr.append(line).append("\n");
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		
		// The port step counts as successful only if its stdout mentions the port name; otherwise
		// the collected stderr is printed.
		boolean success = stdout.indexOf(installPortName) != -1;
		if(!success) {
			System.err.println(stderr);
			 return false;
		}
		
		String driver = DRIVER_NAME;
		if(!hasNewDriver()) {
			driver = OLD_DRIVER_NAME;
		}
		if(enablePhantom && !EnvUtils.isPrivateClient()) {
			if(cap != null) {
				String md5 = ClientPhantomDriverUtils.getMd5(cap);
				String customDriverName = ClientPhantomDriverUtils.getDriverName(md5);
				Boolean installed = detectDriver(customDriverName);
				if(installed != null && installed) {
					driver = customDriverName;
				}
				else {
					boolean hasNewDriver = hasNewDriver();
					if(hasNewDriver) {
						boolean hasCloud = ClientPhantomDriverUtils.hasCloudDriver(md5);
						if(hasCloud) {
							installed = tryInstallCloud(md5);
							if(installed) {
								driver = customDriverName;
							}
						}
						else {
							tryMakePhantomDriver(cap);
						}
					}
				}
			}
		}
		
		String addPrinterCommand = String.format("cscript \"%s/prnmngr.vbs\" -a -p \"%s\" -r \"%s\" -m \"%s\"", dir.getPath(), installPrinterName, installPortName, driver);
		
		StringBuffer addPrinterStdout = new StringBuffer();
		StringBuffer addPrinterStderr = new StringBuffer();
		
		_exec(addPrinterCommand, new Exec.ExecCallback() {
			@Override
			public void onStdout(String line) {
				addPrinterStdout.append(line).append("\n");
			}
			@Override
			public void onStderr(String line) {
				addPrinterStderr.append(line).append("\n");
			}
			@Override
			public void onStart(Process p) {
				
			}
		});
		
		// The printer step likewise counts as successful only if its stdout mentions the printer
		// name.
		boolean printerAdded = addPrinterStdout.indexOf(installPrinterName) != -1;
		if(!printerAdded) {
			System.err.println(addPrinterStderr);
			return false;
		}
		return true;
	}

	@Override
	public void updateLitePrinter(String printerName, String queueName, String host, PrinterCapability cap, boolean enablePhantom) {
		String installQueueName = queueName;
		String installPortName = PORT_NAME + "_" + installQueueName;
		
		Map<String, Map<String, Object>> printerInfos = listPrinterInfos();
		Map<String, Object> info = printerInfos.get(printerName);
		// On a cache miss, the printer list is reread once and the cache is replaced, since a
		// printer added within the last ten minutes would not be in the cached map.
		if(info == null) {
			printerInfos = _listPrinterInfosNoCache();
			cache.put("allPrinterInfos", printerInfos);
			info = printerInfos.get(printerName);
		}
		
		String port = info == null ? null : (String)info.get("port");
		if(installPortName.equals(port))
			return;
		
		// The old printer and its actual port are removed before the fresh install; for an unknown
		// printer the port is null, the port delete returns early, and the install runs as new.
		this._uninstallPrinter(printerName);
		this._uninstallPortByName(port);
		
		this.installLitePrinter(printerName, queueName, host, cap, enablePhantom);
	}
	
}
