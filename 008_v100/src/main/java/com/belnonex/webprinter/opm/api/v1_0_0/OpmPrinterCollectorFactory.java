/*
 * Declares status detection that takes a list of candidate strings and returns a single
 * PrinterDetectedInfo.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterDetectedInfo;

import java.util.List;

public interface OpmPrinterCollectorFactory {

    /**
     * 获取打印机状况
     */
    PrinterDetectedInfo detectedPrinterStatus(List<String> candidates);
}
