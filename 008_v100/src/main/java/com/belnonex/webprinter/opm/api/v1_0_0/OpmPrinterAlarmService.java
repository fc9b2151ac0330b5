/*
 * Contract for an Ordered alarm detector that maps one printer string to a list of DeviceAlarmItem
 * entries.
 */
package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;

import java.util.List;

public interface OpmPrinterAlarmService extends Ordered {

    /**
     * 获取警告信息
     */
    List<DeviceAlarmItem> detectedAlarm(String printer);

    /**
     * Names the detection type this detector handles.
     */
    String getDetectType();
}
