package com.belnonex.webprinter.utils.v1_0_0.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belnonex.webprinter.device.monitor.api.v1_0_0.SnmpMonitorUtils;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.OctetString;

import stubs.snmp.SnmpPrinter;

/**
 * The platform's SNMP reading against an SNMP printer on 127.0.0.1, at the port of the setting
 * opm.snmp.port.
 */
public class SnmpUdpServerTest {

    private static SnmpPrinter printer;

    private static int port;

    @BeforeAll
    public static void startPrinter() throws Exception {
        // Port 0 is passed and the bound port read back from port(); that port is the one written
        // to the setting.
        printer = new SnmpPrinter("127.0.0.1", 0, printerValues());
        port = printer.port();
        // Set once in @BeforeAll so both settings are in place before any test reaches the SNMP
        // code.
        System.setProperty(SnmpUdpServer.PORT_SETTING, String.valueOf(port));
        System.setProperty(SnmpUtils.DISCOVERY_SETTING, "127.0.0.1");
    }

    @AfterAll
    public static void stopPrinter() throws Exception {
        printer.stop();
    }

    private static Map<String, Object> printerValues() {
        // A TreeMap keeps the entries sorted by their OID text.
        Map<String, Object> values = new TreeMap<>();
        values.put("1.3.6.1.2.1.1.1.0", "HP ETHERNET MULTI-ENVIRONMENT");
        values.put("1.3.6.1.2.1.2.2.1.6.1", OctetString.fromHexString("a0:b3:cc:2b:4c:5d"));
        values.put("1.3.6.1.2.1.25.3.2.1.3.1", "HP LaserJet Pro M404dn");
        values.put("1.3.6.1.2.1.25.3.5.1.1.1", 3);
        values.put("1.3.6.1.2.1.43.5.1.1.17.1", "PHBQC12345");
        values.put("1.3.6.1.2.1.43.10.2.1.4.1.1", new Counter32(18342));
        values.put("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1", "MFG:HP;MDL:LaserJet Pro M404dn;CLS:PRINTER;");
        // Two supplies: a toner (consumed) and a waste toner box (filled).
        supply(values, "1.1", 1, 3, 3, "Black Cartridge HP CF259A", 100, 12);
        supply(values, "1.2", 0, 4, 4, "Toner Collection Unit", 100, 30);
        values.put("1.3.6.1.2.1.43.12.1.1.4.1.1", "black");
        // A paper jam (critical), a low toner (warning), a power saver note (other).
        alert(values, "1.3", 3, 4, 8, "Paper jam in tray 2");
        alert(values, "1.5", 4, 3, 1104, "Black cartridge low");
        alert(values, "1.6", 1, 7, 23, "Sleep mode");
        // Counters in a vendor's subtree, one of them the same as the life count.
        values.put("1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.5.0", new Counter32(18342));
        values.put("1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.6.0", "18342");
        values.put("1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.7.0", "  4711");
        return values;
    }

    /**
     * Puts the six columns of one supply row, all sharing the same index suffix, into the map.
     */
    private static void supply(Map<String, Object> values, String index, int colorant, int supplyClass, int type,
            String description, int max, int level) {
        values.put("1.3.6.1.2.1.43.11.1.1.3." + index, colorant);
        values.put("1.3.6.1.2.1.43.11.1.1.4." + index, supplyClass);
        values.put("1.3.6.1.2.1.43.11.1.1.5." + index, type);
        values.put("1.3.6.1.2.1.43.11.1.1.6." + index, description);
        values.put("1.3.6.1.2.1.43.11.1.1.8." + index, max);
        values.put("1.3.6.1.2.1.43.11.1.1.9." + index, level);
    }

    /**
     * Puts the four columns of one alert row, all sharing the same index suffix, into the map.
     */
    private static void alert(Map<String, Object> values, String index, int severity, int training, int code, String description) {
        values.put("1.3.6.1.2.1.43.18.1.1.2." + index, severity);
        values.put("1.3.6.1.2.1.43.18.1.1.3." + index, training);
        values.put("1.3.6.1.2.1.43.18.1.1.7." + index, code);
        values.put("1.3.6.1.2.1.43.18.1.1.8." + index, description);
    }

