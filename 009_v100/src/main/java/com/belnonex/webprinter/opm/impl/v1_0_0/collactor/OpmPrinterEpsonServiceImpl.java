/*
 * Scrapes a printer's embedded web pages over HTTPS and turns them into status alarms, supply
 * levels and page-count meter records. Each public method builds its own URL from the IP address
 * and asks HttpExtractUtil for the elements that match a set of CSS selectors. It then walks the
 * returned jsoup elements, pairing label and value lists by index. detectedAlarm and detected read
 * the same printer-info page. collectMeter reads the maintenance-info page twice, once for totals
 * and once with a cookie for the detailed breakdown, then stores one meter record whose JSON keys
 * come from the static enKeyMap.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0.collactor;

import com.google.gson.Gson;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.PercentageIndication;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterTemplateService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorService;
import com.belnonex.webprinter.opm.impl.v1_0_0.collector.AbstractOpmMeterCollectorService;
import com.belnonex.webprinter.opm.impl.v1_0_0.utils.HttpExtractUtil;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.utils.v1_0_0.c.ColorNames;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Registered as an OSGi service under this id, acting as status collector, alarm collector and
 * meter collector at once, with both detect type and meter type reported as HTTP.
 */
@OsgiService(id="OpmPrinterEpsonServiceImpl")
public class OpmPrinterEpsonServiceImpl extends AbstractOpmMeterCollectorService implements OpmPrinterCollectorService, OpmPrinterAlarmService, OpmMeterCollectorService{
    
    @OsgiWired
    private OpmCommonService opmCommonService;
    
    @OsgiWired
    private OpmMeterTemplateService meterTemplateService;
    
    /**
     * Injected logger; every failure path below logs here instead of throwing.
     */
    @OsgiWired
    private Log logger;
    
    /**
     * Ordering value among collectors; the IPP and SNMP collectors in this package return 100 and
     * 300.
     */
    public int getOrder() {
        return 200;
    }
    
    @Override
    public List<DeviceAlarmItem> detectedAlarm(String ipAddress) {
        try {
            List<DeviceAlarmItem> items = new ArrayList<>();
            String url = new StringBuilder("https://").append(ipAddress)
                    .append("/PRESENTATION/ADVANCED/INFO_PRTINFO/TOP").toString();
            
            List<String> cssSelectors = Arrays.asList("fieldset");
            Map<String, List<Element>> map = HttpExtractUtil.extractAllElements(url, cssSelectors);
            // A null or empty extraction yields an empty list, not null.
            if (map == null || map.isEmpty()) {
                return items;
            }
            List<Element> fieldsets = map.get("fieldset");
            if (fieldsets != null) {
                int len = fieldsets.size();
                for (int i = 0; i < len; i++) {
                    Element fieldset = fieldsets.get(i);
                    Elements legends = fieldset.getElementsByTag("legend");
                    if (legends == null || legends.isEmpty()) {
                        continue;
                    }
                    Element legend0 = legends.get(0);
                    String legend = legend0.text().trim();
                    // Only fieldsets whose first legend contains Status are considered; that
                    // legend text becomes both code and name of the alarm.
                    if (!legend.contains("Status")) {
                        continue;
                    }
                    Elements divs = fieldset.getElementsByTag("div");
                    if (divs == null || divs.isEmpty()) {
                        continue;
                    }
                    
                    // Only the first div holds the status message. The text Available. (any case)
                    // means no alarm, and a notice asking to enable JavaScript is not a status, so
                    // both are skipped.
                    Element div = divs.get(0);
                    String value = div.text().trim();
                    if ("Available.".equalsIgnoreCase(value)) {
                        continue;
                    }
                    if (value.contains("Enable the browser's JavaScript")) {
                        continue;
                    }
                    DeviceAlarmItem item = new DeviceAlarmItem();
                    item.setCode(legend);
                    item.setName(legend);
                    item.setRemark(value);
                    // Severity comes from the div's CSS class; jsoup's attr returns an empty
                    // string when the attribute is missing.
                    String cls = div.attr("class");
                    if (cls == null) {
                        cls = "";
                    }
                    // warn is tested first, so a class such as "warn error" gives WARNING. A class
                    // with none of the four words drops the item even though its text was not
                    // Available.
                    if (cls.contains("warn")) {
                        item.setNewLevel(IndicationLevelEnum.WARNING.getLevel());
                    }
                    else if (cls.contains("error") || cls.contains("fatal") || cls.contains("critic")) {
                        item.setNewLevel(IndicationLevelEnum.FAULT.getLevel());
                    }
                    else {
                        continue;
                    }
                    items.add(item);
                }
            }
            return items;
        }
        catch (Exception e) {
            // Any exception is logged and null is returned, which callers can tell apart from the
            // empty list of a page with no alarms.
            logger.error("", e);
        }
        return null;
    }
    
