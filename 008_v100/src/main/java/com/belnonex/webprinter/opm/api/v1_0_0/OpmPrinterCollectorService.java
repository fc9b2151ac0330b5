/*
 * Contract for an Ordered status detector that maps one printer string to IndicationItem entries.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;

import java.util.List;

public interface OpmPrinterCollectorService extends Ordered {

    /**
     * 获取打印机状况
     */
    List<IndicationItem> detected(String printer);

    /**
     * Names the detection type this detector handles.
     */
    String getDetectType();
}
