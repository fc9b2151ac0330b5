/*
 * Finds the first printer alarm reported by the wired alarm services. The services are copied,
 * sorted with Ordered.DECEND and asked in that order; each service is queried for every IP before
 * the next service is tried. The first non-empty result becomes a PrinterAlarmInfo holding that
 * IP, its items and the service's detect type. If no service is wired or nothing is found, the
 * method returns null.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterAlarmInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@OsgiService
public class OpmPrinterAlermFactoryImpl implements OpmPrinterAlarmFactory {

    @OsgiWired
    private Log logger;

    @OsgiWired(ignoreIfNotFound = true, type = OpmPrinterAlarmService.class)
    private List<OpmPrinterAlarmService> alarmServices;

    @Override
    public PrinterAlarmInfo detectedAlarm(List<String> ipList) {
        if (CollectionUtils.isEmpty(this.alarmServices)) {
            this.logger.warn("No alarm services found");
            return null;
        }

        // Sorting a copy leaves the injected list in its original order.
        List<OpmPrinterAlarmService> services = new ArrayList<OpmPrinterAlarmService>(this.alarmServices);
        Collections.sort(services, Ordered.DECEND);

        // first service (by order) reporting alarms for any ip wins
        for (OpmPrinterAlarmService service : services) {
            // ipList must be non-null; an empty list skips every query and gives null. With
            // services A then B and IPs x, y, the calls run A(x), A(y), B(x), B(y), and the first
            // non-empty one ends the loop.
            for (String ip : ipList) {
                List<DeviceAlarmItem> alarmItems = service.detectedAlarm(ip);
                if (!CollectionUtils.isEmpty(alarmItems)) {
                    PrinterAlarmInfo alarmInfo = new PrinterAlarmInfo();
                    alarmInfo.setIpAddress(ip);
                    alarmInfo.setAlermItems(alarmItems);
                    alarmInfo.setDetectedType(service.getDetectType());
                    return alarmInfo;
                }
            }
        }

        return null;
    }
}
