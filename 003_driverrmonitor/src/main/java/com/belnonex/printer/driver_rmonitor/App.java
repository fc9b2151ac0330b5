/*
 * Starts the printer monitor with fixed Windows paths and prints every printer list it reports,
 * ignoring job events.
 */
package com.belnonex.printer.driver_rmonitor;

import com.belnonex.printer.driver_rmonitor.bean.JobInfo;
import com.belnonex.printer.driver_rmonitor.bean.PrinterInfo;
import com.belnonex.printer.driver_rmonitor.service.MonotorListener;
import com.belnonex.printer.driver_rmonitor.service.PrinterMonitorService;
import com.belnonex.printer.driver_rmonitor.service.impl.PrinterMonitorServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App {
	public static void main(String[] args) {
		System.out.println("Hello World!");
		PrinterMonitorService service = new PrinterMonitorServiceImpl();
		Map<String, Object> param = new HashMap<>();
		// The executable is relaunched whenever its heartbeat goes stale; monitor_root is passed
		// to it, and its data subfolder is watched.
		param.put("monitor_exe_path",
				"D:\\workspaces\\tools\\PrinterJobInterceptor\\bin\\Debug\\net8.0\\PrinterJobInterceptor.exe");
		param.put("monitor_root", "D:\\temp\\monitor");
		MonotorListener monitorEvent = new MonotorListener() {
			@Override
			public void onPrinterEvent(List<PrinterInfo> printers) {
				System.out.println(printers);
			}

			@Override
			public void onJobEvent(JobInfo job) {
			}
		};
		// register returns after starting non-daemon threads, so the program keeps running after
		// main ends.
		service.register(param, monitorEvent);
	}
}
