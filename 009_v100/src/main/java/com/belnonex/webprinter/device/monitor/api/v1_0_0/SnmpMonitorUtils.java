/*
 * Reads a printer's supplies and alerts over SNMP through the shared SnmpUdpServer instance and
 * turns table rows into DeviceMonitor and DeviceAlarmItem objects. Both collect methods fetch
 * whole tables and return null if any row is an error. They then read columns by position through
 * intOf and skip rows whose key column is missing. supplyItem builds each supply entry, and
 * IppCollectUtils also calls it with a capacity of 100.
 */
package com.belnonex.webprinter.device.monitor.api.v1_0_0;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.PercentageIndication;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.utils.v1_0_0.s.MIBs;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.TableEvent;

/**
 * A printer's supplies and alerts through SNMP, from the Printer MIB's tables.
 */
public class SnmpMonitorUtils {

    /**
     * Maps lower-cased colorant names to hex colours. The static block fills it once and it is
     * only read afterwards, so a colorant outside these four gets a null colour.
     */
    private static final Map<String, String> COLORS = new HashMap<>();

    static {
        COLORS.put("black", "#000000");
        COLORS.put("cyan", "#00FFFF");
        COLORS.put("magenta", "#FF00FF");
        COLORS.put("yellow", "#FFFF00");
    }

    /**
     * One item for each row of prtMarkerSuppliesTable (code "supply." + its index), whose value is
     * the supply's level out of its maximum capacity, both as the printer gives them (a negative
     * level is one the printer does not know exactly). Null when the printer does not answer.
     */
    public static DeviceMonitor collectMonitor(String ipAddress) {
        SnmpUdpServer snmp = SnmpUdpServer.getInstance();
        // The column order here fixes the positions that intOf reads below: 0 colorant index, 1
        // class, 2 type, 3 description, 4 max capacity, 5 level. Adding or reordering a column
        // means changing every index.
        List<TableEvent> rows = snmp.table(ipAddress, MIBs.prtMarkerSuppliesColorantIndex, MIBs.prtMarkerSuppliesClass,
                MIBs.prtMarkerSuppliesType, MIBs.prtMarkerSuppliesDescription, MIBs.prtMarkerSuppliesMaxCapacity,
                MIBs.prtMarkerSuppliesLevel);
        // An error in any one row drops the whole reading, while an empty table passes and gives a
        // monitor with no items.
        if (failed(rows)) {
            return null;
        }
        Map<String, String> colorants = new HashMap<>();
        for (TableEvent row : snmp.table(ipAddress, MIBs.prtMarkerColorantValue)) {
            if (!row.isError() && row.getColumns() != null && row.getColumns()[0] != null) {
                colorants.put(row.getIndex().toString(), SnmpUdpServer.text(row.getColumns()[0].getVariable()));
            }
        }
        List<IndicationItem> items = new ArrayList<>();
        for (TableEvent row : rows) {
            VariableBinding[] columns = row.getColumns();
            Integer level = intOf(columns, 5);
            if (level == null) {
                continue;
            }
            OID index = row.getIndex();
            // The key joins the first part of the supply's row index with its colorant index. A
            // supply at index 1.4 with colorant index 2 looks up the colorant row whose index
            // prints as 1.2; a missing colorant index builds 1.null, which matches nothing.
            String colorant = colorants.get(index.get(0) + "." + intOf(columns, 0));
            MIBs.Syntax type = MIBs.prtMarkerSuppliesTypes.get(intOf(columns, 2));
            Integer supplyClass = intOf(columns, 1);
            // Example: index 1.4 with colorant "Cyan" gives code supply.1.4 and colour #00FFFF.
            // Any class other than RECEPTACLE_THAT_IS_FILLED, or no class at all, becomes 0, and a
            // missing capacity stays null.
            items.add(supplyItem("supply." + index, columns[3] == null ? null : SnmpUdpServer.text(columns[3].getVariable()),
                    colorant == null ? null : COLORS.get(colorant.toLowerCase()), type == null ? null : type.name,
                    supplyClass != null && supplyClass == MIBs.RECEPTACLE_THAT_IS_FILLED ? 1 : 0, level, intOf(columns, 4)));
        }
        DeviceMonitor monitor = new DeviceMonitor();
        monitor.setCollectedTime(new Date());
        monitor.setDetectedItems(items);
        return monitor;
    }

