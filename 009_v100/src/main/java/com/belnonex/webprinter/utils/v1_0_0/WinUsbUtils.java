/*
 * Lists the USB printers attached to this machine and matches one to a port name. describePrinters
 * picks the source by operating system: on Windows it parses the key headers and value lines that
 * reg query prints, elsewhere it reads attribute files under sysfs. The parsers fill USBInfo
 * fields directly, and only the Windows path sets port, so findPrinter matches sysfs entries by
 * serial number alone. Each call builds a fresh list.
 */
package com.belnonex.webprinter.utils.v1_0_0;

import com.belnonex.webprinter.utils.Exec;
import com.belnonex.webprinter.utils.OSUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The USB printers plugged into this machine, with what they tell of themselves. On Windows they
 * are the USB printing ports (USB001, ...) in the registry; elsewhere the devices in
 * /sys/bus/usb/devices with a printer interface (class 07).
 */
public class WinUsbUtils {

    /**
     * Queried with /s, so the output gives each subkey's full name on a line starting with HKEY_,
     * followed by that key's values.
     */
    private static final String USB_PRINT_PORTS = "HKLM\\SYSTEM\\CurrentControlSet\\Control\\DeviceClasses\\{28d78fad-5a12-11d1-ae5b-0000f803a8c2}";

    public static class USBInfo {
        /**
         * The Windows port name (USB001), or null elsewhere.
         */
        private String port;
        private String serial;
        private String manufacturer;
        private String product;

        public String getSerial() {
            return serial;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getProduct() {
            return product;
        }
    }

    public static List<USBInfo> describePrinters() throws IOException, InterruptedException {
        return OSUtil.isWindows() ? registryPrinters() : sysfsPrinters();
    }

    /**
     * The printer of this port: the one of that Windows port name, or the one whose serial number
     * the device URI names (usb://Maker/Model?serial=...); null when none matches.
     */
    public static USBInfo findPrinter(String portName, List<USBInfo> printers) {
        for (USBInfo printer : printers) {
            // The first printer in list order wins. An empty serial is skipped, since the bare
            // text serial= would match any URI that carries a serial.
            if (StringUtils.equalsIgnoreCase(portName, printer.port) || (StringUtils.isNotEmpty(printer.serial)
                    && StringUtils.contains(portName, "serial=" + printer.serial))) {
                return printer;
            }
        }
        return null;
    }

    /**
     * Each USB printing port has a key named after its device (...#USB#VID_04B8&PID_1186#SERIAL#...)
     * whose "Device Parameters" hold "Base Name" (USB), "Port Number" and "Port Description".
     */
    private static List<USBInfo> registryPrinters() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        Process p = Exec.execWithCallback("reg query " + USB_PRINT_PORTS + " /s", new Exec.ExecCallback() {
            @Override
            public void onStdout(String line) {
                synchronized (lines) {
                    lines.add(line);
                }
            }

            @Override
            public void onStderr(String line) {
            }

            @Override
            public void onStart(Process p) {
            }
        });
        p.waitFor();
        List<USBInfo> printers = new ArrayList<>();
        USBInfo current = null;
        String baseName = null;
        String number = null;
        synchronized (lines) {
            // A trailing sentinel header, so the last key's pending port is built by the header
            // branch like every other.
            lines.add("HKEY_");
            for (String line : lines) {
                if (line.startsWith("HKEY_")) {
                    // Values come after their key's header, so the port is built once the next
                    // header shows the key is done; Base Name "USB" with Port Number 0x1 gives
                    // "USB001" through Integer.decode.
                    if (current != null && number != null) {
                        current.port = String.format("%s%03d", StringUtils.defaultString(baseName, "USB"), Integer.decode(number));
                    }
                    // A key qualifies when it splits into at least six #-separated parts, the
                    // fourth is USB and it ends in Device Parameters; the sixth part becomes the
                    // serial. Other keys leave current null, so their values are skipped.
                    String[] parts = line.split("#");
                    current = null;
                    baseName = null;
                    number = null;
                    if (parts.length > 5 && "USB".equalsIgnoreCase(parts[3]) && line.endsWith("Device Parameters")) {
                        current = new USBInfo();
                        current.serial = parts[5];
                        printers.add(current);
                    }
                    continue;
                }
                // A value line splits on runs of two or more spaces or a tab into name, type and
                // data, which keeps a name such as Base Name whole; a line with fewer than three
                // fields is skipped.
                String[] value = line.trim().split("\\s{2,}|\\t");
                if (current == null || value.length < 3) {
                    continue;
                }
                if ("Base Name".equals(value[0])) {
                    baseName = value[2];
                } else if ("Port Number".equals(value[0])) {
                    number = value[2];
                } else if ("Port Description".equals(value[0])) {
                    current.product = value[2];
                    // The first word of the description stands for the maker; a description with
                    // no space is taken whole.
                    current.manufacturer = StringUtils.substringBefore(value[2], " ");
                }
            }
        }
        return printers;
    }

    private static List<USBInfo> sysfsPrinters() throws IOException {
        List<USBInfo> printers = new ArrayList<>();
        File[] devices = new File("/sys/bus/usb/devices").listFiles();
        for (int i = 0; devices != null && i < devices.length; i++) {
            File device = devices[i];
            // Interface directories are named after their device plus a colon, such as 1-1:1.0
            // under 1-1; entries without such subdirectories are passed over.
            File[] interfaces = device.listFiles((dir, name) -> name.startsWith(device.getName() + ":"));
            for (int j = 0; interfaces != null && j < interfaces.length; j++) {
                if ("07".equals(read(new File(interfaces[j], "bInterfaceClass")))) {
                    USBInfo printer = new USBInfo();
                    printer.serial = read(new File(device, "serial"));
                    printer.manufacturer = read(new File(device, "manufacturer"));
                    printer.product = read(new File(device, "product"));
                    printers.add(printer);
                    // One printer interface is enough; a device with several is still listed once.
                    break;
                }
            }
        }
        return printers;
    }

    private static String read(File file) throws IOException {
        // A missing attribute gives null; trim drops the newline that sysfs values end with.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }
}
