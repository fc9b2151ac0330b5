package com.belnonex.webprinter.device.monitor.client.impl.v1_0_0.collectors;

import com.belnonex.webprinter.device.monitor.api.v1_0_0.SnmpMonitorUtils;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceMonitor;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A printer's supplies, state and name through IPP (RFC 8011): one Get-Printer-Attributes request
 * over HTTP to ipp://ADDRESS:PORT/ipp/print, the port being the setting opm.ipp.port (631 when it is
 * not set). A printer that does not answer, or answers with an IPP error, throws an IOException.
 */
public class IppCollectUtils {

    public static final String PORT_SETTING = "opm.ipp.port";

    private static final String[] REQUESTED = { "printer-state-reasons", "printer-make-and-model", "printer-device-id",
            "marker-names", "marker-levels", "marker-types", "marker-colors" };

    private static final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    /**
     * One item for each marker (code "marker." + its number from 1): its level in percent.
     */
    public static DeviceMonitor collectMonitor(String ipAddress) throws IOException, InterruptedException {
        Map<String, List<Object>> attributes = getPrinterAttributes(ipAddress);
        List<Object> names = attribute(attributes, "marker-names");
        List<Object> levels = attribute(attributes, "marker-levels");
        List<Object> types = attribute(attributes, "marker-types");
        List<Object> colors = attribute(attributes, "marker-colors");
        List<IndicationItem> items = new ArrayList<>();
        for (int i = 0; i < names.size() && i < levels.size(); i++) {
            String type = i < types.size() ? camelCase(types.get(i).toString()) : null;
            String color = i < colors.size() && colors.get(i).toString().matches("#\\p{XDigit}{6}")
                    ? colors.get(i).toString().toUpperCase() : null;
            items.add(SnmpMonitorUtils.supplyItem("marker." + (i + 1), names.get(i).toString(), color, type,
                    type != null && type.startsWith("waste") ? 1 : 0, (Integer) levels.get(i), 100));
        }
        DeviceMonitor monitor = new DeviceMonitor();
        monitor.setCollectedTime(new Date());
        monitor.setDetectedItems(items);
        return monitor;
    }

    /**
     * One item for each printer-state-reasons keyword but "none" and the "-report" ones: a
     * "-warning" is a WARNING, any other (an "-error", or one without a suffix) a FAULT. The code is
     * the keyword without its suffix, the remark the keyword.
     */
    public static List<DeviceAlarmItem> collectAlarmItems(String ipAddress) throws IOException, InterruptedException {
        List<DeviceAlarmItem> items = new ArrayList<>();
        for (Object value : attribute(getPrinterAttributes(ipAddress), "printer-state-reasons")) {
            String reason = value.toString();
            if ("none".equals(reason) || reason.endsWith("-report")) {
                continue;
            }
            IndicationLevelEnum level = reason.endsWith("-warning") ? IndicationLevelEnum.WARNING : IndicationLevelEnum.FAULT;
            String code = reason.replaceFirst("-(warning|error)$", "");
            DeviceAlarmItem item = DeviceAlarmItem.create(code, code, 0, level.getLevel());
            item.setRemark(reason);
            items.add(item);
        }
        return items;
    }

    /**
     * The maker and model from printer-device-id (else printer-make-and-model), and the serial
     * number that the device id may hold (SN or SERN); null when the printer names no model.
     */
    public static SnmpUdpServer.NetPrinterInfo getNetPrinterInfo(String ipAddress) throws IOException, InterruptedException {
        Map<String, List<Object>> attributes = getPrinterAttributes(ipAddress);
        Map<String, String> info = new HashMap<>();
        List<Object> deviceId = attribute(attributes, "printer-device-id");
        List<Object> makeAndModel = attribute(attributes, "printer-make-and-model");
        if (!deviceId.isEmpty()) {
            info.put("ppmPrinterIEEE1284DeviceId", deviceId.get(0).toString());
            String id = ";" + deviceId.get(0) + ";";
            String serial = id.replaceFirst("(?s).*;\\s*(SN|SERN)\\s*:([^;]*);.*", "$2");
            if (!serial.equals(id)) {
                info.put("prtGeneralSerialNumber", serial.trim());
            }
        }
        if (!makeAndModel.isEmpty()) {
            info.put("hrDeviceDescr", makeAndModel.get(0).toString());
        }
        return SnmpUdpServer.parse(info);
    }

    private static List<Object> attribute(Map<String, List<Object>> attributes, String name) {
        return attributes.getOrDefault(name, Collections.emptyList());
    }

    /**
     * "ink-cartridge" as the Printer MIB names it: "inkCartridge".
     */
    private static String camelCase(String keyword) {
        StringBuilder name = new StringBuilder();
        for (String part : keyword.split("-")) {
            name.append(name.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }

    /**
     * Get-Printer-Attributes: each attribute of the answer by name, with its values (an integer or
     * enum as Integer, a boolean as Boolean, anything else as text).
     */
    static Map<String, List<Object>> getPrinterAttributes(String ipAddress) throws IOException, InterruptedException {
        String hostPort = ipAddress + ":" + GlobalEnvironment.getInstance().get(PORT_SETTING, "631").trim();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(0x0200); // IPP 2.0
        out.writeShort(0x000B); // Get-Printer-Attributes
        out.writeInt(1);
        out.writeByte(0x01); // operation attributes
        write(out, 0x47, "attributes-charset", "utf-8");
        write(out, 0x48, "attributes-natural-language", "en");
        write(out, 0x45, "printer-uri", "ipp://" + hostPort + "/ipp/print");
        for (int i = 0; i < REQUESTED.length; i++) {
            write(out, 0x44, i == 0 ? "requested-attributes" : "", REQUESTED[i]);
        }
        out.writeByte(0x03); // end of attributes
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + hostPort + "/ipp/print"))
                .timeout(Duration.ofSeconds(10)).header("Content-Type", "application/ipp")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        HttpResponse<byte[]> response = http.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new IOException("IPP request to " + hostPort + " answered HTTP " + response.statusCode());
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(response.body()));
        in.readShort();
        int status = in.readUnsignedShort();
        in.readInt();
        if (status >= 0x0400) {
            throw new IOException(String.format("IPP request to %s answered status 0x%04x", hostPort, status));
        }
        Map<String, List<Object>> attributes = new LinkedHashMap<>();
        String name = null;
        int tag;
        while ((tag = in.readUnsignedByte()) != 0x03) {
            if (tag < 0x10) {
                continue; // the start of a group
            }
            String next = new String(read(in), StandardCharsets.UTF_8);
            byte[] value = read(in);
            // An empty name adds a value to the attribute before it.
            name = next.isEmpty() ? name : next;
            Object v;
            if ((tag == 0x21 || tag == 0x23) && value.length == 4) {
                v = ByteBuffer.wrap(value).getInt();
            } else if (tag == 0x22 && value.length == 1) {
                v = value[0] != 0;
            } else {
                v = new String(value, StandardCharsets.UTF_8);
            }
            attributes.computeIfAbsent(name, k -> new ArrayList<>()).add(v);
        }
        return attributes;
    }

    private static void write(DataOutputStream out, int tag, String name, String value) throws IOException {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        out.writeByte(tag);
        out.writeShort(n.length);
        out.write(n);
        out.writeShort(v.length);
        out.write(v);
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return bytes;
    }
}
