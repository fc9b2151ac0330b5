/*
 * Holds the SNMP object identifiers the manager reads from printers and the Printer MIB
 * enumerations that turn numeric codes into their MIB labels. The OIDs name columns or objects
 * without an instance suffix, so readers reach their values through GETNEXT requests or walks, as
 * getNetPrinterInfo, findv1, table and lookupAllPrinterIps do. The enumeration maps are built once
 * at class initialisation by syntax from alternating value and label arguments and cannot be
 * changed afterwards. The class has only static members and no instances.
 */
package com.belnonex.webprinter.utils.v1_0_0.s;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.smi.OID;

/**
 * The standard MIB objects that the platform reads from printers (MIB-II, the Host Resources MIB,
 * the Printer MIB of RFC 3805 and the IEEE 1284 device id of the Printer Port Monitor MIB), and the
 * Printer MIB's enumerations, keyed by their value.
 */
public final class MIBs {

    /**
     * The MIB name of one value of an enumeration.
     */
    public static class Syntax {
        /**
         * The label as the MIB spells it; prtAlertCode maps 8 to a Syntax named jam, for example.
         */
        public final String name;

        /**
         * Package-private, so only this package creates entries.
         */
        Syntax(String name) {
            this.name = name;
        }
    }

    /**
     * With no .0 suffix a GET would miss; a GETNEXT returns the first instance, whose OID starts
     * with this one, the test getNetPrinterInfo applies.
     */
    public static final OID sysDescr = new OID("1.3.6.1.2.1.1.1");
    public static final OID sysName = new OID("1.3.6.1.2.1.1.5");
    /**
     * A column of the interface table; its first row is taken, and getNetPrinterInfo writes its
     * bytes as colon-separated upper-case hex.
     */
    public static final OID ifPhysAddress = new OID("1.3.6.1.2.1.2.2.1.6");
    public static final OID hrDeviceDescr = new OID("1.3.6.1.2.1.25.3.2.1.3");
    /**
     * Discovery tests only that an answer's OID lies under this column; the status value itself is
     * not read.
     */
    public static final OID hrPrinterStatus = new OID("1.3.6.1.2.1.25.3.5.1.1");
    /**
     * parse prefers this over ifPhysAddress to tell one printer from another.
     */
    public static final OID prtGeneralSerialNumber = new OID("1.3.6.1.2.1.43.5.1.1.17");
    /**
     * Gives each supply row the index of a colorant row, whose prtMarkerColorantValue holds a
     * colour name such as cyan.
     */
    public static final OID prtMarkerSuppliesColorantIndex = new OID("1.3.6.1.2.1.43.11.1.1.3");
    public static final OID prtMarkerSuppliesClass = new OID("1.3.6.1.2.1.43.11.1.1.4");
    public static final OID prtMarkerSuppliesType = new OID("1.3.6.1.2.1.43.11.1.1.5");
    public static final OID prtMarkerSuppliesDescription = new OID("1.3.6.1.2.1.43.11.1.1.6");
    /**
     * Level over max capacity gives the fill, so 300 of 1200 is 25 percent; RFC 3805 reserves -1,
     * -2 and -3 for other, unknown and some remaining.
     */
    public static final OID prtMarkerSuppliesMaxCapacity = new OID("1.3.6.1.2.1.43.11.1.1.8");
    public static final OID prtMarkerSuppliesLevel = new OID("1.3.6.1.2.1.43.11.1.1.9");
    public static final OID prtMarkerColorantValue = new OID("1.3.6.1.2.1.43.12.1.1.4");
    public static final OID prtAlertSeverityLevel = new OID("1.3.6.1.2.1.43.18.1.1.2");
    public static final OID prtAlertTrainingLevel = new OID("1.3.6.1.2.1.43.18.1.1.3");
    /**
     * The alert code column; its values are keys of the prtAlertCode map below.
     */
    public static final OID prtAlertCodeOid = new OID("1.3.6.1.2.1.43.18.1.1.7");
    public static final OID prtAlertDescription = new OID("1.3.6.1.2.1.43.18.1.1.8");
    /**
     * A text of KEY:value pairs separated by semicolons, which parse splits to find MFG and MDL.
     */
    public static final OID ppmPrinterIEEE1284DeviceId = new OID("1.3.6.1.4.1.2699.1.2.1.2.1.1.3");

    /**
     * prtMarkerSuppliesClass: the level counts up to full.
     */
    public static final int RECEPTACLE_THAT_IS_FILLED = 4;

    /**
     * prtAlertSeverityLevel values.
     */
    public static final int SEVERITY_CRITICAL = 3;
    public static final int SEVERITY_WARNING = 4;
    /**
     * Binary change events come in opposite pairs, such as coverOpen and coverClosed.
     */
    public static final int SEVERITY_WARNING_BINARY_CHANGE_EVENT = 5;

