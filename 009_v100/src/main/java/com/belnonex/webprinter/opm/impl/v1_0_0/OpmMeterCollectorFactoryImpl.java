/*
 * Collects printer meter readings by choosing a collector for each printer. A printer whose
 * meterMethod setting from OpmService equals COUNTER goes straight to the counter collector wired
 * by id. Any other printer tries the wired collectors one by one in Ordered.DECEND order, skipping
 * COUNTER types, until one reports success. Returns false when no collectors are wired or all of
 * them fail.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.utils.Ordered;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@OsgiService
public class OpmMeterCollectorFactoryImpl implements OpmMeterCollectorFactory {
    @OsgiWired
    private Log logger;

    @OsgiWired(ignoreIfNotFound = true, type = OpmMeterCollectorService.class)
    private List<OpmMeterCollectorService> collectorServices;

    @OsgiWired
    private OpmService opmService;

    @OsgiWired(query = "(id=OpmCounterMeterCollectorServiceImpl)")
    private OpmMeterCollectorService counterService;

    @Override
    public boolean collectMeter(OpmPrinter printer) {
        // The empty check comes first, so even a COUNTER printer returns false when the collector
        // list is empty or absent.
        if (CollectionUtils.isEmpty(collectorServices)) {
            logger.warn("No meter collector services found");
            return false;
        }

        String meterMehod = opmService.getValue(printer.getPrinterId(), "meterMethod");

        if (StringUtils.equals(meterMehod, "COUNTER")) {
            // The counter collector's result is returned as is, and its exceptions are not caught
            // here, unlike in the fallback loop below.
            boolean result = counterService.collectMeter(printer);
            return result;
        }

        // 按优先级排序（优先级高的先执行），排除 COUNTER 方式
        // 注意：不修改原始列表，创建副本后排序
        List<OpmMeterCollectorService> sortedServices = new ArrayList<>(collectorServices);
        Collections.sort(sortedServices, Ordered.DECEND);

        for (OpmMeterCollectorService service : sortedServices) {
            // 跳过 COUNTER 方式
            if (StringUtils.equals(service.getMeterType(), "COUNTER")) {
                continue;
            }

            try {
                // 尝试执行当前收集器
                boolean success = service.collectMeter(printer);
                // A false result and an exception both move on to the next collector; only the
                // first true stops the loop.
                if (success) {
                    logger.info("抄表收集成功，使用收集器: " + service.getClass().getSimpleName() + ", printerId=" + printer.getPrinterId());
                    return true;
                }
                // 如果执行失败，继续尝试下一个
            } catch (Exception e) {
                logger.warn("收集器 " + service.getClass().getSimpleName() + " 执行失败，继续尝试下一个收集器: printerId=" + printer.getPrinterId(), e);
                // 继续尝试下一个收集器，不抛出异常
            }
        }

        // 所有收集器都失败
        logger.warn("所有抄表收集器都失败: printerId=" + printer.getPrinterId());
        // Also reached when every wired collector has type COUNTER, since all of them are skipped.
        return false;
    }
}
