/*
 * Collects printer status items and alarm items over SNMP by delegating to SnmpMonitorUtils for
 * the given address, in the same shape as the IPP collector. Exceptions are logged and turned into
 * a null result instead of being thrown, so callers must handle null.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collactor;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.device.monitor.api.v1_0_0.SnmpMonitorUtils;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorService;

import java.util.List;

@OsgiService(id="OpmPrinterSnmpServiceImpl")
public class OpmPrinterSnmpServiceImpl implements OpmPrinterCollectorService,OpmPrinterAlarmService{

    @Override
    public String getDetectType() {
        return "SNMP";
    }

    @OsgiWired
    private Log logger;
    
    @Override
    public List<IndicationItem> detected(String ipAddress) {
        List<IndicationItem> result = null;
        try {
            DeviceMonitor collectMonitor = SnmpMonitorUtils.collectMonitor(ipAddress);
            result = collectMonitor.getDetectedItems();
        }catch(Exception ex) {
            logger.error("Detected "+ipAddress+" status failed ",ex);
        }
        return result;
    }
    
    @Override
    public List<DeviceAlarmItem> detectedAlarm(String ipAddress) {
        List<DeviceAlarmItem> result = null;
        try {
            result = SnmpMonitorUtils.collectAlarmItems(ipAddress);
        }catch(Exception ex) {
            logger.error("Detected "+ipAddress+" alarm failed",ex);
        }
        return result;
    }

    /**
     * Ordering value 300, the highest of the three collectors in this package.
     */
    public int getOrder() {
        return 300;
    }
}
