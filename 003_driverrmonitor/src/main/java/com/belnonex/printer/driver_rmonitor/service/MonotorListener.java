/*
 * Callbacks from the monitor service: a whole printer list per .prninfo file, or one job per
 * .jobinfo file.
 */
package com.belnonex.printer.driver_rmonitor.service;

import com.belnonex.printer.driver_rmonitor.bean.JobInfo;
import com.belnonex.printer.driver_rmonitor.bean.PrinterInfo;

import java.util.List;

public interface MonotorListener extends BaseListener {

    void onPrinterEvent(List<PrinterInfo> printer);

    void onJobEvent(JobInfo job);
}