    @Test
    public void numbersAreReadFromCountersAndDigitTextsAndAnythingElseIsNull() throws Exception {
        SnmpUdpServer snmp = SnmpUdpServer.getInstance();
        // The OID with a leading dot still reads the Counter32 value 18342.
        assertEquals(18342, snmp.getIntValue("127.0.0.1", ".1.3.6.1.2.1.43.10.2.1.4.1.1"));
        // Text of digits with leading spaces, "  4711", reads as the number 4711.
        assertEquals(4711, snmp.getIntValue("127.0.0.1", "1.3.6.1.4.1.11.2.3.9.4.2.1.4.1.2.7.0"));
        // A text that is not a number gives null.
        assertNull(snmp.getIntValue("127.0.0.1", "1.3.6.1.2.1.25.3.2.1.3.1"));
        // Index 9 was never served, so this OID has no value and gives null.
        assertNull(snmp.getIntValue("127.0.0.1", "1.3.6.1.2.1.43.10.2.1.4.1.9"));
    }

    @Test
    public void discoveryListsThePrintersAnsweringAtTheSettingsAddresses() throws Exception {
        // Discovery probes the address given in the discovery setting and finds only the served
        // printer.
        assertEquals(Arrays.asList("127.0.0.1"), SnmpUtils.lookupAllPrinterIps(1500));
    }

    @Test
    public void suppliesAreItemsWhoseStoredFormKeepsLevelAndCapacity() throws Exception {
        List<IndicationItem> items = SnmpMonitorUtils.collectMonitor("127.0.0.1").getDetectedItems();
        // What the monitor pass stores and reads back: code, supplyClass, value.value, value.capacity.
        List<Map<String, Object>> stored = new Gson().fromJson(JSONUtils.getInstance().toJSON(items),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        // Two supply rows were served, so two items are expected, in index order 1.1 then 1.2.
        assertEquals(2, stored.size());
        Map<String, Object> toner = new LinkedHashMap<>(stored.get(0));
        Map<String, Object> waste = new LinkedHashMap<>(stored.get(1));
        // The code is supply. plus the row index, and the toner's colour comes out as #000000 from
        // the colorant row's "black".
        assertEquals(Arrays.asList("supply.1.1", "Black Cartridge HP CF259A", "#000000", "toner", 0.0),
                Arrays.asList(toner.get("code"), toner.get("name"), toner.get("color"), toner.get("supplyType"), toner.get("supplyClass")));
        assertEquals(Arrays.asList(12.0, 100.0), Arrays.asList(((Map<?, ?>) toner.get("value")).get("value"),
                ((Map<?, ?>) toner.get("value")).get("capacity")));
        // The waste box has colorant 0, so no colour; its level 30 is kept as the stored value.
        assertEquals(Arrays.asList("supply.1.2", null, "wasteToner", 1.0, 30.0),
                Arrays.asList(waste.get("code"), waste.get("color"), waste.get("supplyType"), waste.get("supplyClass"),
                        ((Map<?, ?>) waste.get("value")).get("value")));
    }

    @Test
    public void aPrinterWithoutAlertsGivesAnEmptyListAndOneThatDoesNotAnswerNull() throws Exception {
        Map<String, Object> values = printerValues();
        // Drops every alert OID; serving this map must yield an empty list, while a printer that
        // does not answer yields null.
        values.keySet().removeIf(oid -> oid.startsWith("1.3.6.1.2.1.43.18."));
        printer.serve(values);
        assertEquals(0, SnmpMonitorUtils.collectAlarmItems("127.0.0.1").size());
        printer.stop();
        try {
            assertNull(SnmpMonitorUtils.collectAlarmItems("127.0.0.1"));
        } finally {
            // Restarts on the same port with the full values, so the port setting still matches
            // for any test that runs afterwards.
            printer = new SnmpPrinter("127.0.0.1", port, printerValues());
        }
    }
}
