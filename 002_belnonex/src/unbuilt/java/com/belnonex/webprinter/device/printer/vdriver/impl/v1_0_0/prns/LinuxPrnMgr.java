/*
 * Manages virtual printer queues on Linux by running the lpadmin and lpstat command-line tools.
 * Queues are added with lpadmin pointing at an lpd URI on port 39915, removed with lpadmin -x, and
 * discovered by parsing lpstat -v output in its English or localized form. A queue counts as one
 * of this program's printers when its name ends with CN_NAME or its device URI is lpd on port
 * 39915; clear and listZimPrinters apply that test to the lpstat listing. Driver methods do
 * nothing and report the driver as installed.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns.PrnMgr;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.RequestMeta;
import com.belnonex.webprinter.utils.RequestParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LinuxPrnMgr extends AbstractPrnMgr implements PrnMgr {

	public static final String CN_NAME = "\u667a\u7766\u4e91\u6253\u5370";

	/**
	 * URL-decodes the name, then turns spaces into underscores and ASCII parentheses into
	 * full-width ones. For example, My%20Printer (A) becomes My_Printer_（A）. A plus sign also
	 * decodes to a space and so ends up as an underscore.
	 */
	@Override
	public String getVirtualPrinterName(String localName) {
		try {
			localName = URLDecoder.decode(localName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return localName.replaceAll(" ", "_").replaceAll("\\(", "（").replaceAll("\\)","）");
	}

	/**
	 * True when the name ends with CN_NAME, with or without parentheses around it. Both forms are
	 * checked because a name ending in the parenthesized form ends with a closing parenthesis, not
	 * with CN_NAME.
	 */
	@Override
	boolean isZimCloudPrinter(String printerName) {
		String arr[] = new String[]{CN_NAME};
		for(String s : arr) {
			String key = "(" + s + ")";
			if (printerName.endsWith(key) || printerName.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void uninstallPrinter(String localName) {
		String installPrinterName = getVirtualPrinterName(localName);
		_uninstallPrinter(installPrinterName);
	}

	/**
	 * Removes the queue by its exact installed name, so callers must pass the converted name:
	 * uninstallPrinter converts it first, and clear passes names straight from lpstat.
	 */
	protected void _uninstallPrinter(String printerName) {
		File lpadmin = searchLpadmin();
		String exec = "lpadmin";
		if (lpadmin != null) {
			exec = lpadmin.getPath();
		}
		String command = String.format("%s -x %s", exec, singleArg(printerName));
		_exec(command);
	}

	/**
	 * Rejects whitespace, quotes and backslashes so each value stays one whitespace-free token of
	 * the command string. Null passes through and is printed as null by String.format.
	 */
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
	 * Returns the first existing path in this fixed order, or null, in which case callers fall
	 * back to the bare command name.
	 */
	protected File searchLpadmin() {
		String paths[] = new String[]{"/usr/sbin/lpadmin","/usr/bin/lpadmin","/bin/lpadmin"};
		for(String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	private File searchLpstat() {
		String paths[] = new String[]{"/usr/sbin/lpstat","/usr/bin/lpstat","/bin/lpstat"};
		for(String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	@Override
	public void clear() {
		List<String> list = listPrinters();
		Map<String,Map<String,Object>> infos = listPrinterInfos();
		for(String name : list) {
			if (isZimCloudPrinter(name) || _matchZimPrinterPort(name, infos)) {
				_uninstallPrinter(name);
			}
		}
	}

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


		// queue pointing at the local lpd endpoint, using the bundled ppd
		String command = String.format("%s -p %s -E -v lpd://localhost:39915/%s -P "+ confDir.getPath() +"/VPrinter.ppd -o port-monitor=none -o job-quota-period=86400000 -o cupsIPPSupplies=false -o cupsSNMPSupplies=false", exec,singleArg(installPrinterName),singleArg(installQueueName));
		_exec(command);
	}

	@Override
	public List<String> listPrinters() {
		return listPrintersWithLpstat();
	}

	/**
	 * Falls back to the Java printing lookup when no lpstat binary exists; that list is already
	 * filtered to this program's printers, while the lpstat list holds every queue. Empty or
	 * failed output gives an empty list.
	 */
	protected List<String> listPrintersWithLpstat() {
		File lpstat = searchLpstat();
		if (lpstat==null) {
			return listPrintersWithJavaPrinting();
		}
		String path = lpstat.getPath();

		String command = String.format("%s -v", path);
		List<String> printers = new ArrayList<String>();
		String result = _execWithReturn(command);
		if (result == null || "".equals(result)) {
			return printers;
		}
		String lines[] = result.split("\n");
		for(String line : lines) {
			String key1 = "用于";
			String key2 = "的设备";
			String enKey = "device for ";
			int enIndex = line.indexOf(enKey);
			int index0 = enIndex != -1 ? enIndex : line.indexOf(key1);
			if (index0 !=-1) {
				String name = line.substring(index0+(enIndex != -1 ? enKey.length() : key1.length())).trim();

				int index = name.indexOf(enIndex != -1 ? ": " : key2);
				if (index !=-1) {
					name = name.substring(0,index).trim();
				}

				try {
					name = URLDecoder.decode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				printers.add(name);
			}
		}
		return printers;
	}

	@Override
	public String detachLocalName(String printerFullName) {
		String arr[] = new String[]{CN_NAME};
		for(String s : arr) {
			String key = "(" + s + ")";
			if (printerFullName.endsWith(key)) {
				int index = printerFullName.lastIndexOf(key);
				return printerFullName.substring(0,index);
			}
		}
		return null;
	}

	@Override
	public void reinstallDriver() {
		// nothing.
	}

	@Override
	public boolean isDriverInstalled() {
		return true;
	}

	@Override
	public List<String> listInstalledDrivers() {
		return new ArrayList<String>();
	}

	@Override
	public List<String> listZimPrinters() {
		// Uses the same membership test as clear, but returns each name converted by
		// getVirtualPrinterName, as installPrinter converts its names.
		List<String> printers = listPrinters();
		List<String> ret = new ArrayList<String>();
		Map<String,Map<String,Object>> infos = listPrinterInfos();
		for(String p : printers) {
			if (isZimCloudPrinter(p) || _matchZimPrinterPort(p, infos)) {
				p = getVirtualPrinterName(p);
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * True only when lpstat reported the queue and its device URI parses to port 39915 with a
	 * protocol containing lpd. Unknown names and URIs that fail to parse give false.
	 */
	private boolean _matchZimPrinterPort(String name, Map<String, Map<String, Object>> infos) {
		Map<String,Object> info = infos.get(name);
		if (info == null) {
			return false;
		}
		String url = (String)info.get("port");
		// e.g. lpd://localhost:39915/7128E_b-Queue1
        String here = "";
        try {
            RequestMeta meta = RequestParser.parse(url, here);
            if(meta.getPort() ==39915 ) {
                if (meta.getProtocol().indexOf("lpd") !=-1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}

	@Override
	public void cancelJob(String deviceName, String jobName) {
		// 暂时什么也不做。
	}

	@Override
	public void installLitePrinter(String printerName, String queueName, String host, PrinterCapability cap) {
		// The host is also checked by singleArg, because it is pasted into the URI outside the
		// format arguments.
		String installQueueName = queueName;
		String installPrinterName = getVirtualPrinterName(printerName);

		File lpadmin = searchLpadmin();
		String exec = "lpadmin";
		if (lpadmin != null) {
			exec = lpadmin.getPath();
		}


		File installDir = DirectoryUtils.getInstance().getInstallDir();
		File confDir = new File(installDir,"conf");


		// queue pointing at the lpd endpoint on the given host, using the bundled ppd
		String command = String.format("%s -p %s -E -v lpd://"+singleArg(host)+":39915/%s -P "+ confDir.getPath() +"/VPrinter.ppd -o job-quota-period=86400000 -o cupsIPPSupplies=false -o cupsSNMPSupplies=false", exec,singleArg(installPrinterName),singleArg(installQueueName));
		_exec(command);
	}

	@Override
	public void updateLitePrinter(String printerName, String queueName, String host, PrinterCapability cap) {
		printerName = getVirtualPrinterName(printerName);

		Map<String, Map<String, Object>> infos = listPrinterInfos();
		Map<String,Object> info = infos.get(printerName);
		// The queue is reinstalled only when it is missing or its URI's domain or path differs
		// from host or queueName. A matching queue is left untouched.
		boolean match = true;
		if (info == null) {
			match = false;
		}else{
			String url = (String)info.get("port");
			RequestMeta meta = RequestParser.parse(url, "");
			match = StringUtils.equals(host, meta.getDomain())
			&& StringUtils.equals(queueName, meta.getPath());
		}
		if (!match) {
			_uninstallPrinter(printerName);
			installLitePrinter(printerName, queueName, host, cap);
		}
	}

	@Override
	public Map<String, Map<String, Object>> listPrinterInfos() {
		// parses the lines of "lpstat -v", either "device for NAME: URI" or the localized form
		File lpstat = searchLpstat();
		if (lpstat == null) {
			return new HashMap<String,Map<String,Object>>();
		}
		String path = lpstat.getPath();
		String command = String.format("%s -v", path);
		String result = _execWithReturn(command);
		String lines[] = result.split("\n");
		Map<String,Map<String,Object>> map = new HashMap<String,Map<String,Object>>();
		String enKey = "device for ";
		String key1 = "用于";
		String key2 = "的设备";
		for(String line : lines) {
			int enIndex = line.indexOf(enKey);
			// English lines give the name before the first colon and space, and the text after the
			// colon as the port. The line is cut from its start by the key's length, so the line
			// is expected to begin with the key.
			if (enIndex !=-1) {
				String s = line.substring(enKey.length());
				int index = s.indexOf(": ");
				String name = s.substring(0,index);
				try {
					name = URLDecoder.decode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String port = s.substring(index+1);
				Map<String,Object> info = new HashMap<String,Object>();
				map.put(name, info);
				info.put("name", name);
				info.put("port", port);
			}else{
				int index0 = line.indexOf(key1);

				if (index0 !=-1) {
					String name = line.substring(index0+key1.length()).trim();

					int index = name.indexOf(key2);
					if (index !=-1) {
						name = name.substring(0,index).trim();
					}
					try {
						name = URLDecoder.decode(name, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The port is whatever follows the second marker, with leading ASCII or
					// full-width colons and surrounding spaces removed. If that marker is absent,
					// the port is stored as an empty string.
					int portIndex = line.indexOf(key2, index0);
					String port = portIndex != -1 ? StringUtils.stripStart(line.substring(portIndex+key2.length()).trim(), ":：").trim() : "";
					Map<String,Object> info = new HashMap<String,Object>();
					map.put(name, info);
					info.put("name", name);
					info.put("port", port);
				}
			}
		}
		return map;
	}

}