    /**
     * PrtAlertCodeTC.
     */
    public static final Map<Integer, Syntax> prtAlertCode = syntax(
            1, "other", 2, "unknown", 3, "coverOpen", 4, "coverClosed", 5, "interlockOpen",
            6, "interlockClosed", 7, "configurationChange", 8, "jam", 9, "subunitMissing",
            10, "subunitLifeAlmostOver", 11, "subunitLifeOver", 12, "subunitAlmostEmpty",
            13, "subunitEmpty", 14, "subunitAlmostFull", 15, "subunitFull", 16, "subunitNearLimit",
            17, "subunitAtLimit", 18, "subunitOpened", 19, "subunitClosed", 20, "subunitTurnedOn",
            21, "subunitTurnedOff", 22, "subunitOffline", 23, "subunitPowerSaver",
            24, "subunitWarmingUp", 25, "subunitAdded", 26, "subunitRemoved",
            27, "subunitResourceAdded", 28, "subunitResourceRemoved",
            29, "subunitRecoverableFailure", 30, "subunitUnrecoverableFailure",
            31, "subunitRecoverableStorageError", 32, "subunitUnrecoverableStorageError",
            33, "subunitMotorFailure", 34, "subunitMemoryExhausted", 35, "subunitUnderTemperature",
            36, "subunitOverTemperature", 37, "subunitTimingFailure", 38, "subunitThermistorFailure",
            501, "doorOpen", 502, "doorClosed", 503, "powerUp", 504, "powerDown",
            505, "printerNMSReset", 506, "printerManualReset", 507, "printerReadyToPrint",
            801, "inputMediaTrayMissing", 802, "inputMediaSizeChange", 803, "inputMediaWeightChange",
            804, "inputMediaTypeChange", 805, "inputMediaColorChange", 806, "inputMediaFormPartsChange",
            807, "inputMediaSupplyLow", 808, "inputMediaSupplyEmpty", 809, "inputManualInputRequest",
            810, "inputTrayPositionFailure", 811, "inputTrayElevationFailure",
            812, "inputCannotFeedSizeSelected",
            901, "outputMediaTrayMissing", 902, "outputMediaTrayAlmostFull", 903, "outputMediaTrayFull",
            904, "outputMailboxSelectFailure",
            1001, "markerFuserUnderTemperature", 1002, "markerFuserOverTemperature",
            1003, "markerFuserTimingFailure", 1004, "markerFuserThermistorFailure",
            1005, "markerAdjustingPrintQuality",
            1101, "markerTonerEmpty", 1102, "markerInkEmpty", 1103, "markerPrintRibbonEmpty",
            1104, "markerTonerAlmostEmpty", 1105, "markerInkAlmostEmpty",
            1106, "markerPrintRibbonAlmostEmpty", 1107, "markerWasteTonerReceptacleAlmostFull",
            1108, "markerWasteInkReceptacleAlmostFull", 1109, "markerWasteTonerReceptacleFull",
            1110, "markerWasteInkReceptacleFull", 1111, "markerOpcLifeAlmostOver",
            1112, "markerOpcLifeOver", 1113, "markerDeveloperAlmostEmpty", 1114, "markerDeveloperEmpty",
            1115, "markerTonerCartridgeMissing",
            1301, "mediaPathMediaTrayMissing", 1302, "mediaPathMediaTrayAlmostFull",
            1303, "mediaPathMediaTrayFull", 1304, "mediaPathCannotDuplexMediaSelected",
            1501, "interpreterMemoryIncrease", 1502, "interpreterMemoryDecrease",
            1503, "interpreterCartridgeAdded", 1504, "interpreterCartridgeDeleted",
            1505, "interpreterResourceAdded", 1506, "interpreterResourceDeleted",
            1507, "interpreterResourceUnavailable", 1509, "interpreterComplexPageEncountered",
            1801, "alertRemovalOfBinaryChangeEntry");

    /**
     * PrtMarkerSuppliesTypeTC.
     */
    public static final Map<Integer, Syntax> prtMarkerSuppliesTypes = syntax(
            1, "other", 2, "unknown", 3, "toner", 4, "wasteToner", 5, "ink", 6, "inkCartridge",
            7, "inkRibbon", 8, "wasteInk", 9, "opc", 10, "developer", 11, "fuserOil", 12, "solidWax",
            13, "ribbonWax", 14, "wasteWax", 15, "fuser", 16, "coronaWire", 17, "fuserOilWick",
            18, "cleanerUnit", 19, "fuserCleaningPad", 20, "transferUnit", 21, "tonerCartridge",
            22, "fuserOiler", 23, "water", 24, "wasteWater", 25, "glueWaterAdditive",
            26, "wastePaper", 27, "bindingSupply", 28, "bandingSupply", 29, "stitchingWire",
            30, "shrinkWrap", 31, "paperWrap", 32, "staples", 33, "inserts", 34, "covers");

    private MIBs() {
    }

    /**
     * Arguments must alternate an Integer value and a String label; an odd count or a wrong type
     * makes class initialisation fail. A repeated value keeps its last label.
     */
    private static Map<Integer, Syntax> syntax(Object... valuesAndNames) {
        Map<Integer, Syntax> map = new HashMap<>();
        for (int i = 0; i < valuesAndNames.length; i += 2) {
            // syntax(1, "other", 2, "unknown") takes i = 0 and 2 and gives {1=other, 2=unknown}.
            map.put((Integer) valuesAndNames[i], new Syntax((String) valuesAndNames[i + 1]));
        }
        // Read-only, since the maps are shared public constants; a value not listed looks up as
        // null.
        return Collections.unmodifiableMap(map);
    }
}
