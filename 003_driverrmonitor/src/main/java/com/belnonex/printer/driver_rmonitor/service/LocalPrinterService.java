/*
 * Declares the same register and destory pair as PrinterMonitorService, taking a settings map and
 * a listener.
 */
package com.belnonex.printer.driver_rmonitor.service;

import java.util.Map;

public interface LocalPrinterService {

	/******
	 * 注册监听
	 ******/
	public void register(Map<String, Object> param, MonotorListener monitorEvent);

	/******
	 * 销毁监听
	 ******/
	public void destory() ;

}
