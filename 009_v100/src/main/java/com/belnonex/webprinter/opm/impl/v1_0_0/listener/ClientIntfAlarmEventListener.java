/*
 * Turns a ClientIntfAlarmEvent into saved printer alarm information. Each printer status string on
 * the event's client interface becomes one DeviceAlarmItem. The items, together with the event's
 * level type, are saved through OpmPrinterMonitorService under the event's printer id. _alarmDesc
 * and _alarmLevel are parallel switches over the same status names, giving each item its text and
 * its severity. Any exception is logged and not rethrown, so a failed event leaves nothing saved.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.listener;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterMonitorService;
import com.belnonex.webprinter.opm.api.v1_0_0.event.ClientIntfAlarmEvent;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterAlarmInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;

import java.util.ArrayList;
import java.util.List;

@OsgiService
@EventFilter(ClientIntfAlarmEvent.class)
public class ClientIntfAlarmEventListener implements EventListener {

    @OsgiWired
    private Log logger;
    @OsgiWired
    private OpmPrinterMonitorService printerMonitorService;

    @Override
    public void on(Event event) {

        // The EventFilter annotation names this type as well, but this check keeps the cast below
        // from failing if some other event is delivered.
        if (!ClientIntfAlarmEvent.class.isInstance(event)) {
            return;
        }

        try {
           ClientIntfAlarmEvent clientIntfAlarmEvent = (ClientIntfAlarmEvent) event;

            String printerId = clientIntfAlarmEvent.getPrinterId();

            PrinterAlarmInfo info = new PrinterAlarmInfo();
            info.setDetectedType(clientIntfAlarmEvent.getLevelType());

            List<DeviceAlarmItem> alarmItems = new ArrayList<>();

            OpmClientIntf clientIntf = clientIntfAlarmEvent.getClientIntf();
            List<String> printerStatusList = clientIntf.getPrinterStatus();
            // An empty status list still saves an info with no items. A null list or a null status
            // throws, which the catch turns into a log entry, and nothing is saved.
            for (String status : printerStatusList) {
                DeviceAlarmItem alarmItem = new DeviceAlarmItem();
                // Example: status "Jammed" yields code "CLIENT_Jammed", the jammed-paper text as
                // both name and remark, and the FAULT level.
                alarmItem.setCode("CLIENT_" + status);
                String desc = _alarmDesc(status);
                alarmItem.setName(desc);
                IndicationLevelEnum level = _alarmLevel(status);
                alarmItem.setNewLevel(level.getLevel());
                alarmItem.setRemark(desc);

                alarmItems.add(alarmItem);
            }

            info.setAlermItems(alarmItems);

            printerMonitorService.saveAlarmInfo(printerId, info);

        } catch (Exception ex) {
            // The caller sees a normal return even when building or saving the alarm failed.
            logger.error("", ex);
        }
    }

    /**
     * String switch matching is exact and case-sensitive. Any unlisted name falls to the default,
     * which is the normal-state text.
     */
    private String _alarmDesc(String status) {
        String desc;

        switch (status) {
            case "Offline":
                desc = "打印机离线";
                break;
            case "NoPaper":
                desc = "无纸";
                break;
            case "NoToner":
                desc = "无碳粉";
                break;
            case "DoorOpen":
                desc = "门打开";
                break;
            case "Jammed":
                desc = "卡纸";
                break;
            case "StoppedPrinting":
                desc = "停止打印";
                break;
            case "OutputBinFull":
                desc = "输出纸箱满";
                break;
            case "PaperProblem":
                desc = "纸张问题";
                break;
            case "CannotPrintPage":
                desc = "无法打印";
                break;
            case "LowPaper":
                desc = "少纸";
                break;
            case "LowToner":
                desc = "低碳粉";
                break;
            case "Error":
                desc = "打印机错误";
                break;
            case "OutOfMemory":
                desc = "打印机内存不足";
                break;

            default:
                desc = "正常";
                break;
        }

        return desc;
    }

    /**
     * Offline, NoToner, DoorOpen, Jammed and Error map to FAULT, the other listed names to
     * WARNING, and anything else to NORMAL. A new status must be added here and in _alarmDesc
     * together. Otherwise it pairs default text with a real level, or real text with NORMAL.
     */
    private IndicationLevelEnum _alarmLevel(String status) {
        IndicationLevelEnum level;

        switch (status) {
            case "Offline":
                level = IndicationLevelEnum.FAULT;
                break;
            case "NoPaper":
                level = IndicationLevelEnum.WARNING;
                break;
            case "NoToner":
                level = IndicationLevelEnum.FAULT;
                break;
            case "DoorOpen":
                level = IndicationLevelEnum.FAULT;
                break;
            case "Jammed":
                level = IndicationLevelEnum.FAULT;
                break;
            case "StoppedPrinting":
                level = IndicationLevelEnum.WARNING;
                break;
            case "OutputBinFull":
                level = IndicationLevelEnum.WARNING;
                break;
            case "PaperProblem":
                level = IndicationLevelEnum.WARNING;
                break;
            case "CannotPrintPage":
                level = IndicationLevelEnum.WARNING;
                break;
            case "LowPaper":
                level = IndicationLevelEnum.WARNING;
                break;
            case "LowToner":
                level = IndicationLevelEnum.WARNING;
                break;
            case "Error":
                level = IndicationLevelEnum.FAULT;
                break;
            case "OutOfMemory":
                level = IndicationLevelEnum.WARNING;
                break;

            default:
                level = IndicationLevelEnum.NORMAL;
                break;
        }

        return level;
    }

}