    @Override
    public List<IndicationItem> detected(String ipAddress) {
        try {
            List<IndicationItem> items = new ArrayList<>();
            String url = new StringBuilder("https://").append(ipAddress)
                    .append("/PRESENTATION/ADVANCED/INFO_PRTINFO/TOP").toString();
            
            List<String> cssSelectors = Arrays.asList(".inksection li div:nth-child(1)", ".inksection li div:nth-child(2)");
            Map<String, List<Element>> map = HttpExtractUtil.extractAllElements(url, cssSelectors);
            if (map == null || map.isEmpty()) {
                return items;
            }
            List<Element> aElements = map.get(".inksection li div:nth-child(1)");
            List<Element> bElements = map.get(".inksection li div:nth-child(2)");
            if (aElements != null && bElements != null) {
                int len = Math.min(aElements.size(), bElements.size());
                for (int i = 0; i < len; i++) {
                    Element bElement = bElements.get(i);
                    IndicationItem item = new IndicationItem();
                    // The label, e.g. BK, C, M or Y, gives the code ink.<label>. The display name
                    // looks up the lowercased label in ColorNames and appends the cartridge
                    // suffix.
                    String name = bElement.text().trim();
                    String code = new StringBuilder("ink.").append(name).toString();
                    item.setCode(code);
                    String colorName = ColorNames.get(name.toLowerCase());
                    item.setName(new StringBuilder(String.valueOf(colorName)).append("墨盒").toString());
                    PercentageIndication indicate = new PercentageIndication();
                    // Level stays 100 when neither the image height nor the style yields a number.
                    int level = 100;
                    
                    // 解析墨量百分比
                    Element aElement = aElements.get(i);
                    Elements imgs = aElement.getElementsByTag("img");
                    if (imgs != null && !imgs.isEmpty()) {
                        Element img = imgs.get(0);
                        // The img height is half the percentage: height 35 gives level 70. A
                        // non-numeric height is logged and leaves the current level.
                        String sheight = img.attr("height");
                        try {
                            int height = Integer.parseInt(sheight);
                            level = height * 2;
                        }
                        catch (Exception e) {
                            logger.warn(new StringBuilder("error parse height ").append(sheight).append(",cause:").append(e)
                                    .toString());
                        }
                    }
                    String style = aElement.attr("style");
                    if (StringUtils.isNotBlank(style)) {
                        try {
                            // A linear-gradient style, when present, overrides the image value.
                            // The regex keeps percentages followed by a comma or another percent
                            // sign. For "linear-gradient(#000 0%, #000 62%, #fff 62%, #fff 100%)"
                            // it collects 0, 62, 62, since 100% is followed by a parenthesis, and
                            // the second-to-last, 62, becomes the level. Fewer than two matches
                            // keep the earlier value.
                            if (style.contains("background:linear-gradient")) {
                                String regex = "\\b(\\d+)%(?=\\s*,|\\s*%)";
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(style);
                                List<Integer> percentages = new ArrayList<Integer>();
                                while (matcher.find()) {
                                    percentages.add(Integer.parseInt(matcher.group(1)));// 提取所有百分比数字
                                }
                                if (percentages.size() >= 2) {
                                    level = percentages.get(percentages.size() - 2);// 倒数第二个值是实际墨量
                                }
                            }
                        }
                        catch (Exception e) {
                            logger.warn(new StringBuilder("error parse style ").append(style).toString(), e);
                        }
                    }
                    // The four process colours get a fixed hex colour, supply class 0 and type
                    // ink; label matching ignores case.
                    if ("BK".equalsIgnoreCase(name)) {
                        item.setColor("#000000");
                        item.setSupplyClass(0);
                        item.setSupplyType("ink");
                    }
                    else if ("C".equalsIgnoreCase(name)) {
                        item.setColor("#00FFFF");
                        item.setSupplyClass(0);
                        item.setSupplyType("ink");
                    }
                    else if ("M".equalsIgnoreCase(name)) {
                        item.setColor("#FF00FF");
                        item.setSupplyClass(0);
                        item.setSupplyType("ink");
                    }
                    else if ("Y".equalsIgnoreCase(name)) {
                        item.setColor("#FFFF00");
                        item.setSupplyClass(0);
                        item.setSupplyType("ink");
                    }
                    else {
                        // 废墨仓
                        String bClass = bElement.attr("class");
                        if ("mbicn".equals(bClass)) {
                            item.setName("废墨仓");
                            item.setSupplyClass(1);
                            item.setSupplyType("wasteInk");
                        }
                    }
                    // The level is stored against a fixed capacity of 100, so it reads as a
                    // percentage.
                    indicate.setValue(level);
                    indicate.setCapacity(100);
                    item.setValue(indicate);
                    items.add(item);
                }
            }
            return items;
        }
        catch (Exception e) {
            logger.error("", e);
        }
        return null;
    }

