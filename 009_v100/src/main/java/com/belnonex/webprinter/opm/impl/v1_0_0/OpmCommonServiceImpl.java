/*
 * Reads printer details from a device's built-in HTTPS web pages, pairing label elements with
 * value elements by their position in the page. getFirstPrintingDate scans one info page for a
 * "First Printing Date" label and returns the value at the same index. getNetPrinterInfo reads
 * another page for the model title, MAC address and serial number. When that page yields no labels
 * or throws, it falls back to an SNMP query and then to an IPP query. Both methods log failures
 * and return null rather than throwing.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.device.monitor.client.impl.v1_0_0.collectors.IppCollectUtils;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.impl.v1_0_0.utils.HttpExtractUtil;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;

@OsgiService
public class OpmCommonServiceImpl implements OpmCommonService {
    @OsgiWired
    private Log logger;

    @Override
    public String getFirstPrintingDate(String ipAddress) {
        try {
            // Blank addresses and the loopback address are rejected before any network request is
            // made.
            if(StringUtils.isBlank(ipAddress) || "127.0.0.1".equals(ipAddress)){
                return null;
            }
            String url = new StringBuilder("https://").append(ipAddress).append("/PRESENTATION/ADVANCED/INFO_MENTINFO/TOP").toString();

            List<String> cssSelectors = Arrays.asList(
                    "dt span",
                    "dd div");
            // The returned map is keyed by the selector strings themselves, which is why the same
            // literals are used below to look the lists up.
            Map<String, List<Element>> extractedElementsMap =
                    HttpExtractUtil.extractAllElements(url, cssSelectors);
            if (
                    extractedElementsMap == null || extractedElementsMap.isEmpty()) {
                return null;
            }
            List<Element> itemNames = extractedElementsMap.get("dt span");
            List<Element> itemValues = extractedElementsMap.get("dd div");
            if (
                    itemNames == null || itemNames.isEmpty() || itemValues == null || itemValues.isEmpty()) {
                return null;
            }

            // Labels and values are matched by index, so only the shorter list's length is walked;
            // for example, 5 labels and 4 values check indexes 0 to 3 only.
            int len = Math.min(itemNames.size(), itemValues.size());
            for (int i = 0; i < len; i++) {
                String itemName = itemNames.get(i).text().trim();
                // Using contains rather than equals lets a label with extra text, such as a
                // trailing colon, still match.
                if (itemName.contains("First Printing Date")) {

                    try {
                        String firstPrintingDate = itemValues.get(i).text().trim();
                        // A blank value does not end the search; the loop keeps looking for a
                        // later matching label, and null is returned if none has text.
                        if(StringUtils.isNotBlank(firstPrintingDate)){
                            logger.info(new StringBuilder("获取首次打印时间成功: ").append(ipAddress).append(" -> ").append(firstPrintingDate).toString());
                            return firstPrintingDate;
                        }
                    } catch (Exception e) {
                        logger.error("解析首次打印时间失败",e);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            logger.error(new StringBuilder("通过HTTP获取首次打印时间失败: ").append(ipAddress).toString(), e);
            return null;
        }
    }

    @Override
    public SnmpUdpServer.NetPrinterInfo getNetPrinterInfo(String ipAddress) {
        try {
            // Same guard as getFirstPrintingDate: blank and loopback addresses are never probed
            // over HTTP, SNMP or IPP.
            if(StringUtils.isBlank(ipAddress) || "127.0.0.1".equals(ipAddress)){
                return null;
            }
            try {
                String url = new StringBuilder("https://").append(ipAddress).append("/PRESENTATION/ADVANCED/INFO_PRTINFO/TOP").toString();

                List<String> cssSelectors = Arrays.asList(
                        "title",
                        "fieldset dt span",
                        "fieldset dd div");
                Map<String, List<Element>> extractedElementsMap = HttpExtractUtil.extractAllElements(url, cssSelectors);

                if (extractedElementsMap != null &&
                        !extractedElementsMap.isEmpty()) {
                    List<Element> titles = extractedElementsMap.get("title");
                    List<Element> itemNames = extractedElementsMap.get("fieldset dt span");
                    List<Element> itemValues = extractedElementsMap.get("fieldset dd div");
                    // An info object is built only when the page gives at least one label;
                    // otherwise control drops through to the SNMP and IPP fallbacks below.
                    if (
                            itemNames != null && !itemNames.isEmpty()) {
                        Element title = titles.get(0);
                        SnmpUdpServer.NetPrinterInfo info = new SnmpUdpServer.NetPrinterInfo();
                        // The manufacturer is fixed rather than read from the page, and the
                        // product name is taken from the first title element.
                        info.setManufacturer("EPSON");
                        info.setProduct(title.text().trim());

                        String macAddress = null;
                        String serial = null;
                        int len = itemNames.size();
                        for (int i = 0; i < len; i++) {

                            logger.info(new StringBuilder("item.").append(i).append(":").append(itemNames.get(i)).append(" --> ").append(itemValues != null && i < itemValues.size() ? itemValues.get(i) : null).toString());

                            // Both the label and the search text are upper-cased, so the match
                            // ignores case; the value is read from the same index in the value
                            // list.
                            String itemName = itemNames.get(i).text().trim().toUpperCase();

                            if (itemName.contains("Network MAC Address :".toUpperCase())) {

                                try {
                                    macAddress = itemValues.get(i).text().trim();
                                } catch (Exception e) {
                                    logger.error("",e);
                                }

                            } else if (itemName.contains("Serial Number :".toUpperCase())) {

                                try {
                                    serial = itemValues.get(i).text().trim();
                                } catch (Exception e) {
                                    logger.error("",e);
                                }
                            }
                        }

                        // A found serial number takes precedence and is stored in the MAC address
                        // field, then returned at once; the MAC address is stored only when no
                        // serial was found. The discovery service writes this field to the
                        // intf_serial column.
                        if (!StringUtils.isEmpty(serial)){
                            info.setMacAddress(serial);
                            return info;
                        }

                        if (!StringUtils.isEmpty(macAddress)){
                            info.setMacAddress(macAddress);
                        }
                        // An info object with only product and manufacturer set is still returned
                        // here, which skips the SNMP and IPP fallbacks.
                        return info;
                    }
                }

            } catch (Exception e) {
                logger.error("",e);
            }

            // Reached when the HTTP page produced no labels or failed; SNMP is tried first, then
            // IPP, and null is returned when both give nothing.
            Map<String, String> netPrinterInfoMap = SnmpUdpServer.getInstance().getNetPrinterInfo(ipAddress);
            SnmpUdpServer.NetPrinterInfo netPrinterInfo = SnmpUdpServer.parse(netPrinterInfoMap);
            if (netPrinterInfo != null) {
                return netPrinterInfo;
            }
            netPrinterInfo = IppCollectUtils.getNetPrinterInfo(ipAddress);
            if (netPrinterInfo != null){
                return netPrinterInfo;
            }
            return null;
        } catch (Exception e) {
            // Outer failures, such as a fallback throwing, are logged as a warning with only the
            // exception message, not the stack trace.
            logger.warn(new StringBuilder("获取网络打印机信息失败: ").append(ipAddress).append(" - ").append(e.getMessage()).toString());
            return null;
        }
    }
}