    /**
     * One item for each kind of alert in prtAlertTable that is critical (FAULT) or a warning
     * (WARNING); its code and alertCode are the prtAlertCode, its name the code's MIB name, its
     * remark the printer's description. Null when the printer does not answer.
     */
    public static List<DeviceAlarmItem> collectAlarmItems(String ipAddress) {
        List<TableEvent> rows = SnmpUdpServer.getInstance().table(ipAddress, MIBs.prtAlertSeverityLevel,
                MIBs.prtAlertTrainingLevel, MIBs.prtAlertCodeOid, MIBs.prtAlertDescription);
        if (failed(rows)) {
            return null;
        }
        List<DeviceAlarmItem> items = new ArrayList<>();
        Set<Integer> codes = new HashSet<>();
        for (TableEvent row : rows) {
            VariableBinding[] columns = row.getColumns();
            Integer severity = intOf(columns, 0);
            Integer code = intOf(columns, 2);
            if (severity == null || code == null) {
                continue;
            }
            IndicationLevelEnum level;
            if (severity == MIBs.SEVERITY_CRITICAL) {
                level = IndicationLevelEnum.FAULT;
            } else if (severity == MIBs.SEVERITY_WARNING || severity == MIBs.SEVERITY_WARNING_BINARY_CHANGE_EVENT) {
                level = IndicationLevelEnum.WARNING;
            } else {
                continue;
            }
            // The duplicate check runs after the severity filter, so a row skipped for its
            // severity does not reserve its code, and a later warning row with that code still
            // yields an item.
            if (!codes.add(code)) {
                continue;
            }
            // When a code has no MIB name, the name falls back to the code's number as text, and
            // so does the remark below when no description is given.
            MIBs.Syntax syntax = MIBs.prtAlertCode.get(code);
            Integer training = intOf(columns, 1);
            DeviceAlarmItem item = DeviceAlarmItem.create(String.valueOf(code), syntax == null ? String.valueOf(code) : syntax.name,
                    training == null ? 0 : training, level.getLevel());
            // A missing description gives null and an all-blank one trims to empty; in both cases
            // defaultIfEmpty puts the item's name in the remark.
            String description = columns[3] == null ? null : SnmpUdpServer.text(columns[3].getVariable()).trim();
            item.setRemark(StringUtils.defaultIfEmpty(description, item.getName()));
            items.add(item);
        }
        return items;
    }

    /**
     * A supply: value out of capacity, supplyClass 0 for what is left, 1 for what is filled.
     */
    public static IndicationItem supplyItem(String code, String name, String color, String supplyType, int supplyClass,
            Integer value, Integer capacity) {
        IndicationItem item = new IndicationItem();
        item.setCode(code);
        item.setName(name);
        item.setColor(color);
        item.setSupplyType(supplyType);
        item.setSupplyClass(supplyClass);
        PercentageIndication indication = new PercentageIndication();
        indication.setValue(value);
        indication.setCapacity(capacity);
        item.setValue(indication);
        return item;
    }

    /**
     * True as soon as any row reports an error; an empty list gives false.
     */
    private static boolean failed(List<TableEvent> rows) {
        for (TableEvent row : rows) {
            if (row.isError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the row has no columns, the column is absent, or it holds an SNMP
     * exception value; it also returns null when toInt throws UnsupportedOperationException for a
     * non-integer value. i must lie within the array.
     */
    private static Integer intOf(VariableBinding[] columns, int i) {
        if (columns == null || columns[i] == null || columns[i].getVariable().isException()) {
            return null;
        }
        try {
            return columns[i].getVariable().toInt();
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }
}
