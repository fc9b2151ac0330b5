/*
 * Platform-neutral contract for reading and changing the operating system's printers. It covers
 * getting and setting the default, listing names with plain or detailed status, per-printer
 * properties, driver presence and port details. setDefaultPrinterTemporarily returns a
 * DefaultPrinterScope whose restore() puts the old default back.
 */
package com.belnonex.webprinter.device.printer.vdriver.api.v1_0_0;

import java.util.Map;
import java.util.Set;

public interface NativePrinterService {
	/**
	 * 取缺省打印机名
	 * 
	 * @return
	 */
	public String getDefaultPrinter();

	/**
	 * 设置缺省打印机
	 * 
	 * @param printerName
	 */
	public void setDefaultPrinter(String printerName);

	/**
	 * 列出所有打印机名
	 * 
	 * @return
	 */
	public Set<String> listPrinters();

	/**
	 * 列出所有打印机名和状态
	 * 
	 * @return
	 */
	public Map<String, Boolean> listPrintersWithStatus();

	/**
	 * 列出所有打印机名和详细状态
	 * 
	 * @return
	 */
	public Map<String, String> listPrintersWithStatusDetail();

	/**
	 * 查询指定打印机的属性
	 * @param deviceName
	 * @return
	 */
	public Map<String,String> getPrinterWithDetail(String deviceName);
	
	public boolean isDriverInstalled(String driverName);

	public DefaultPrinterScope setDefaultPrinterTemporarily(String printerName);
	
	public Map<String, String> getPrinterPortDetail(String dp);
}