    @Override
    public boolean collectMeter(OpmPrinter printer) {
        // 参数校验
        if (StringUtils.isBlank(printer.getIpAddress())) {
            return false;
        }
        
        try {
            // 爬取计数页面
            Gson gson = new Gson();
            // Counter page; dt span labels and dd div values are extracted as two parallel lists.
            String url = new StringBuilder("https://").append(printer.getIpAddress())
                    .append("/PRESENTATION/ADVANCED/INFO_MENTINFO/TOP").toString();
            List<String> cssSelectors = Arrays.asList("fieldset dt span", "fieldset dd div");
            Map<String, List<Element>> extractResult = HttpExtractUtil.extractAllElements(url, cssSelectors);
            if (extractResult == null || extractResult.isEmpty()) {
                logger.warn(new StringBuilder("爬虫抄表未提取到数据，跳过抄表: printerId=").append(printer.getPrinterId())
                        .append(", printerName=").append(printer.getPrinterName()).append(", URL=").append(url).toString());
                return false;
            }
            
            // 解析提取的数据
            Integer originMono = null;  // 黑白
            Integer originColor = null; // 彩色
            Map<String, Object> map = new HashMap<>();
            List<Element> dtSpans = extractResult.get("fieldset dt span");
            List<Element> ddDivs = extractResult.get("fieldset dd div");
            // 遍历所有计数fieldset，提取黑白和彩色总数
            if (dtSpans != null && ddDivs != null) {
                // Labels and values are paired by index up to the shorter list; a later matching
                // label overwrites an earlier total.
                int len = Math.min(dtSpans.size(), ddDivs.size());
                for (int i = 0; i < len; i++) {
                    Element dtSpan = dtSpans.get(i);
                    Element ddDiv = ddDivs.get(i);
                    String label = dtSpan.text().trim();
                    String value = ddDiv.text().trim();
                    logger.info(new StringBuilder("Extract:").append(label).append("=").append(value).toString());
                    // 匹配黑白计数标签（如 "Total Number of B&W Pages:"）
                    if (label.contains("Total Number of B&W Pages")) {
                        try {
                            originMono = Integer.parseInt(value);
                        } catch (Exception e) {
                            logger.warn("解析黑白印量失败: " + value, e);
                        }
                    }
                    // 匹配彩色计数标签（如 "Total Number of Color Pages:"）
                    else if (label.contains("Total Number of Color Pages")) {
                        try {
                            originColor = Integer.parseInt(value);
                        } catch (Exception e) {
                            logger.warn("解析彩色印量失败: " + value, e);
                        }
                    }
                }
            }
            
            // 如果未提取到有效数据，返回失败
            if (originColor == null && originMono == null) {
                logger.warn(new StringBuilder("爬虫抄表未解析到有效数据，跳过抄表: printerId=").append(printer.getPrinterId())
                        .append(", printerName=").append(printer.getPrinterName())
                        .append(", 提取结果=").append(extractResult).toString());
                return false;
            }
            
            // The detailed breakdown is best-effort: any failure in this block is logged, and the
            // meter is still saved with whatever entries map already holds.
            try {
                // 构建 Cookie（固定值格式：lang_b&11/lang_a&11）
                List<String> statusCssSelectors = Arrays.asList("fieldset");
                String epsonCookieLang = "lang_b&11/lang_a&11";
                // The same counter URL is requested again, this time with the fixed cookie value,
                // and whole fieldsets are extracted.
                Map<String, List<Element>> statusResult = HttpExtractUtil.extractAllElements(url, statusCssSelectors, epsonCookieLang);
                
                if (statusResult != null && !statusResult.isEmpty()) {
                    List<Element> fieldsets = statusResult.get("fieldset");
                    if (fieldsets != null && !fieldsets.isEmpty()) {
                        // 遍历前两个fieldset，找到"打印信息"和"按尺寸排序的页数"对应的fieldset
                        int maxFieldsets = Math.min(fieldsets.size(), 2);
                        for (int fi = 0; fi < maxFieldsets; fi++) {
                            Element fieldset = fieldsets.get(fi);
                            Elements legends = fieldset.getElementsByTag("legend");
                            if (legends == null || legends.isEmpty()) {
                                continue;
                            }
                            
                            Element legend = legends.get(0);
                            String legendText = legend.text().trim();
                            
                            // 处理"打印信息"和"Printing Information"
                            if (legendText.contains("打印信息") || legendText.contains("Printing Information")) {
                                // Each label has " :" removed and is translated through enKeyMap,
                                // so "Total Number of Pages :" is stored under the Chinese
                                // total-pages key. Unknown labels are kept as they are. The raw
                                // value text is stored, and a repeated label overwrites the
                                // earlier entry.
                                Elements dtSpans1 = fieldset.select("dl.values dt span");
                                Elements ddDivs1 = fieldset.select("dl.values dd div");
                                if (dtSpans1 != null && ddDivs1 != null) {
                                    int count = Math.min(dtSpans1.size(), ddDivs1.size());
                                    for (int i = 0; i < count; i++) {
                                        String label = dtSpans1.get(i).text().trim();
                                        if(StringUtils.isNotBlank(label)) {
                                            label = label.replace(" :", "");
                                        }
                                        label = enKeyMap.getOrDefault(label, label);
                                        String value = ddDivs1.get(i).text().trim();
                                        logger.info(new StringBuilder("使用状态-打印信息: ").append(label).append("=").append(value).toString());
                                        map.put(label, value);
                                    }
                                }
                            }
                            
                            // 处理"按尺寸排序的页数"和"Number of Pages Sorted by Size"
                            if (legendText.contains("按尺寸排序的页数") || legendText.contains("Number of Pages Sorted by Size")) {
                                Element table = fieldset.selectFirst("table.values");
                                if (table != null) {
                                    Elements rows = table.select("tbody tr");
                                    if (rows != null) {
                                        for (Element row : rows) {
                                            Elements cols = row.select("td.value");
                                            // Rows need at least five value cells. The first is
                                            // the paper size; the next four are single-sided B&W,
                                            // single-sided colour, double-sided B&W and
                                            // double-sided colour counts, stored under size_column
                                            // keys. For A4/Letter this gives keys such as
                                            // A4/信纸_单面_黑白. Rows with a blank size are skipped.
                                            if (cols != null && cols.size() >= 5) {
                                                String sizeName = cols.get(0).text().trim();
                                                if (StringUtils.isBlank(sizeName)){
                                                    continue;
                                                }
                                                sizeName = enKeyMap.getOrDefault(sizeName, sizeName);
                                                String[] columnNames = new String[] { "单面_黑白", "单面_彩色", "双面_黑白", "双面_彩色" };
                                                for (int i = 1; i <= 4; i++) {
                                                    Element valueCol = cols.get(i);
                                                    String valueText = valueCol.text().trim();
                                                    String key = new StringBuilder(String.valueOf(sizeName)).append("_").append(columnNames[i - 1]).toString();
                                                    logger.info(new StringBuilder("使用状态-按尺寸排序的页数: ").append(key).append("=").append(valueText).toString());
                                                    if(StringUtils.isNotBlank(key)) {
                                                        key = key.replace(" :", "");
                                                    }
                                                    map.put(key, valueText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.warn("爬取使用状态页面（打印信息/按尺寸排序的页数）失败", e);
            }
            
            // 构建抄表记录
            OpmPrinterMeter meter = new OpmPrinterMeter();
            // The meter id is the next Snowflake id written in radix 32.
            meter.setMeterId(Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 32));
            meter.setPrinterId(printer.getPrinterId());
            meter.setMeterTime(new Date());
            // A missing total becomes 0 in both origin and adjusted counts; the adjusted values
            // copy the origin values one to one.
            meter.setOriginColor(originColor != null ? originColor : 0);
            meter.setOriginMono(originMono != null ? originMono : 0);
            try {
                // The breakdown map is stored as JSON; a serialisation failure is logged and
                // leaves the JSON unset without stopping the save.
                meter.setOriginJson(gson.toJson(map));
            }
            catch (Exception | Error e) {
                logger.error("",e);
            }
            // 1:1适配，adjustColor=originColor, adjustMono=originMono
            meter.setAdjustColor(originColor != null ? originColor : 0);
            meter.setAdjustMono(originMono != null ? originMono : 0);
            meter.setMeterSource("HTTP");
            meter.setCreatedTime(new Date());
            meter.setUpdatedTime(new Date());
            
            // Persisted through saveMeterData inherited from the parent collector class.
            saveMeterData(meter);
            logger.info("爬虫抄表成功: " + printer.getPrinterName() + " (" + printer.getIpAddress() 
                    + "), URL=" + url + ", 彩色: " + originColor + ", 黑白: " + originMono);
            return true;
            
        } catch (Exception|Error e) {
            logger.error("爬虫抄表失败: " + printer.getPrinterName() + " (" + printer.getIpAddress() + ")", e);
            return false;
        }
    }

    @Override
    public String getDetectType() {
        return "HTTP";
    }

    @Override
    public String getMeterType() {
        return "HTTP";
    }
    
    /**
     * Translates English labels and paper-size names scraped from the page into the keys used in
     * the stored JSON; some sizes map to themselves. It is filled once in the static initializer,
     * before any instance method can read it, and is only read afterwards.
     */
    private static final Map<String, String> enKeyMap = new HashMap<>();

    static {
        enKeyMap.put("Total Number of Pages", "总页数");
        enKeyMap.put("Total Number of B&W Pages", "黑白总页数");
        enKeyMap.put("Total Number of Color Pages", "彩色总页数");
        enKeyMap.put("Total Number of 2-Sided Printing Pages","双面打印总页数");
        enKeyMap.put("Total Number of 1-Sided Printing Pages","单面打印总页数");
        enKeyMap.put("A3/Ledger","A3/Ledger");
        enKeyMap.put("A4/Letter","A4/信纸");
        enKeyMap.put("A5","A5");
        enKeyMap.put("A6","A6");
        enKeyMap.put("B4/Legal","B4/Legal");
        enKeyMap.put("B5","B5");
        enKeyMap.put("Envelope","信封");
        enKeyMap.put("Other","其他");
    }
}
