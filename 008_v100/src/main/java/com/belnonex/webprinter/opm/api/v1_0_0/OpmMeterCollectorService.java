/*
 * Contract for a single meter collector that inherits Ordered and names the meter type it handles
 * through getMeterType.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

public interface OpmMeterCollectorService extends Ordered {

    /**
     * @return 是否采集到了计数
     */
    boolean collectMeter(OpmPrinter printer);

    String getMeterType();
}
