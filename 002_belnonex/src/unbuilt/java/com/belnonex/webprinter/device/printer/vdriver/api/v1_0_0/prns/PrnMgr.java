/*
 * Declares operations for managing virtual printers and their driver on the host. It covers
 * installing, updating, uninstalling and listing printers, and mapping device ids to local printer
 * names and back. It also covers checking or reinstalling the driver, cancelling jobs, and
 * enumerating installed printers with info maps keyed first by printer name and then by info key.
 */
package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0.prns;

import com.belnonex.webprinter.device.printer.model.v1_0_0.PrinterCapability;

import java.util.List;
import java.util.Map;

public interface PrnMgr {

	void uninstallPrinter(String printerName);

	void clear();

	/**
	 * Takes the device id, the driver name to install against and the capability to apply.
	 */
	void installPrinter(String deviceId, String printerDriverName, PrinterCapability capability);

	List<String> listPrinters();
	
	String getVirtualPrinterName(String deviceId);
	
	String detachLocalName(String localPrinterName);

	void reinstallDriver();

	boolean isDriverInstalled();
	
	List<String> listInstalledDrivers();
	/**
	 * 列出所有的zim虚拟打印机的本机名称
	 * @return
	 */
	List<String> listZimPrinters();
	
	void cancelJob(String deviceId, String jobId);
	
	/**
	 * 安装轻量级打印机
	 * @param deviceId
	 * @param printerDriverName
	 * @param portMonitorName
	 * @param capability
	 */
	void installLitePrinter(String deviceId, String printerDriverName, String portMonitorName,PrinterCapability capability);

	/**
	 * Takes the same arguments as installLitePrinter, including the port monitor name, for a
	 * printer that already exists.
	 */
	void updateLitePrinter(String deviceId, String printerDriverName,String portMonitorName, PrinterCapability capability);

	
	/**
	 * 查询安装的打印机列表，及它们的InfoMessage (Printer enumeration [win32])
	 * 
	 * @return First Key: printerName, Second Key:InfoKey
	 */
	Map<String, Map<String, Object>> listPrinterInfos();

	
}
