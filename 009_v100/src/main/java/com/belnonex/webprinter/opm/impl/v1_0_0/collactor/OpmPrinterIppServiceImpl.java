/*
 * Collects printer status items and alarm items over IPP by delegating to IppCollectUtils for the
 * given address. Both methods log exceptions instead of throwing, so a null result means either a
 * failure or that the utility returned null, and callers must handle null.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collactor;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.device.monitor.client.impl.v1_0_0.collectors.IppCollectUtils;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorService;

import java.util.List;

@OsgiService(id="OpmPrinterIppServiceImpl")
public class OpmPrinterIppServiceImpl implements OpmPrinterCollectorService,OpmPrinterAlarmService{

    @Override
    public String getDetectType() {
        return "IPP";
    }

    @OsgiWired
    private Log logger;
    
    @Override
    public List<IndicationItem> detected(String ipAddress) {
        List<IndicationItem> result = null;
        try {
            DeviceMonitor collectMonitor = IppCollectUtils.collectMonitor(ipAddress);
            if(collectMonitor != null) {
                result = collectMonitor.getDetectedItems();
            }
        }catch(Exception ex) {
            logger.error("Detected "+ipAddress+" status failed by IPP",ex);
        }
        return result;
    }
    
    @Override
    public List<DeviceAlarmItem> detectedAlarm(String ipAddress) {
        List<DeviceAlarmItem> result = null;
        try {
            result = IppCollectUtils.collectAlarmItems(ipAddress);
        }catch(Exception ex) {
            logger.error("Detected "+ipAddress+" alarm failed by IPP",ex);
        }
        return result;
    }

    /**
     * Ordering value 100, lower than the HTTP scraper's 200 and the SNMP collector's 300.
     */
    public int getOrder() {
        return 100;
    }
}
