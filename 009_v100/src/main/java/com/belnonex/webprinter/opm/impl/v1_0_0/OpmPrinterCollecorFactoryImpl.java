/*
 * Returns the first printer status detected by the wired collector services. The services are
 * copied, sorted with Ordered.DECEND and tried in that order; each service is asked about every IP
 * before the next one. The first non-empty item list is wrapped in a PrinterDetectedInfo along
 * with its IP and the detect type of the service that found it. The method returns null when no
 * collector is wired or no service finds any items.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterDetectedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@OsgiService
public class OpmPrinterCollecorFactoryImpl implements OpmPrinterCollectorFactory {

    @OsgiWired
    private Log logger;

    @OsgiWired(ignoreIfNotFound = true, type = OpmPrinterCollectorService.class)
    private List<OpmPrinterCollectorService> collectorServices;

    @Override
    public PrinterDetectedInfo detectedPrinterStatus(List<String> ipList) {

        if (CollectionUtils.isEmpty(this.collectorServices)) {
            this.logger.warn("No collector services found");
            return null;
        }

        // Sorts a copy, so the order of the injected list is not changed.
        List<OpmPrinterCollectorService> services = new ArrayList<OpmPrinterCollectorService>(this.collectorServices);
        Collections.sort(services, Ordered.DECEND);

        // first service (by order) detecting items for any ip wins
        for (OpmPrinterCollectorService service : services) {
            // ipList must be non-null; an empty list gives null. Later services run only when
            // every earlier one returned empty for all IPs, so for A then B over x, y the order is
            // A(x), A(y), B(x), B(y).
            for (String ip : ipList) {
                List<IndicationItem> items = service.detected(ip);
                if (!CollectionUtils.isEmpty(items)) {
                    PrinterDetectedInfo info = new PrinterDetectedInfo();
                    info.setIpAddress(ip);
                    info.setIndicationItems(items);
                    info.setDetectedType(service.getDetectType());
                    return info;
                }
            }
        }

        return null;
    }
}
