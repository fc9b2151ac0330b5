/*
 * Declares alarm detection that takes a list of candidate strings and returns a single
 * PrinterAlarmInfo.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterAlarmInfo;

import java.util.List;

public interface OpmPrinterAlarmFactory {

    /**
     * 获取告警信息
     */
    PrinterAlarmInfo detectedAlarm(List<String> candidates);
}
