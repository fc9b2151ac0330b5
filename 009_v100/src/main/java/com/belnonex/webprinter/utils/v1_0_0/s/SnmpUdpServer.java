package com.belnonex.webprinter.utils.v1_0_0.s;

import com.belnonex.webprinter.framework.env.GlobalEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * The platform's SNMP manager: one UDP session (snmp4j) that asks printers for values with the
 * community "public". Printers answer on the port of the setting opm.snmp.port (161, SNMP's own,
 * when it is not set).
 */
public class SnmpUdpServer {

    public static final String PORT_SETTING = "opm.snmp.port";

    private static final String COMMUNITY = "public";

    private static final long TIMEOUT = 3000;

    private static SnmpUdpServer instance;

    private final Snmp snmp;

    private SnmpUdpServer() throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping());
        snmp.listen();
    }

    public static synchronized SnmpUdpServer getInstance() {
        if (instance == null) {
            try {
                instance = new SnmpUdpServer();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot open the SNMP session", e);
            }
        }
        return instance;
    }

    Snmp session() {
        return snmp;
    }

    /**
     * The printer at this address, asked in this SNMP version (SnmpConstants.version1 or
     * version2c).
     */
    CommunityTarget<UdpAddress> target(String ipAddress, int version) {
        String port = GlobalEnvironment.getInstance().get(PORT_SETTING, "161");
        CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(ipAddress + "/" + port.trim()),
                new OctetString(COMMUNITY));
        target.setVersion(version);
        target.setTimeout(TIMEOUT);
        target.setRetries(1);
        return target;
    }

    /**
     * The value of one object as a number (a counter, gauge or integer, or a text of digits), or
     * null when the printer does not answer or has no such number. The OID may start with a dot.
     */
    public Integer getIntValue(String ipAddress, String oid) throws IOException {
        PDU pdu = new PDU();
        pdu.setType(PDU.GET);
        pdu.add(new VariableBinding(new OID(StringUtils.removeStart(oid.trim(), "."))));
        ResponseEvent<UdpAddress> event = snmp.send(pdu, target(ipAddress, SnmpConstants.version2c));
        PDU response = event.getResponse();
        if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0) {
            return null;
        }
        Variable value = response.get(0).getVariable();
        if (value instanceof OctetString) {
            String text = text(value).trim();
            return text.matches("\\d{1,9}") ? Integer.valueOf(text) : null;
        }
        try {
            return value.isException() ? null : (int) value.toLong();
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * What the printer tells of itself, by MIB object name: sysDescr, sysName, hrDeviceDescr,
     * prtGeneralSerialNumber, ifPhysAddress ("AA:BB:..") and ppmPrinterIEEE1284DeviceId (the first
     * row of each table); the names it does not answer are left out, so the map is empty when the
     * printer does not answer at all.
     */
    public Map<String, String> getNetPrinterInfo(String ipAddress) throws IOException {
        OID[] oids = { MIBs.sysDescr, MIBs.sysName, MIBs.hrDeviceDescr, MIBs.prtGeneralSerialNumber,
                MIBs.ifPhysAddress, MIBs.ppmPrinterIEEE1284DeviceId };
        String[] names = { "sysDescr", "sysName", "hrDeviceDescr", "prtGeneralSerialNumber", "ifPhysAddress",
                "ppmPrinterIEEE1284DeviceId" };
        Map<String, String> info = new LinkedHashMap<>();
        PDU pdu = new PDU();
        pdu.setType(PDU.GETNEXT);
        for (OID oid : oids) {
            pdu.add(new VariableBinding(oid));
        }
        PDU response = snmp.send(pdu, target(ipAddress, SnmpConstants.version2c)).getResponse();
        if (response == null || response.getErrorStatus() != PDU.noError) {
            return info;
        }
        for (int i = 0; i < oids.length && i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (!vb.getOid().startsWith(oids[i]) || vb.getVariable().isException()) {
                continue;
            }
            String value = oids[i] == MIBs.ifPhysAddress && vb.getVariable() instanceof OctetString
                    ? ((OctetString) vb.getVariable()).toHexString(':').toUpperCase() : text(vb.getVariable()).trim();
            if (!value.isEmpty()) {
                info.put(names[i], value);
            }
        }
        return info;
    }

    /**
     * Walks the subtree under rootOid with SNMPv1 GETNEXT requests and returns the OIDs (".1.3...")
     * whose value reads as checkValue, comma-separated, or "" when none does.
     */
    public String findv1(String ipAddress, String rootOid, String checkValue) throws IOException {
        TreeUtils tree = new TreeUtils(snmp, new DefaultPDUFactory());
        List<TreeEvent> events = tree.getSubtree(target(ipAddress, SnmpConstants.version1),
                new OID(StringUtils.removeStart(rootOid.trim(), ".")));
        List<String> found = new ArrayList<>();
        for (TreeEvent event : events) {
            if (event.isError() && event == events.get(0)) {
                throw new IOException(event.getErrorMessage());
            }
            VariableBinding[] vbs = event.getVariableBindings();
            for (int i = 0; vbs != null && i < vbs.length; i++) {
                if (StringUtils.equals(text(vbs[i].getVariable()).trim(), checkValue.trim())) {
                    found.add("." + vbs[i].getOid());
                }
            }
        }
        return StringUtils.join(found, ",");
    }

    /**
     * The rows of a table, reading these columns (SNMPv2c); one event with an error when the printer
     * does not answer.
     */
    public List<TableEvent> table(String ipAddress, OID... columns) {
        TableUtils tables = new TableUtils(snmp, new DefaultPDUFactory(PDU.GETBULK));
        return tables.getTable(target(ipAddress, SnmpConstants.version2c), columns, null, null);
    }

    /**
     * A value as text: an octet string as UTF-8 (without trailing NULs), anything else as snmp4j
     * writes it.
     */
    public static String text(Variable value) {
        if (value instanceof OctetString) {
            return StringUtils.stripEnd(new String(((OctetString) value).getValue(), StandardCharsets.UTF_8), "\0");
        }
        return value.toString();
    }

    /**
     * The maker, the model and the serial number (else the MAC address) from what
     * getNetPrinterInfo gave: from the IEEE 1284 device id (MFG/MANUFACTURER, MDL/MODEL) when there
     * is one, else from hrDeviceDescr (or sysDescr), whose first word is taken for the maker. Null
     * when the map holds neither a model nor a serial number.
     */
    public static NetPrinterInfo parse(Map<String, String> netPrinterInfo) {
        if (netPrinterInfo == null) {
            return null;
        }
        Map<String, String> deviceId = new LinkedHashMap<>();
        for (String pair : StringUtils.split(StringUtils.defaultString(netPrinterInfo.get("ppmPrinterIEEE1284DeviceId")), ';')) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                deviceId.put(pair.substring(0, colon).trim().toUpperCase(), pair.substring(colon + 1).trim());
            }
        }
        String descr = StringUtils.defaultIfEmpty(netPrinterInfo.get("hrDeviceDescr"), netPrinterInfo.get("sysDescr"));
        NetPrinterInfo info = new NetPrinterInfo();
        info.setManufacturer(StringUtils.trimToNull(StringUtils.defaultIfEmpty(
                StringUtils.defaultIfEmpty(deviceId.get("MFG"), deviceId.get("MANUFACTURER")),
                StringUtils.substringBefore(StringUtils.trimToEmpty(descr), " "))));
        info.setProduct(StringUtils.defaultIfEmpty(StringUtils.defaultIfEmpty(deviceId.get("MDL"), deviceId.get("MODEL")),
                StringUtils.trimToNull(descr)));
        info.setMacAddress(StringUtils.defaultIfEmpty(netPrinterInfo.get("prtGeneralSerialNumber"),
                netPrinterInfo.get("ifPhysAddress")));
        if (StringUtils.isEmpty(info.getProduct()) && StringUtils.isEmpty(info.getMacAddress())) {
            return null;
        }
        return info;
    }

    /**
     * A network printer as it names itself. macAddress holds its serial number when it gives one,
     * else its MAC address: either tells one printer from another.
     */
    public static class NetPrinterInfo {
        private String manufacturer;
        private String product;
        private String macAddress;

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }
}
