/*
 * Runs IppCollectUtils against a JDK HttpServer on the loopback address that serves /ipp/print.
 * Each request's operation id is recorded, and each request gets the same attribute set from
 * answer(), with the IPP status held in status. answer() encodes that set by hand with
 * DataOutputStream: a header, then tag, name length, name, value length and value for each
 * attribute, in the IPP binary layout. Each test reads one view of that answer: supply levels,
 * device identity, or the error path.
 */
package com.belnonex.webprinter.device.monitor.client.impl.v1_0_0.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.PercentageIndication;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IPP reading against a printer's IPP service on 127.0.0.1 (a JDK HTTP server that answers
 * Get-Printer-Attributes), at the port of the setting opm.ipp.port.
 */
public class IppCollectUtilsTest {

    private static HttpServer printer;

    /**
     * The IPP status the printer answers with.
     */
    private static volatile int status;

    /**
     * Operation ids of the requests received, in order; a test reads the last one.
     */
    private static final List<Integer> operations = new ArrayList<>();

    @BeforeAll
    public static void startPrinter() throws IOException {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        printer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        printer.createContext("/ipp/print", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            // An IPP request starts with a 2-byte version and then the 2-byte operation id; the
            // version is skipped.
            in.readShort();
            operations.add((int) in.readShort());
            byte[] body = answer(status);
            exchange.getResponseHeaders().set("Content-Type", "application/ipp");
            // The body length is known, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        printer.start();
        // Set after start, once the port is known; IppCollectUtils takes the printer's port from
        // this property.
        System.setProperty(IppCollectUtils.PORT_SETTING, String.valueOf(printer.getAddress().getPort()));
    }

    @AfterAll
    public static void stopPrinter() {
        printer.stop(0);
    }

    /** A Get-Printer-Attributes answer with the status: three state reasons (and a report), two markers. */
    public static byte[] answer(int status) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Response header: version 2.0, the status, then request id 1.
        out.writeShort(0x0200);
        out.writeShort(status);
        out.writeInt(1);
        // 0x01 opens the operation-attributes group, which holds charset and natural language.
        out.writeByte(0x01);
        text(out, 0x47, "attributes-charset", "utf-8");
        text(out, 0x48, "attributes-natural-language", "en");
        // 0x04 opens the printer-attributes group.
        out.writeByte(0x04);
        text(out, 0x44, "printer-state-reasons", "media-empty-error");
        // An empty name adds another value to the previous attribute, so printer-state-reasons has
        // four values here.
        text(out, 0x44, "", "toner-low-warning");
        text(out, 0x44, "", "door-open");
        text(out, 0x44, "", "cups-insecure-filter-report");
        text(out, 0x41, "printer-make-and-model", "Brother HL-L3270CDW series");
        // The device id is key:value pairs split by semicolons; MFG, MDL and SN are read from it
        // by the test below.
        text(out, 0x41, "printer-device-id", "MFG:Brother;CMD:PJL,PCL,PCLXL,URF;MDL:HL-L3270CDW series;CLS:PRINTER;SN:E78901K2N;");
        text(out, 0x42, "marker-names", "Black Toner");
        text(out, 0x42, "", "Waste Toner Box");
        // Marker values line up by position across marker-names, marker-levels, marker-types and
        // marker-colors. Item 1 is 40 and #000000; item 2 is 75 with color none.
        integer(out, "marker-levels", 40);
        integer(out, "", 75);
        text(out, 0x44, "marker-types", "toner-cartridge");
        text(out, 0x44, "", "waste-toner");
        text(out, 0x42, "marker-colors", "#000000");
        text(out, 0x42, "", "none");
        // 0x03 ends the attribute groups.
        out.writeByte(0x03);
        return bytes.toByteArray();
    }

    private static void text(DataOutputStream out, int tag, String name, String value) throws IOException {
        out.writeByte(tag);
        // The length is the String length, which equals the UTF-8 byte count only for ASCII text;
        // every name and value here is ASCII.
        out.writeShort(name.length());
        out.write(name.getBytes(StandardCharsets.UTF_8));
        out.writeShort(value.length());
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    private static void integer(DataOutputStream out, String name, int value) throws IOException {
        out.writeByte(0x21);
        out.writeShort(name.length());
        out.write(name.getBytes(StandardCharsets.UTF_8));
        // An integer value is always 4 bytes long.
        out.writeShort(4);
        out.writeInt(value);
    }

    @Test
    public void markersAreItemsInPercent() throws Exception {
        List<IndicationItem> items = IppCollectUtils.collectMonitor("127.0.0.1").getDetectedItems();
        assertEquals(0x000B, operations.get(operations.size() - 1)); // Get-Printer-Attributes
        assertEquals(2, items.size());
        IndicationItem toner = items.get(0);
        IndicationItem waste = items.get(1);
        // toner-cartridge becomes tonerCartridge with supply class 0, and the level 40 is a
        // percentage of capacity 100; codes number the markers from 1.
        assertEquals(Arrays.asList("marker.1", "Black Toner", "#000000", "tonerCartridge", 0, 40, 100),
                Arrays.asList(toner.getCode(), toner.getName(), toner.getColor(), toner.getSupplyType(), toner.getSupplyClass(),
                        ((PercentageIndication) toner.getValue()).getValue(), ((PercentageIndication) toner.getValue()).getCapacity()));
        // The color none gives a null color, not the string "none"; waste-toner becomes wasteToner
        // with supply class 1.
        assertEquals(Arrays.asList("marker.2", null, "wasteToner", 1, 75),
                Arrays.asList(waste.getCode(), waste.getColor(), waste.getSupplyType(), waste.getSupplyClass(),
                        ((PercentageIndication) waste.getValue()).getValue()));
    }

    @Test
    public void printerInfoComesFromTheDeviceIdWithItsSerialNumber() throws Exception {
        SnmpUdpServer.NetPrinterInfo info = IppCollectUtils.getNetPrinterInfo("127.0.0.1");
        // MFG becomes the manufacturer, MDL the product, and SN the value returned by
        // getMacAddress.
        assertEquals(Arrays.asList("Brother", "HL-L3270CDW series", "E78901K2N"),
                Arrays.asList(info.getManufacturer(), info.getProduct(), info.getMacAddress()));
    }

    @Test
    public void anIppErrorStatusIsAnException() {
        // status is volatile because the server's handler thread reads it while this thread writes
        // it. finally sets it back to 0, the success status, for the other tests.
        status = 0x0406; // client-error-not-found
        try {
            // Only the status differs and the attributes are the same, so the exception comes from
            // the status alone.
            assertThrows(IOException.class, () -> IppCollectUtils.collectAlarmItems("127.0.0.1"));
        } finally {
            status = 0;
        }
    }
}
