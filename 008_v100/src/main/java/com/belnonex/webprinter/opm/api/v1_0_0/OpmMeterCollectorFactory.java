/*
 * Declares one entry point that takes a single OpmPrinter and collects its meter counts.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

public interface OpmMeterCollectorFactory {

    /**
     * @return 是否采集到了计数
     */
    boolean collectMeter(OpmPrinter printer);
}
