/*
 * Implements printer queries on Windows by running the prnmngr.vbs script through VBSExecutor and
 * parsing its output lines with VBSResultInterpreter. Each query sets a start tag on a Syntax
 * object, and the interpreter returns a list of maps keyed by labels in the script output; each
 * map is read here as one printer. Setting the default runs the script with -t, and temporary
 * switches use DefaultPrinterScope to save and later restore the old default.
 */
package com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.nativ;

import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.DefaultPrinterScope;
import com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.NativePrinterService;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.prns.WinPrnMgr;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util.VBSExecutor;
import com.belnonex.webprinter.device.printer.vdriver.impl.v1_0_0.util.VBSResultInterpreter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowsNativePrinterService implements NativePrinterService {

	@Override
	public String getDefaultPrinter() {
		// -g asks the script for the default printer. The first parsed map's value under the start
		// tag is the name, and the method returns null when nothing parses.
		String[] lines = VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-g" });
		VBSResultInterpreter intepreter = new VBSResultInterpreter();
		VBSResultInterpreter.Syntax syntax = new VBSResultInterpreter.Syntax();
		syntax.setStartTag("默认打印机是");
		List<Map<String, String>> list = intepreter.interprete(lines, syntax);
		if((list != null) && (list.size()>0)){
			Map<String, String> map = list.get(0);
			String defaultPrinter = map.get("默认打印机是");
			return defaultPrinter;
		}
		return null;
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
		// The name is wrapped in double quotes so that a name containing spaces reaches the script
		// as one argument.
		VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-t", "-p", '"' + printerName + '"' });
	}

	@Override
	public Set<String> listPrinters() {
		// LinkedHashSet keeps the script's listing order and drops names that are duplicates after
		// trimming.
		Set<String> printers = new LinkedHashSet<String>();
		String tag = "打印机名";
		String[] lines = VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-l" });
		VBSResultInterpreter intepreter = new VBSResultInterpreter();
		VBSResultInterpreter.Syntax syntax = new VBSResultInterpreter.Syntax();
		syntax.setStartTag(tag);
		List<Map<String, String>> list = intepreter.interprete(lines, syntax);
		// Both branches return the same set, so output with no records gives an empty set rather
		// than null.
		if((list != null) && (list.size()>0)){
			for (Map<String, String> e : list) {
				String printer = e.get(tag);
				printers.add(printer.trim());
			}
			return printers;
		}
		return printers;
	}

	@Override
	public Map<String, Boolean> listPrintersWithStatus() {
		Map<String, Boolean> printers = new LinkedHashMap<String, Boolean>();
		String tag = "打印机名";
		String[] lines = VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-l" });
		VBSResultInterpreter intepreter = new VBSResultInterpreter();
		VBSResultInterpreter.Syntax syntax = new VBSResultInterpreter.Syntax();
		syntax.setStartTag(tag);
		List<Map<String, String>> list = intepreter.interprete(lines, syntax);
		if((list != null) && (list.size()>0)){
			for (Map<String, String> e : list) {
				String printer = e.get(tag);
				if(printer != null){
					printer = printer.trim();
				}
				String statusText = e.get("打印机状态");
				if(statusText != null){
					statusText = statusText.trim();
				}
				// A printer counts as usable unless its trimmed status equals the 其他 label. A
				// missing status is null, which does not equal it, so that printer is reported as
				// true.
				boolean valid = !"其他".equals(statusText);
				// The key is null when a record has no name, and LinkedHashMap accepts one null
				// key. A later entry with the same trimmed name overwrites the earlier one.
				printers.put(printer, valid);
			}
			return printers;
		}
		return printers;
	}

	@Override
	public boolean isDriverInstalled(String driverName) {
		// Builds a fresh WinPrnMgr on each call and delegates the driver check to it.
		WinPrnMgr mgr = new WinPrnMgr();
		return mgr.isDriverInstalled(driverName);
	}

	@Override
	public Map<String, String> listPrintersWithStatusDetail() {
		Map<String, String> printers = new LinkedHashMap<String, String>();
		String tag = "打印机名";
		String[] lines = VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-l" });
		VBSResultInterpreter intepreter = new VBSResultInterpreter();
		VBSResultInterpreter.Syntax syntax = new VBSResultInterpreter.Syntax();
		syntax.setStartTag(tag);
		List<Map<String, String>> list = intepreter.interprete(lines, syntax);
		if((list != null) && (list.size()>0)){
			for (Map<String, String> e : list) {
				String printer = e.get(tag);
				if(printer != null){
					printer = printer.trim();
				}
				// Reads the detected-error-status field instead of the printer status and stores
				// its trimmed text, which may be null.
				String statusText = e.get("检测到的错误状态");
				if(statusText != null){
					statusText = statusText.trim();
				}
				printers.put(printer, statusText);
			}
			return printers;
		}
		return printers;
	}

	@Override
	public Map<String, String> getPrinterWithDetail(String deviceName) {
		String tag = "打印机名";
		String[] lines = VBSExecutor.getInstance().execute("prnmngr.vbs", new String[] { "-l" });
		VBSResultInterpreter intepreter = new VBSResultInterpreter();
		VBSResultInterpreter.Syntax syntax = new VBSResultInterpreter.Syntax();
		syntax.setStartTag(tag);
		List<Map<String, String>> list = intepreter.interprete(lines, syntax);
		if((list != null) && (list.size()>0)){
			for (Map<String, String> e : list) {
				String printer = e.get(tag);
				if(printer != null){
					printer = printer.trim();
				}
				// Matching ignores case and uses the trimmed name. The first match returns the
				// interpreter's own map as it is, and a null deviceName throws
				// NullPointerException here.
				if(deviceName.equalsIgnoreCase(printer)){
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getPrinterPortDetail(String dp) {
		listPortDetails();
		
		return null;
	}

	private List<Map<String, String>> listPortDetails() {
		return null;
	}
}
