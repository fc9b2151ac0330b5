/*
 * Polls networked printers and stores their supply readings and alarms in relational tables. It
 * also notifies the users subscribed to a printer when an alarm appears or clears. A system-ready
 * event starts a delayed background thread that loads every printer id and gives each one to a
 * six-thread pool. Each task refreshes model, vendor and enable date, stores supply readings with
 * detectAndSavePrinterStatus, then passes alarms from detectAlarmInfo to saveAlarmInfo.
 * saveAlarmInfo compares the new alarm set with the open alarm rows and routes raised and cleared
 * alarms through _triggerAlarmNotification. Both detection steps write different columns of one
 * row per printer in t_opm_printer_monitor, and the remaining methods serve paged listings,
 * maintenance records and supply-type settings.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.framework.event.EventFilter;
import com.belnonex.webprinter.framework.event.EventListener;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.repository.watcher.event.v1_0_0.SystemReadyEvent;
import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.DeviceAlarmItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.device.printer.impl.v1_0_0.action.ipp.IPPUtil;
import com.belnonex.webprinter.messaging.builtins.api.v1_0_0.EmailConfigService;
import com.belnonex.webprinter.messaging.builtins.model.v1_0_0.EmailConfig;
import com.belnonex.webprinter.messaging.ng.service.api.v1_0_0.NotifyGroupService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmAlarmRuleService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterAlarmFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterCollectorFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmPrinterMonitorService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.OpmPrinterMonitor;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterAlarmInfo;
import com.belnonex.webprinter.opm.api.v1_0_0.model.PrinterDetectedInfo;
import com.belnonex.webprinter.task.model.v1_0_0.cmd.OnlineSendMessageCommand;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.uniman.api.v1_0_0.PlatformDepartmentAndUserService;
import com.belnonex.webprinter.utils.v1_0_0.SendEmail;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.utils.v1_0_0.s.MIBs;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.ng.model.NotifyGroupInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.ng.model.NotifyWay;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Registered as a service whose event filter names SystemReadyEvent, the event that on() reacts
 * to. The wired fields are filled by the container, so no method here can run before injection.
 * The fixed pool declared below is shared by every detection pass, scheduled or manual.
 */
@OsgiService
@EventFilter(value = {SystemReadyEvent.class})
public class OpmPrinterMonitorServiceImpl implements OpmPrinterMonitorService, EventListener {

    // 线程池用于并行检测打印机
    private final ExecutorService executorService = Executors.newFixedThreadPool(6);

    // Every method reports failures here instead of throwing, with some exceptions. The paged
    // monitor and alarm queries, the single-printer trigger and the maintenance and supply-type
    // writes wrap their failures in RuntimeException for the caller.
    @OsgiWired
    private Log logger;

    // Source of every JDBC connection, reached only through _connection(), which borrows a new
    // connection on each call.
    @OsgiWired
    private DataSourceService dsService;

    // Turns a list of IP addresses into a PrinterDetectedInfo holding supply indication items. A
    // null result is treated as a failed probe and nothing is stored.
    @OsgiWired
    private OpmPrinterCollectorFactory collectorFactory;

    // Produces the alarm set for an address list. detectAlarmInfo passes even a null result on to
    // saveAlarmInfo.
    @OsgiWired
    private OpmPrinterAlarmFactory alermFactory;



    // Sequence source whose values, rendered as hexadecimal text, become the ids of maintenance,
    // notification and supply-type rows.
    @OsgiWired
    private IdService idService;

    // Resolves a notify group id to its member users and delivery channels when an alarm notice is
    // sent.
    @OsgiWired
    private NotifyGroupService notifyGroupService;
    // Supplies the notify group ids configured for a printer; an empty list means no notice is
    // sent and no history is written.
    @OsgiWired
    private OpmService opmService;
    // Queries a printer directly over the network for its first printing date and its product,
    // manufacturer and MAC address.
    @OsgiWired
    private OpmCommonService opmCommonService;
    // Decides, per printer, alarm key, user key and time, whether a user may be notified; a null
    // result means no rule matched.
    @OsgiWired
    private OpmAlarmRuleService alarmRuleService;
    // Carries platform notifications as request messages to a remote client.
    @OsgiWired
    private WdrClientService wdrClientService;
    // Provides the SMTP settings read by _sendAlertEmail; a null configuration silently disables
    // e-mail.
    @OsgiWired
    private EmailConfigService emailConfigService;

    // Looks up user details, of which only the e-mail address is used here.
    @OsgiWired
    private PlatformDepartmentAndUserService userService;

    // Probes one printer's supplies and upserts the reading into its monitor row. All non-empty
    // addresses from t_opm_printer go to the collector together. The previous reading is compared
    // with the new one before it is overwritten, so supply replacements can be logged. Nothing is
    // thrown: any Exception or Error ends in a log entry. A missing address or a null probe result
    // returns early and leaves the old row untouched.
    public void detectAndSavePrinterStatus(String printerId) {
        try {

            // 1. 查询打印机对应的IP地址
            List<String> ipList = new ArrayList<>();
            // This first connection is closed before the network probe starts, so no connection
            // stays open while the device is queried.
            try (Connection conn = _connection()) {
                String sql = "select ip_address from t_opm_printer where printer_id = ?  ";

                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, printerId);
                    try (ResultSet rs = stmt.executeQuery()) {
                        // A printer can have several rows here; every non-empty address is
                        // collected and handed to the collector as one list.
                        while (rs.next()) {
                            String ipAddress = rs.getString("ip_address");
                            if (StringUtils.isNotEmpty(ipAddress)) {
                                ipList.add(ipAddress);
                            }
                        }
                    }
                }
            }

            // With no usable address there is nothing to probe; the stored monitor row, if any,
            // keeps its previous values.
            if (CollectionUtils.isEmpty(ipList)) {
                logger.warn(String.format("Printer %s not found ips ", printerId));
                return;
            }

            // 2. 探测打印机状态
            PrinterDetectedInfo detectedInfo = collectorFactory.detectedPrinterStatus(ipList);
            // Returning here keeps the old monitor_json, so the next successful probe still
            // compares against the last real reading instead of an empty one.
            if (detectedInfo == null) {
                logger.warn(String.format("Printer %s  %s detected failed , please checked network unobstructed ", printerId, ipList.toString()));
                return;
            }

            // 3. 将监控项字符串化存储
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            // The items are serialized once for storage; checkAndRecordMaintain re-serializes the
            // same list for its own comparison.
            String json = JSONUtils.getInstance().toJSON(detectedInfo.getIndicationItems());
            // 计算最低耗材值
            Integer lowestValue = calculateLowestValue(detectedInfo.getIndicationItems());

            // One connection serves the old-row read, any maintenance inserts and the upsert. With
            // auto-commit on, each statement commits separately.
            try (Connection conn = _connection();) {
                
                // 4. 查询旧数据（用于比较耗材值变化）
                String queryOldSql = "SELECT monitor_json FROM t_opm_printer_monitor WHERE printer_id = ?";
                // Holds null when the printer has no monitor row yet, for example on its first
                // probe, and then no replacement check is made.
                String oldMonitorJson = null;
                try (PreparedStatement queryStmt = conn.prepareStatement(queryOldSql)) {
                    queryStmt.setString(1, printerId);
                    try (ResultSet rs = queryStmt.executeQuery()) {
                        // Only the first row is read; printer_id is the upsert key below, so at
                        // most one row is expected.
                        if (rs.next()) {
                            oldMonitorJson = rs.getString("monitor_json");
                        }
                    }
                }
                
                // 5. 比较新旧数据，检测耗材更换并记录维护记录
                if (oldMonitorJson != null && !oldMonitorJson.isEmpty()) {
                    // Called before the upsert so the stored JSON is still the previous reading.
                    // It receives this connection and the collect timestamp, so any replacement it
                    // logs carries the same time as the new reading.
                    checkAndRecordMaintain(printerId, oldMonitorJson, detectedInfo.getIndicationItems(), conn, tsNow);
                }
                
                // 6. 更新新数据（使用 INSERT ... ON DUPLICATE KEY UPDATE）
                String sql = "INSERT INTO t_opm_printer_monitor " +
                            "(printer_id, monitor_json, lowest_value, collect_time, create_time) " +
                            "VALUES (?, ?, ?, ?, ?) " +
                            "ON DUPLICATE KEY UPDATE " +
                            "monitor_json = VALUES(monitor_json), " +
                            "lowest_value = VALUES(lowest_value), " +
                            "collect_time = VALUES(collect_time)";
                
                // Relies on a unique key covering printer_id. The first run inserts and sets
                // create_time. Later runs update only monitor_json, lowest_value and collect_time,
                // leaving create_time and the alarm columns written by saveAlarmInfo as they are.
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, printerId);
                    stmt.setString(2, json);
                    if (lowestValue != null) {
                        stmt.setInt(3, lowestValue);
                    } else {
                        stmt.setNull(3, Types.INTEGER);
                    }
                    stmt.setTimestamp(4, tsNow);
                    stmt.setTimestamp(5, tsNow);

                    // Under MySQL's counting for this statement, n is 1 after an insert and 2
                    // after an update that changed the row.
                    int n = stmt.executeUpdate();
                    logger.warn(String.format("Printer %s  %s detected detail had saved, update result = %d ", printerId, detectedInfo.getIpAddress(),n));
                }
            }

        } catch (Exception | Error ex) {
            // Errors are caught as well as exceptions, so a pool task calling this method still
            // proceeds to detectAlarmInfo.
            logger.error("",ex);
        }
    }

    // Gathers one printer's alarm set and hands it to saveAlarmInfo. For printers of type NET a
    // port check runs first. If no port answers, a single unreachable item stands in for the
    // device's own alarms. Otherwise the alarm factory queries the one address, and even a null
    // answer is saved so that open alarms can be closed. Failures are logged, not thrown.
    public void detectAlarmInfo(String printerId) {
        try {
            // 1. 查询打印机对应的IP地址
            String ip = null;
            String printerType = null;
            try (Connection conn = _connection()) {
                String sql = "select ip_address, printer_type from t_opm_printer where printer_id = ?  ";

                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, printerId);
                    try (ResultSet rs = stmt.executeQuery()) {
                        // The loop keeps overwriting, so the last row with a non-empty address
                        // wins, together with its printer_type. Rows with an empty address change
                        // neither value.
                        while (rs.next()) {
                            String ipAddress = rs.getString("ip_address");
                            String type = rs.getString("printer_type");
                            if (StringUtils.isNotEmpty(ipAddress)) {
                                ip = ipAddress;
                                printerType = type;
                            }
                        }
                    }
                }
            }
             
            // Without an address neither the port check nor the factory can run, and the existing
            // open alarms stay as they are.
            if (StringUtils.isBlank(ip)) {
                logger.warn(String.format("Printer %s not found ips ", printerId));
                return;
            }

            // ipp：端口631
            // lpr：端口515
            // socket：端口9100
            // http:端口80
            int[] ports = new int[]{80,631,515,9100};

            // Only the exact type string NET triggers the port check; a null or any other type
            // goes straight to the alarm factory.
            if(StringUtils.equals(printerType, "NET"))
            {
                boolean portAvailable = false;
                // Ports are tried in array order 80, 631, 515, 9100 and the loop stops at the
                // first that answers. A printer answering only on 9100 is therefore reached after
                // three failed probes.
                for (int port : ports) {
                    if (IPPUtil.testPort(ip, port)) {
                        portAvailable = true;
                        logger.info("Port " + port + " is available for IP: " + ip);
                        break;
                    }
                }
    
                if (!portAvailable) {
                    logger.warn("All ports (80, 631, 515, 9100) are unreachable for IP: " + ip);
    
                    // 1. 创建告警信息
                    PrinterAlarmInfo portAlarm = new PrinterAlarmInfo();
                    portAlarm.setIpAddress(ip);
                    portAlarm.setDetectedType("PORT_CHECK");
                    List<DeviceAlarmItem> portAlarmList = new ArrayList<>();
                    // PORT_UNREACHABLE becomes this item's code and thus its alarm_item_key in
                    // saveAlarmInfo. Because the set holds only this item, every other open alarm
                    // of the printer is marked solved in the same save. A raise notice for the
                    // port alarm is sent only when no open row with that key exists yet.
                    DeviceAlarmItem portAlarmItem = DeviceAlarmItem.create("PORT_UNREACHABLE", "打印机离线", 0, 2);
                    portAlarmItem.setRemark("无法连接到打印机，请检查打印机是否断网或关机");
                    portAlarmList.add(portAlarmItem);
                    portAlarm.setAlermItems(portAlarmList);
                    
                    // 2. 保存告警信息（会自动触发通知）
                    saveAlarmInfo(printerId, portAlarm);
                    // Returning skips the alarm factory entirely, so an unreachable network
                    // printer gets no device-level alarm query in this pass.
                    return;
                }
            }

           
    

            // 2. 探测打印机状态
            PrinterAlarmInfo alarmInfo = alermFactory.detectedAlarm(Arrays.asList(ip));
            // A null set is not an early exit. saveAlarmInfo turns it into an empty list, which
            // marks every open alarm of the printer solved and sends a resolve notice for each
            // one.
            if (alarmInfo == null) {
                logger.warn(String.format("Printer %s  %s detected alarm failed , but will save empty data, please checked network unobstructed ", printerId, ip));
                // 在没有数据的情况下，也保存一个空的告警对象，以便于处理之前的告警项
            }

            // 3. 将监控项字符串化存储
            saveAlarmInfo(printerId, alarmInfo);


        } catch (Exception | Error ex) {
            // Errors are caught as well as exceptions, so one failing printer does not break the
            // pool task's error handling.
            logger.error("",ex);
        }
    }

    // Stores the current alarm set in the monitor row and reconciles it with the printer's open
    // rows in t_opm_printer_alarm_item. Codes new to the set are inserted, or refreshed if an open
    // row already exists, and only inserted ones are announced. Codes no longer present are marked
    // solved and announced. Codes in both sets are rewritten only when the level changed. Three
    // auto-commit connections are used, so a failure part-way leaves earlier steps in place, and
    // errors are logged, never thrown.
    @Override
    public void saveAlarmInfo(String printerId, PrinterAlarmInfo alarmInfo) {
        try {
            // A null set is treated as "no alarms now", which lets the resolve pass below close
            // every open alarm.
            if (alarmInfo == null) {
                alarmInfo = new PrinterAlarmInfo();
                alarmInfo.setAlermItems(new ArrayList<>());
            }
            // 事先查询该打印机之前有没有告警
            List<DeviceAlarmItem> lastItems = new ArrayList<>();
            // Only unsolved rows (solve_status 0) make up the previous set; solved history never
            // takes part in the comparison.
            String queryLastSql = "SELECT alarm_json FROM t_opm_printer_alarm_item WHERE printer_id = ? AND solve_status = ?";
            try (Connection conn = _connection(); PreparedStatement stmt = conn.prepareStatement(queryLastSql)) {
                stmt.setString(1, printerId);
                stmt.setInt(2, 0); // 0表示未解决

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        String alarmJson = rs.getString("alarm_json");
                        if (StringUtils.isNotEmpty(alarmJson)) {
                            // A row whose JSON fails to parse is left out of lastItems, so its
                            // code counts as not previously open; the existence check further down
                            // covers that case.
                            try {
                                Gson gson = new Gson();
                                DeviceAlarmItem item = gson.fromJson(alarmJson, DeviceAlarmItem.class);
                                lastItems.add(item);
                            } catch (Exception ex) {
                                logger.warn("解析历史告警JSON失败: " + alarmJson, ex);
                            }
                        }
                    }
                }
            }


            // Unlike detectAndSavePrinterStatus, this path checks existence first and then updates
            // or inserts. An inserted row leaves monitor_json and lowest_value empty until the
            // status step fills them.
            String checkMonitorExistsSql = "SELECT COUNT(*) FROM t_opm_printer_monitor WHERE printer_id = ?";
            String insertMonitorSql = "INSERT INTO t_opm_printer_monitor (printer_id, alarm_json, detect_type, warning_cnt, critical_cnt, collect_time, create_time) VALUES (?, ?, ?, ?, ?, ?, ?)";
            String updateMonitorSql = "UPDATE t_opm_printer_monitor SET alarm_json = ?, detect_type = ?, warning_cnt = ?, critical_cnt = ?, collect_time = ? WHERE printer_id = ?";
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());

            List<DeviceAlarmItem> alermItems = alarmInfo.getAlermItems();

            // The counts are written to warning_cnt and critical_cnt, which drive the filtering,
            // level and ordering in pageMonitorDevices.
            int warningCnt = 0;
            int criticalCnt = 0;

            // Each item counts toward at most one bucket by its new level: the WARNING level adds
            // to warningCnt, the FAULT level to criticalCnt, any other level to neither. Levels
            // WARNING, FAULT, FAULT and another value give 1 warning and 2 critical.
            for (DeviceAlarmItem item: alermItems) {
                if(IndicationLevelEnum.WARNING.getLevel() == item.getNewLevel())
                    ++warningCnt;
                else if(IndicationLevelEnum.FAULT.getLevel() == item.getNewLevel())
                    ++criticalCnt;
            }

            // The whole list is stored, including items without a code that the comparison below
            // ignores.
            String json = JSONUtils.getInstance().toJSON(alermItems);
            try(Connection conn = _connection()){

                // 先判断数据是否存在
                boolean monitorExists = false;
                try (PreparedStatement checkStmt = conn.prepareStatement(checkMonitorExistsSql)) {
                    checkStmt.setString(1, printerId);
                    try (ResultSet rs = checkStmt.executeQuery()) {
                        if (rs.next()) {
                            monitorExists = rs.getInt(1) > 0;
                        }
                    }
                }

                // 根据存在与否选择执行更新或插入
                if (monitorExists) {
                    // Both this update and the status upsert write collect_time, so the column
                    // holds the time of whichever step ran last.
                    try (PreparedStatement stmt = conn.prepareStatement(updateMonitorSql)) {
                        stmt.setString(1, json);
                        stmt.setString(2, alarmInfo.getDetectedType());
                        stmt.setInt(3, warningCnt);
                        stmt.setInt(4, criticalCnt);
                        stmt.setTimestamp(5, tsNow);
                        stmt.setString(6, printerId);

                        int n = stmt.executeUpdate();
                        logger.warn(String.format("Printer %s  %s detected alarm had updated, update result = %d ", printerId, alarmInfo.getIpAddress(), n));
                    }
                } else {
                    // Reached when the status step has never stored a row for this printer, for
                    // example after a failed probe.
                    try (PreparedStatement stmt = conn.prepareStatement(insertMonitorSql)) {
                        stmt.setString(1, printerId);
                        stmt.setString(2, json);
                        stmt.setString(3, alarmInfo.getDetectedType());
                        stmt.setInt(4, warningCnt);
                        stmt.setInt(5, criticalCnt);
                        stmt.setTimestamp(6, tsNow);
                        stmt.setTimestamp(7, tsNow);

                        int n = stmt.executeUpdate();
                        logger.warn(String.format("Printer %s  %s detected alarm had inserted, update result = %d ", printerId, alarmInfo.getIpAddress(), n));
                    }
                }
            }

            // 进行处理
            Map<String, DeviceAlarmItem> currentItemMap = new HashMap<>();
            // Items are keyed by code, so an item with an empty code is stored in alarm_json but
            // never raises or clears an alarm. When two items share a code, the later one in the
            // list wins.
            Map<String, DeviceAlarmItem> lastItemMap = new HashMap<>();

            for (DeviceAlarmItem item : alermItems) {
                if(StringUtils.isNotEmpty(item.getCode()))
                    currentItemMap.put(item.getCode(), item);
            }

            for (DeviceAlarmItem item : lastItems) {
                if(StringUtils.isNotEmpty(item.getCode()))
                    lastItemMap.put(item.getCode(), item);
            }

            // One connection serves all three passes. A SQLException stops the remaining passes
            // and is logged, while rows already written in earlier iterations stay committed.
            try( Connection conn = _connection()){
                // 处理新增的告警
                for (String code : currentItemMap.keySet()) {
                    // A code counts as new when it is absent from the parsed open rows, even if
                    // the database still holds an open row for it.
                    if (!lastItemMap.containsKey(code)) {
                        DeviceAlarmItem item = currentItemMap.get(code);

                        // 先检查是否已存在相同的告警记录
                        String checkExistSql = "SELECT COUNT(*) FROM t_opm_printer_alarm_item WHERE printer_id = ? AND alarm_item_key = ? AND solve_status = 0";
                        // The open-row check keeps a second open row from being inserted for the
                        // same key when the previous set missed it, for example because its stored
                        // JSON did not parse.
                        boolean exists = false;
                        try (PreparedStatement checkStmt = conn.prepareStatement(checkExistSql)) {
                            checkStmt.setString(1, printerId);
                            checkStmt.setString(2, item.getCode());
                            try (ResultSet rs = checkStmt.executeQuery()) {
                                if (rs.next()) {
                                    exists = rs.getInt(1) > 0;
                                }
                            }
                        }

                        // Refreshing an existing open row sends no notice and leaves create_time
                        // alone, so the alarm history keeps the original raise time.
                        if (exists) {
                            // 已存在，更新现有记录
                            String updateItemSql = "UPDATE t_opm_printer_alarm_item SET level_code = ?, alarm_json = ?, alarm_desc = ?, train_level = ? WHERE printer_id = ? AND alarm_item_key = ? AND solve_status = 0";
                            try (PreparedStatement itemStmt = conn.prepareStatement(updateItemSql)) {
                                itemStmt.setString(1, String.valueOf(item.getNewLevel()));
                                itemStmt.setString(2, JSONUtils.getInstance().toJSON(item));
                                itemStmt.setString(3, item.getRemark());
                                itemStmt.setString(4, String.valueOf(item.getTrainingLevel()));
                                itemStmt.setString(5, printerId);
                                itemStmt.setString(6, item.getCode());

                                itemStmt.executeUpdate();
                            }
                            // 不发送通知，因为只是数据更新
                        } else {
                            // 不存在，插入新记录（设置solve_status=0）
                            String insertItemSql = "INSERT INTO t_opm_printer_alarm_item (printer_id, alarm_item_key, level_code, alarm_json, alarm_desc, train_level, create_time, solve_status) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                            // A fresh row starts unsolved. Level and training level are stored as
                            // text through String.valueOf, which is also how pageAlarmHistory
                            // compares level_code with the strings "1" and "2".
                            try (PreparedStatement itemStmt = conn.prepareStatement(insertItemSql)) {
                                itemStmt.setString(1, printerId);
                                itemStmt.setString(2, item.getCode());
                                itemStmt.setString(3, String.valueOf(item.getNewLevel()));
                                itemStmt.setString(4, JSONUtils.getInstance().toJSON(item));
                                itemStmt.setString(5, item.getRemark());
                                itemStmt.setString(6, String.valueOf(item.getTrainingLevel()));
                                itemStmt.setTimestamp(7, tsNow);
                                itemStmt.setInt(8, 0); // 0表示未解决

                                // After the insert commits, the alert code is registered in the
                                // alarm dictionary and a raise notice (status 0) is sent. Both use
                                // getAlertCode, not the item code that serves as alarm_item_key.
                                itemStmt.executeUpdate();
                            }

                            // 保存告警字典
                            _saveAlarmDict(item.getAlertCode(), item.getRemark());

                            // 触发告警产生通知（新增告警）
                            _triggerAlarmNotification(printerId, item.getAlertCode(), item.getRemark(), 0, tsNow);
                        }
                    }
                }

                // 处理已解决的告警（之前有现在没有的）
                for (String code : lastItemMap.keySet()) {
                    // A code counts as cleared when it was open before and is missing now. The
                    // update touches only rows still at solve_status 0 and stamps solve_time with
                    // this run's time.
                    if (!currentItemMap.containsKey(code)) {
                        String updateSolvedSql = "UPDATE t_opm_printer_alarm_item SET solve_status = ?, solve_time = ? WHERE printer_id = ? AND alarm_item_key = ? AND solve_status = ?";
                        try (PreparedStatement updateStmt = conn.prepareStatement(updateSolvedSql)) {
                            updateStmt.setInt(1, 1); // 1表示已解决
                            updateStmt.setTimestamp(2, tsNow);
                            updateStmt.setString(3, printerId);
                            updateStmt.setString(4, code);
                            updateStmt.setInt(5, 0); // 只更新未解决的记录

                            // A resolve notice is sent only when a row actually changed state. If
                            // another run has already solved it, updateCount is 0 and no second
                            // notice goes out. The notice uses the alert code from the previously
                            // stored JSON and a fixed resolved text.
                            int updateCount = updateStmt.executeUpdate();
                            if (updateCount > 0) {
                                // 发送解决通知
                                DeviceAlarmItem alarmItem = lastItemMap.get(code);
                                _triggerAlarmNotification(printerId, alarmItem.getAlertCode(), "告警已解决", 1, tsNow);
                            }
                        }
                    }
                }

                // 更新仍然存在但等级变化的告警
                for (String code : currentItemMap.keySet()) {
                    // For codes present in both sets, the row is rewritten only when the level
                    // differs, and no notice is sent. A changed remark at an unchanged level is
                    // not stored in the item row.
                    if (lastItemMap.containsKey(code)) {
                        // 检查等级是否发生变化
                        DeviceAlarmItem currentItem = currentItemMap.get(code);
                        DeviceAlarmItem lastItem = lastItemMap.get(code);

                        if (currentItem.getNewLevel() != lastItem.getNewLevel()) {
                            // 更新等级信息
                            String updateLevelSql = "UPDATE t_opm_printer_alarm_item SET level_code = ?, alarm_json = ?, alarm_desc = ?, train_level = ? WHERE printer_id = ? AND alarm_item_key = ? AND solve_status = ?";
                            try (PreparedStatement updateStmt = conn.prepareStatement(updateLevelSql)) {
                                updateStmt.setString(1, String.valueOf(currentItem.getNewLevel()));
                                updateStmt.setString(2, JSONUtils.getInstance().toJSON(currentItem));
                                updateStmt.setString(3, currentItem.getRemark());
                                updateStmt.setString(4, String.valueOf(currentItem.getTrainingLevel()));
                                updateStmt.setString(5, printerId);
                                updateStmt.setString(6, code);
                                updateStmt.setInt(7, 0); // 只更新未解决的记录

                                updateStmt.executeUpdate();
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // Only SQL failures in the comparison passes are caught here; any other exception
                // reaches the outer catch.
                logger.error("更新告警项详情失败", e);
            }


        } catch (Exception e) {
            // Nothing is thrown to callers, so detectAlarmInfo and the pool task cannot tell
            // whether the save succeeded.
            logger.error("",e);
        }
    }

    // Lists printers with their monitor data for one page, optionally filtered by a keyword and an
    // alarm level. A count query and a page query share the same FROM, JOIN and WHERE text and
    // bind the keyword in the same order. Only the page query adds ordering and LIMIT/OFFSET. The
    // LEFT JOIN keeps printers without a monitor row, whose null counts are treated as zero. Any
    // failure is rethrown wrapped in RuntimeException.
    public PageRespVo<OpmPrinterMonitor> pageMonitorDevices(String keyword, String alarmLevel, int page, int size) {
        try (Connection conn = _connection()) {
            // 构建查询SQL，使用LEFT JOIN查询全部打印机及其monitor信息
            // 每个打印机可能有多个接口（多行），需要用DISTINCT去重
            StringBuilder countSql = new StringBuilder();
            countSql.append("SELECT COUNT(DISTINCT p.printer_id) ");
            countSql.append("FROM ").append("t_opm_printer").append(" p ");
            countSql.append("LEFT JOIN ").append("t_opm_printer_monitor").append(" m ON p.printer_id = m.printer_id ");

            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT p.printer_id, p.printer_name, p.place_location, p.model_name, p.make_name, p.intf_serial, p.ip_address, p.printer_type, ");
            querySql.append("m.alarm_json, m.warning_cnt, m.critical_cnt, m.collect_time, m.monitor_json ");
            querySql.append("FROM ").append("t_opm_printer").append(" p ");
            querySql.append("LEFT JOIN ").append("t_opm_printer_monitor").append(" m ON p.printer_id = m.printer_id ");

            // 添加WHERE条件
            List<String> conditions = new ArrayList<>();
            // The keyword is matched as a substring against five columns, so this clause uses five
            // placeholders, each bound below as %keyword%.
            if (StringUtils.isNotBlank(keyword)) {
                conditions.add("(p.ip_address LIKE ? OR p.intf_serial LIKE ? OR p.model_name LIKE ? OR p.printer_name LIKE ? OR p.place_location LIKE ?)");
            }

            // 添加告警等级筛选（0-正常，1-警告，2-严重）
            if (StringUtils.isNotBlank(alarmLevel) && !"ALL".equals(alarmLevel)) {
                // The three filters match the level set on each row below: "2" means any critical
                // alarm, "1" means warnings but no critical, and "0" means neither. Null counts
                // count as zero, so printers never monitored fall under "0". Any other non-blank
                // value except ALL adds no condition.
                if ("1".equals(alarmLevel)) {  // 警告
                    // 没有严重告警但有警告告警
                    conditions.add("(m.warning_cnt > 0 AND (m.critical_cnt IS NULL OR m.critical_cnt = 0))");
                } else if ("2".equals(alarmLevel)) {  // 严重
                    // 有严重告警
                    conditions.add("m.critical_cnt > 0");
                } else if ("0".equals(alarmLevel)) {  // 正常
                    // 没有警告和严重告警
                    conditions.add("((m.critical_cnt IS NULL OR m.critical_cnt = 0) AND (m.warning_cnt IS NULL OR m.warning_cnt = 0))");
                }
            }

            if (!conditions.isEmpty()) {
                // Conditions are joined with AND and appended to both queries, so both use the
                // same placeholder order.
                String whereClause = " WHERE " + String.join(" AND ", conditions);
                countSql.append(whereClause);
                querySql.append(whereClause);
            }

            // 添加排序：按严重告警数、警告告警数（NULL按0处理）倒序，最后按打印机名称排序
            querySql.append(" ORDER BY ");
            // Sorting treats a null count as 0, so printers without monitor data sort with the
            // alarm-free ones. Within equal counts, rows are ordered alphabetically by
            // printer_name.
            querySql.append("CASE WHEN m.critical_cnt IS NULL THEN 0 ELSE m.critical_cnt END DESC, ");
            querySql.append("CASE WHEN m.warning_cnt IS NULL THEN 0 ELSE m.warning_cnt END DESC, ");
            querySql.append("p.printer_name ASC ");

            // 添加分页
            querySql.append("LIMIT ? OFFSET ?");

            // 执行count查询
            int totalCount = 0;
            try (PreparedStatement countPs = conn.prepareStatement(countSql.toString())) {
                // The count query gets only the keyword values; it has no LIMIT/OFFSET
                // placeholders.
                int paramIndex = 1;
                if (StringUtils.isNotBlank(keyword)) {
                    countPs.setString(paramIndex++, "%" + keyword + "%");
                    countPs.setString(paramIndex++, "%" + keyword + "%");
                    countPs.setString(paramIndex++, "%" + keyword + "%");
                    countPs.setString(paramIndex++, "%" + keyword + "%");
                    countPs.setString(paramIndex++, "%" + keyword + "%");
                }
                try (ResultSet rs = countPs.executeQuery()) {
                    if (rs.next()) {
                        totalCount = rs.getInt(1);
                    }
                }
            }

            // 执行分页查询
            List<OpmPrinterMonitor> list = new ArrayList<>();
            try (PreparedStatement queryPs = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(keyword)) {
                    queryPs.setString(paramIndex++, "%" + keyword + "%");
                    queryPs.setString(paramIndex++, "%" + keyword + "%");
                    queryPs.setString(paramIndex++, "%" + keyword + "%");
                    queryPs.setString(paramIndex++, "%" + keyword + "%");
                    queryPs.setString(paramIndex++, "%" + keyword + "%");
                }
                // LIMIT takes size and OFFSET takes (page − 1) × size, so page numbering starts at
                // 1. Page 3 with size 20 skips 40 rows.
                queryPs.setInt(paramIndex++, size);
                queryPs.setInt(paramIndex++, (page - 1) * size);

                try (ResultSet rs = queryPs.executeQuery()) {
                    while (rs.next()) {
                        OpmPrinterMonitor monitor = new OpmPrinterMonitor();
                        monitor.setPrinterId(rs.getString("printer_id"));
                        monitor.setPrinterName(rs.getString("printer_name"));
                        monitor.setPlaceLocation(rs.getString("place_location"));
                        monitor.setModelName(rs.getString("model_name"));
                        monitor.setMakeName(rs.getString("make_name"));
                        monitor.setIntfSerial(rs.getString("intf_serial"));
                        monitor.setIpAddress(rs.getString("ip_address"));
                        monitor.setPrinterType(rs.getString("printer_type"));
                        
                        // 判断最高告警等级（0-正常，1-警告，2-严重）
                        int criticalCnt = rs.getObject("critical_cnt") != null ? rs.getInt("critical_cnt") : 0;
                        int warningCnt = rs.getObject("warning_cnt") != null ? rs.getInt("warning_cnt") : 0;
                        // Critical wins over warning. A row with 3 warnings and 1 critical is
                        // level "2", and a row with only warnings is "1".
                        if (criticalCnt > 0) {
                            monitor.setAlarmLevel("2");  // 严重
                        } else if (warningCnt > 0) {
                            monitor.setAlarmLevel("1");  // 警告
                        } else {
                            monitor.setAlarmLevel("0");  // 正常
                        }
                        
                        // 解析告警JSON
                        String alarmJson = rs.getString("alarm_json");
                        // JSON that fails to parse is logged and the field left unset; the row is
                        // still added to the page.
                        if (StringUtils.isNotBlank(alarmJson)) {
                            try {
                                Gson gson = new Gson();
                                // Items are parsed into generic maps, so numbers arrive as Gson
                                // doubles and callers see the raw stored structure.
                                Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
                                List<Map<String, Object>> alarmList = gson.fromJson(alarmJson, listType);
                                monitor.setAlermItems(alarmList);
                            } catch (Exception e) {
                                logger.warn("解析告警JSON失败: " + alarmJson, e);
                            }
                        }
                        
                        // 解析监控JSON
                        String monitorJson = rs.getString("monitor_json");
                        if (StringUtils.isNotBlank(monitorJson)) {
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
                                List<Map<String, Object>> indicationList = gson.fromJson(monitorJson, listType);
                                monitor.setIndicationItems(indicationList);
                            } catch (Exception e) {
                                logger.warn("解析监控JSON失败: " + monitorJson, e);
                            }
                        }
                        
                        list.add(monitor);
                    }
                }
            }

            // 构建分页结果
            PageRespVo<OpmPrinterMonitor> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            result.setCurPageNo(page);
            result.setPageSize(size);
            // Ceiling division: 45 rows at size 20 gives (45 + 19) / 20 = 3 pages, and exactly 40
            // rows gives 2.
            result.setTotalPage((totalCount + size - 1) / size); // 计算总页数

            return result;

        } catch (Exception e) {
            // The cause is kept in the wrapper; nothing is logged here, unlike pageAlarmHistory.
            throw new RuntimeException("查询设备监控列表失败", e);
        }
    }

    // 防止重复启动监控线程的标志
    private boolean monitoring = false;

    // Starts the background monitoring thread on the first event; later events return at once
    // because the flag is already set. The thread sleeps 60 × 1000 × 3 = 180,000 ms and runs one
    // queryAndDetectedPrinter pass. It then sleeps 60,000 ms in the finally block before it ends.
    @Override
    public void on(Event event) {
        // The flag is an instance field, so each service instance starts at most one such thread.
        if (monitoring) {
            return;
        }

        // Set before the thread starts, so events that arrive while it waits return at the check
        // above.
        monitoring = true;

        new Thread("Opm_Monitor") {
            @Override
            public void run() {
                try {
                    // 先等待三分钟
                    Thread.sleep(60 * 1000 * 3);
                } catch (InterruptedException e) {
                    // An interrupt during the initial wait is only printed, and the pass starts
                    // immediately afterwards.
                    e.printStackTrace();
                }

                try {
                    logger.info("Start opm monitor printer ");

                    // The pass blocks this thread until every printer task has finished.
                    queryAndDetectedPrinter();
                } catch (Exception | Error e) {
                    logger.error("",e);
                } finally  {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    // Runs one full detection pass. It loads printer ids, submits one task per id to the shared
    // six-thread pool, and blocks until every task has finished. Each task runs
    // checkAndUpdatePrinterInfo, detectAndSavePrinterStatus and detectAlarmInfo in that order. The
    // model refresh therefore comes before probing, and the status upsert before the alarm save.
    // With no printers the method logs and returns without touching the pool.
    private void queryAndDetectedPrinter() {
        // 1. 查询所有打印机ID
        try (Connection conn = _connection()) {
            // Grouping by both printer_id and ip_address returns one row per distinct pair,
            // ordered by printer id.
            String sql = "select printer_id  from t_opm_printer group by printer_id ,ip_address order by printer_id ";

            List<String> printerIdList = new ArrayList<>();
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        String printerId = rs.getString("printer_id");
                        printerIdList.add(printerId);
                    }
                }
            }

            if(CollectionUtils.isEmpty(printerIdList)) {
                logger.info("Opm detected exit, No foud printers ");
                return;
            }

            // 2. 使用多线程并行检测打印机状态
            // 使用CountDownLatch等待所有检测任务完成
            CountDownLatch latch = new CountDownLatch(printerIdList.size());
            List<Future<?>> futures = new ArrayList<>();
            
            // 提交所有检测任务到线程池
            for (final String printerId : printerIdList) {
                // At most six tasks run at a time; the rest wait in the pool's queue. Tasks for
                // different printers may write their rows in any order.
                Future<?> future = executorService.submit(() -> {
                    try {
                        // 在检测之前，先检查并更新打印机的型号和厂商信息
                        try {
                            checkAndUpdatePrinterInfo(printerId);
                        } catch (Exception e) {
                            // A failed refresh is logged and probing still goes ahead with
                            // whatever model and address are stored.
                            logger.warn(String.format("检查并更新打印机 %s 的型号和厂商信息失败", printerId), e);
                        }
                        detectAndSavePrinterStatus(printerId);
                        detectAlarmInfo(printerId);
                    } catch (Exception | Error e) {
                        logger.error(String.format("检测打印机 %s 时出错", printerId), e);
                    } finally {
                        // Counting down in finally lets await return even when a task ends with an
                        // Exception or an Error.
                        latch.countDown();
                    }
                });
                futures.add(future);
            }
            
            // 等待所有任务完成
            try {
                latch.await();
            } catch (InterruptedException e) {
                logger.error("等待检测任务完成时被中断", e);
                // The interrupt flag is restored so the caller can see it. The pass then returns
                // while queued tasks keep running in the pool.
                Thread.currentThread().interrupt();
            }
        } catch (Exception | Error ex) {
            logger.error("",ex);
        }
    }

    /**
     * 检查并更新打印机的型号和厂商信息
     * 如果数据库中的型号或厂商为空，则从打印机查询并更新
     * @param printerId 打印机ID
     */
    private void checkAndUpdatePrinterInfo(String printerId) {
        // Reads one row for the printer, then fills enabled_time and any missing model or vendor
        // from live device queries. It may also add a NET interface row for a MAC address not yet
        // recorded. Each live query has its own catch, so a failure in one only logs a warning and
        // the others still run.
        try (Connection conn = _connection()) {
            // 1. 查询打印机基本信息，包括IP地址、型号、厂商和首次启用时间
            String querySql = "SELECT model_name, make_name, ip_address, enabled_time FROM t_opm_printer WHERE printer_id = ?";
            String modelName = null;
            String makeName = null;
            String ipAddress = null;
            Timestamp enabledTime = null;
            try (PreparedStatement stmt = conn.prepareStatement(querySql)) {
                stmt.setString(1, printerId);
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first matching row is read, so with several rows the values come
                    // from whichever row the database returns first.
                    if (rs.next()) {
                        modelName = rs.getString("model_name");
                        makeName = rs.getString("make_name");
                        ipAddress = rs.getString("ip_address");
                        enabledTime = rs.getTimestamp("enabled_time");
                    }
                }
            }

            // 2. 如果 enabled_time 为空且 IP 地址不为 127.0.0.1，从打印机获取首次打印时间
            if (StringUtils.isNotEmpty(ipAddress) && !StringUtils.equals(ipAddress, "127.0.0.1") && enabledTime == null) {
                try {
                    String firstPrintingDate = opmCommonService.getFirstPrintingDate(ipAddress);
                    if (StringUtils.isNotBlank(firstPrintingDate)) {
                        try {
                            // 解析日期字符串（格式为 yyyy-MM-dd）
                            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
                            java.util.Date date = sdf.parse(firstPrintingDate);
                            Timestamp enabledTimeStamp = new Timestamp(date.getTime());

                            // 更新数据库中的 enabled_time
                            String updateEnabledTimeSql = "UPDATE t_opm_printer SET enabled_time = ?, updated_time = ? WHERE printer_id = ?";
                            try (PreparedStatement updateStmt = conn.prepareStatement(updateEnabledTimeSql)) {
                                updateStmt.setTimestamp(1, enabledTimeStamp);
                                updateStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                                updateStmt.setString(3, printerId);

                                int updateCount = updateStmt.executeUpdate();
                                if (updateCount > 0) {
                                    logger.info(String.format("检查并更新打印机 %s 的启用时间: %s (从首次打印时间获取)", printerId, firstPrintingDate));
                                }
                            }
                        } catch (Exception parseEx) {
                            logger.warn(String.format("解析首次打印时间失败: %s, printerId=%s", firstPrintingDate, printerId), parseEx);
                        }
                    }
                } catch (Exception e) {
                    logger.warn(String.format("获取打印机 %s (%s) 的首次打印时间失败", printerId, ipAddress), e);
                }
            }

            // 3. 如果型号或厂商为空，尝试从数据库中获取IP地址或从打印机查询
            if (StringUtils.isEmpty(modelName) || StringUtils.isEmpty(makeName)) {
                // Reached only when model or vendor is still empty; once both are stored, the
                // device is not queried for them, and the interface check below is skipped too.
                if (StringUtils.isEmpty(ipAddress)) {
                    // 从打印机表重新获取IP地址
                    String intfSql = "SELECT ip_address FROM t_opm_printer WHERE printer_id = ? LIMIT 1";
                    try (PreparedStatement stmt = conn.prepareStatement(intfSql)) {
                        stmt.setString(1, printerId);
                        try (ResultSet rs = stmt.executeQuery()) {
                            if (rs.next()) {
                                ipAddress = rs.getString("ip_address");
                            }
                        }
                    }
                }

                // 4. 如果获取到IP地址且不是 127.0.0.1，从打印机查询型号和厂商信息
                if (StringUtils.isNotEmpty(ipAddress) && !StringUtils.equals(ipAddress, "127.0.0.1")) {
                    try {
                        SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(ipAddress);
                        if (netPrinterInfo != null) {
                            String detectedModel = netPrinterInfo.getProduct();
                            String detectedMake = netPrinterInfo.getManufacturer();
                            String intfSerial = netPrinterInfo.getMacAddress();

                            // 5. 用探测到的值更新数据库，探测值为空时保留原值
                            if (StringUtils.isNotEmpty(detectedModel) || StringUtils.isNotEmpty(detectedMake)) {
                                String updateSql = "UPDATE t_opm_printer SET model_name = IFNULL(?, model_name), make_name = IFNULL(?, make_name), updated_time = ? WHERE printer_id = ?";
                                try (PreparedStatement updateStmt = conn.prepareStatement(updateSql)) {
                                    updateStmt.setString(1, StringUtils.isNotEmpty(detectedModel) ? detectedModel : null);
                                    updateStmt.setString(2, StringUtils.isNotEmpty(detectedMake) ? detectedMake : null);
                                    updateStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                                    updateStmt.setString(4, printerId);

                                    int updateCount = updateStmt.executeUpdate();
                                    if (updateCount > 0) {
                                        logger.info(String.format("检查并更新打印机 %s 的型号和厂商信息: model=%s, make=%s", 
                                            printerId, detectedModel, detectedMake));
                                    }
                                }
                            }

                            // The MAC address serves as the interface serial; a blank address
                            // skips the interface check.
                            if (StringUtils.isNotBlank(intfSerial)) {
                                // 检查接口序列号是否存在
                                boolean intfSerialExists = false;
                                // Existence is checked per serial and printer pair, so the same
                                // MAC under another printer still gets its own row here.
                                String checkIntfSql = "SELECT intf_id FROM t_opm_intf WHERE intf_serial = ? AND printer_id = ?";
                                try (PreparedStatement checkPs = conn.prepareStatement(checkIntfSql)) {
                                    checkPs.setString(1, intfSerial);
                                    checkPs.setString(2, printerId);
                                    try (ResultSet rs = checkPs.executeQuery()) {
                                        if (rs.next()) {
                                            intfSerialExists = true;
                                        }
                                    }
                                }

                                if (!intfSerialExists) {
                                    // 插入新的接口记录
                                    Timestamp now = new Timestamp(System.currentTimeMillis());
                                    // This id comes from the Snowflake generator obtained with
                                    // arguments 0 and 0 and is written in base 32, unlike the
                                    // hexadecimal ids from idService elsewhere.
                                    String intfId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 32);
                                    String insertIntfSql = "INSERT INTO t_opm_intf" +
                                            " (intf_id, printer_id, intf_serial, intf_type, model_name, make_name, ip_address, port_type, port_name, created_time, updated_time, created_by, updated_by) " +
                                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                    try (PreparedStatement insertPs = conn.prepareStatement(insertIntfSql)) {
                                        insertPs.setString(1, intfId);
                                        insertPs.setString(2, printerId);
                                        insertPs.setString(3, intfSerial);
                                        insertPs.setString(4, "NET");
                                        insertPs.setString(5, StringUtils.isNotBlank(detectedModel) ? detectedModel : null);
                                        insertPs.setString(6, StringUtils.isNotBlank(detectedMake) ? detectedMake : null);
                                        insertPs.setString(7, ipAddress);
                                        insertPs.setString(8, "NET");
                                        insertPs.setString(9, ipAddress); // 端口名称设为IP地址
                                        insertPs.setTimestamp(10, now);
                                        insertPs.setTimestamp(11, now);
                                        insertPs.setString(12, "system");
                                        insertPs.setString(13, "system");

                                        insertPs.executeUpdate();
                                        logger.info(String.format("为打印机 %s 新增接口记录: intf_serial=%s", printerId, intfSerial));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.warn(String.format("检查并更新打印机 %s (%s) 的型号和厂商信息失败", printerId, ipAddress), e);
                    }
                }
            }
        } catch (Exception e) {
            // Only connection and SQL failures outside the guarded device queries land here; the
            // method never throws.
            logger.error(String.format("c %s 的型号和厂商信息时发生异常", printerId), e);
        }
    }

    /**
     * 手动触发采集所有打印机的监控数据（异步执行）
     * 该方法会在后台线程中执行采集任务，不会阻塞调用线程
     */
    public void triggerCollectMonitorData() {
        // Returns at once. The pass runs on its own thread, and only its completion or failure is
        // logged.
        logger.info("手动触发采集所有打印机监控数据（异步执行）");
        // 使用独立线程异步执行，避免阻塞调用线程
        new Thread(new Runnable() {
            // The pass uses the same six-thread pool as the startup pass, so manual and scheduled
            // passes share its workers.
            @Override
            public void run() {
                try {
                    // queryAndDetectedPrinter catches its own Exceptions and Errors, so the
                    // completion message is logged even when the pass itself failed.
                    queryAndDetectedPrinter();
                    logger.info("手动触发采集所有打印机监控数据完成");
                } catch (Exception e) {
                    logger.error("手动触发采集所有打印机监控数据失败", e);
                }
            }
        }).start();
    }

    /**
     * 手动触发采集指定打印机的监控数据
     * @param printerId 打印机ID
     */
    public void triggerCollectMonitorDataByPrinterId(String printerId) {
        logger.info("手动触发采集指定打印机监控数据: " + printerId);
        // A blank id is rejected before any database or device access.
        if (StringUtils.isBlank(printerId)) {
            logger.warn("打印机ID为空，无法执行采集");
            return;
        }

        try {
            // 在检测之前，先检查并更新打印机的型号和厂商信息
            try {
                // Runs on the caller's thread in the same order as a pool task: refresh model and
                // vendor, store supply status, then reconcile alarms.
                checkAndUpdatePrinterInfo(printerId);
            } catch (Exception e) {
                logger.warn(String.format("检查并更新打印机 %s 的型号和厂商信息失败", printerId), e);
            }
            // detectAndSavePrinterStatus and detectAlarmInfo log their own failures, so a failed
            // probe does not reach the catch below and the method returns normally.
            detectAndSavePrinterStatus(printerId);
            detectAlarmInfo(printerId);
            logger.info("手动触发采集指定打印机监控数据完成: " + printerId);
        } catch (Exception e) {
            logger.error("手动触发采集指定打印机监控数据失败: " + printerId, e);
            // Callers get a RuntimeException carrying the original message and cause.
            throw new RuntimeException("采集失败: " + e.getMessage(), e);
        }
    }

    /**
     * 查询告警历史（分页）
     *
     * @param timeRange 时间范围（ALL=全部, TODAY=今天, 7DAYS=最近7天, 30DAYS=最近30天）
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param alarmLevel 告警等级（ALL=全部, 1=警告, 2=严重）
     * @param deviceInfo 设备信息（设备名/位置/接口序列号）
     * @param solveStatus 解决状态（ALL=全部, 0=未解决, 1=已解决）
     * @param page 页码
     * @param size 每页大小
     * @return 分页响应对象
     */
    public PageRespVo<Map<String, Object>> pageAlarmHistory(String timeRange, Long startTime, Long endTime,
                                                            String alarmLevel, String deviceInfo, String solveStatus,
                                                            int page, int size) {
        // Pages alarm rows joined with their printer, newest first, filtered by time, level,
        // device text and solve status. Each condition adds its values to one params list in
        // placeholder order. The count and page queries bind that same list, and the page query
        // appends LIMIT and OFFSET. The inner join drops alarm rows whose printer no longer
        // exists. Failures are logged and rethrown wrapped.
        try (Connection conn = _connection()) {
            // 表名
            String alarmItemTableName = "t_opm_printer_alarm_item";
            String printerTableName = "t_opm_printer";

            // 构建查询SQL
            StringBuilder countSql = new StringBuilder();
            countSql.append("SELECT COUNT(*) ");
            countSql.append("FROM ").append(alarmItemTableName).append(" a ");
            countSql.append("INNER JOIN ").append(printerTableName).append(" p ON a.printer_id = p.printer_id ");

            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT a.printer_id, a.alarm_item_key, a.level_code, a.alarm_desc, ");
            querySql.append("a.create_time, a.solve_status, a.solve_time, ");
            querySql.append("p.printer_name, p.place_location, p.intf_serial ");
            querySql.append("FROM ").append(alarmItemTableName).append(" a ");
            querySql.append("INNER JOIN ").append(printerTableName).append(" p ON a.printer_id = p.printer_id ");

            // 添加WHERE条件
            List<String> conditions = new ArrayList<>();
            List<Object> params = new ArrayList<>();

            // 时间范围筛选
            Timestamp startTimeStamp = null;
            Timestamp endTimeStamp = null;
            // Explicit bounds are used only when both are given. A single bound given alone is
            // ignored and timeRange decides instead.
            if (startTime != null && endTime != null) {
                startTimeStamp = new Timestamp(startTime);
                endTimeStamp = new Timestamp(endTime);
            } else if (StringUtils.isNotBlank(timeRange) && !"ALL".equals(timeRange)) {
                // Calendar uses the JVM's default time zone, so "today" means the local day.
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // 设置结束时间为当天的23:59:59.999
                cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
                cal.set(java.util.Calendar.MINUTE, 59);
                cal.set(java.util.Calendar.SECOND, 59);
                cal.set(java.util.Calendar.MILLISECOND, 999);
                endTimeStamp = new Timestamp(cal.getTimeInMillis());

                // 设置开始时间为当天的00:00:00.000
                cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                cal.set(java.util.Calendar.MINUTE, 0);
                cal.set(java.util.Calendar.SECOND, 0);
                cal.set(java.util.Calendar.MILLISECOND, 0);

                // TODAY spans local midnight to 23:59:59.999 of the current day. The day shifts
                // below move only the start, while the end stays at the end of today.
                if ("TODAY".equals(timeRange)) {
                    startTimeStamp = new Timestamp(cal.getTimeInMillis());
                } else if ("7DAYS".equals(timeRange)) {
                    // Moving back 7 days from today's midnight makes 7DAYS cover eight calendar
                    // days including today; 30DAYS likewise covers thirty-one.
                    cal.add(java.util.Calendar.DATE, -7);
                    startTimeStamp = new Timestamp(cal.getTimeInMillis());
                } else if ("30DAYS".equals(timeRange)) {
                    cal.add(java.util.Calendar.DATE, -30);
                    startTimeStamp = new Timestamp(cal.getTimeInMillis());
                }
            }
            // An unknown timeRange such as 90DAYS leaves the start null, so only the upper bound
            // at the end of today applies.
            if (startTimeStamp != null && endTimeStamp != null) {
                conditions.add("a.create_time >= ? AND a.create_time <= ?");
                params.add(startTimeStamp);
                params.add(endTimeStamp);
            } else if (startTimeStamp != null) {
                conditions.add("a.create_time >= ?");
                params.add(startTimeStamp);
            } else if (endTimeStamp != null) {
                conditions.add("a.create_time <= ?");
                params.add(endTimeStamp);
            }

            // 告警等级筛选
            if (StringUtils.isNotBlank(alarmLevel) && !"ALL".equals(alarmLevel)) {
                // "1"表示警告，"2"表示严重，需要查询包含严重的所有告警
                if ("2".equals(alarmLevel)) {
                    // 仅严重告警
                    conditions.add("a.level_code = ?");
                    params.add("2");
                } else if ("1".equals(alarmLevel)) {
                    // 包含警告和严重（即严重和警告都要显示）
                    conditions.add("(a.level_code = ? OR a.level_code = ?)");
                    // Level "1" matches both warning and critical rows, while "2" matches critical
                    // only. Any other level value adds no condition.
                    params.add("2"); // 严重
                    params.add("1"); // 警告
                }
            }

            // 设备信息筛选（设备名/位置/接口序列号）
            if (StringUtils.isNotBlank(deviceInfo)) {
                conditions.add("(p.printer_name LIKE ? OR p.place_location LIKE ? OR p.intf_serial LIKE ?)");
                // One pattern serves all three columns; the value is wrapped in % on both sides
                // and not escaped.
                String likePattern = "%" + deviceInfo + "%";
                params.add(likePattern);
                params.add(likePattern);
                params.add(likePattern);
            }

            // 解决状态筛选
            if (StringUtils.isNotBlank(solveStatus) && !"ALL".equals(solveStatus)) {
                conditions.add("a.solve_status = ?");
                // A non-numeric status throws NumberFormatException, which reaches the outer catch
                // and is rethrown as RuntimeException.
                params.add(Integer.parseInt(solveStatus));
            }

            if (!conditions.isEmpty()) {
                String whereClause = " WHERE " + String.join(" AND ", conditions);
                countSql.append(whereClause);
                querySql.append(whereClause);
            }

            // 添加排序：按创建时间倒序
            querySql.append(" ORDER BY a.create_time DESC ");

            // 添加分页
            querySql.append("LIMIT ? OFFSET ?");

            // 执行count查询
            int totalCount = 0;
            try (PreparedStatement countPs = conn.prepareStatement(countSql.toString())) {
                // The params list is bound in the order conditions were added, which matches the
                // placeholders in the WHERE text.
                for (int i = 0; i < params.size(); i++) {
                    Object param = params.get(i);
                    countPs.setObject(i + 1, param);
                }
                try (ResultSet rs = countPs.executeQuery()) {
                    if (rs.next()) {
                        totalCount = rs.getInt(1);
                    }
                }
            }

            // 执行分页查询
            List<Map<String, Object>> list = new ArrayList<>();
            try (PreparedStatement queryPs = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                for (Object param : params) {
                    queryPs.setObject(paramIndex++, param);
                }
                // LIMIT gets size and OFFSET gets (page − 1) × size, so page 2 with size 10 skips
                // 10 rows.
                queryPs.setInt(paramIndex++, size);
                queryPs.setInt(paramIndex++, (page - 1) * size);

                try (ResultSet rs = queryPs.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> alarm = new HashMap<>();
                        alarm.put("printerId", rs.getString("printer_id"));
                        alarm.put("alarmItemKey", rs.getString("alarm_item_key"));
                        alarm.put("levelCode", rs.getString("level_code"));
                        alarm.put("alarmDesc", rs.getString("alarm_desc"));
                        Timestamp createTime = rs.getTimestamp("create_time");
                        // Times are returned as epoch milliseconds, or null when the column is
                        // null, for example solve_time on an unsolved alarm.
                        alarm.put("createTime", createTime != null ? createTime.getTime() : null);
                        // solve_status: 0=未解决, 1=已解决
                        alarm.put("solveStatus", rs.getObject("solve_status"));
                        Timestamp solveTime = rs.getTimestamp("solve_time");
                        alarm.put("solveTime", solveTime != null ? solveTime.getTime() : null);
                        alarm.put("printerName", rs.getString("printer_name"));
                        alarm.put("placeLocation", rs.getString("place_location"));
                        alarm.put("intfSerial", rs.getString("intf_serial"));
                        list.add(alarm);
                    }
                }
            }

            // 构建分页结果
            PageRespVo<Map<String, Object>> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            // Same ceiling division as the monitor listing: 21 rows at size 10 gives 3 pages.
            result.setTotalPage((totalCount + size - 1) / size);
            result.setCurPageNo(page);
            result.setPageSize(size);

            return result;

        } catch (Exception e) {
            logger.error("查询告警历史失败", e);
            // The error is both logged and rethrown, with the original message appended to the
            // wrapper's text.
            throw new RuntimeException("查询告警历史失败: " + e.getMessage(), e);
        }
    }

    /**
     * 计算最低耗材值
     * 取值逻辑：
     * 1. 只处理耗材类型（supplyType为toner、ink、inkCartridge、inkRibbon之一）
     * 2. 如果 supplyClass=1：取 capacity - currentValue
     * 3. 其他情况：取 currentValue
     * 4. 返回所有耗材值中的最小值
     * 
     * @param indicationItems 指标项列表
     * @return 最低耗材值，如果无法计算则返回null
     */
    private Integer calculateLowestValue(List<com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem> indicationItems) {
        // A null or empty list yields null, which the caller stores as SQL NULL in lowest_value.
        if (indicationItems == null || indicationItems.isEmpty()) {
            return null;
        }

        // 定义需要比较的耗材类型
        List<String> targetSupplyTypes = new ArrayList<>();
        // Type matching is exact and case-sensitive; any other supply type string, including a
        // differently capitalised one, is skipped.
        targetSupplyTypes.add("toner");
        targetSupplyTypes.add("ink");
        targetSupplyTypes.add("inkCartridge");
        targetSupplyTypes.add("inkRibbon");

        Integer minValue = null;

        for (com.belnonex.webprinter.device.monitor.model.v1_0_0.IndicationItem item : indicationItems) {
            if (item == null) {
                continue;
            }

            // Items without a supply type are skipped before their value is inspected.
            String supplyType = item.getSupplyType();
            // 检查是否为目标耗材类型
            if (supplyType == null || !targetSupplyTypes.contains(supplyType)) {
                continue;
            }

            // 获取指标值
            Object valueObj = item.getValue();
            if (valueObj == null) {
                continue;
            }

            // 解析 value 对象（可能是 Map 或自定义对象）
            Integer currentValue = null;
            Integer capacity = null;

            // The value can be a map holding value and capacity entries or an object with matching
            // getters. Only numeric entries are taken, truncated to int.
            if (valueObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> valueMap = (Map<String, Object>) valueObj;
                Object val = valueMap.get("value");
                Object cap = valueMap.get("capacity");
                
                if (val instanceof Number) {
                    currentValue = ((Number) val).intValue();
                }
                if (cap instanceof Number) {
                    capacity = ((Number) cap).intValue();
                }
            } else {
                // 尝试通过反射获取 value 和 capacity
                try {
                    // Reflection looks up public getValue and getCapacity methods. A class without
                    // getCapacity throws here and the item is skipped, even if its value was
                    // already read.
                    java.lang.reflect.Method getValueMethod = valueObj.getClass().getMethod("getValue");
                    Object val = getValueMethod.invoke(valueObj);
                    if (val instanceof Number) {
                        currentValue = ((Number) val).intValue();
                    }
                    
                    java.lang.reflect.Method getCapacityMethod = valueObj.getClass().getMethod("getCapacity");
                    Object cap = getCapacityMethod.invoke(valueObj);
                    if (cap instanceof Number) {
                        capacity = ((Number) cap).intValue();
                    }
                } catch (Exception e) {
                    logger.warn("无法解析 value 对象: " + valueObj.getClass().getName(), e);
                    continue;
                }
            }

            // Negative readings are skipped, so they never become the minimum.
            if (currentValue == null || currentValue < 0) {
                continue;
            }

            // 根据 supplyClass 确定实际值
            Integer actualValue = null;
            Integer supplyClass = item.getSupplyClass();
            // With supplyClass 1 the remaining amount is capacity minus value: capacity 100 and
            // value 70 give 30. Such an item without a capacity yields nothing. Any other or
            // missing class uses the value directly.
            if (supplyClass != null && supplyClass == 1) {
                // supplyClass=1: 取 capacity - currentValue
                if (capacity != null) {
                    actualValue = capacity - currentValue;
                }
            } else {
                actualValue = currentValue;
            }

            // 更新最小值
            if (actualValue != null) {
                // The smallest result wins. Toner at 40 and a class-1 ribbon at 30 give 30, and
                // items that produced no value leave the minimum unchanged.
                if (minValue == null || actualValue < minValue) {
                    minValue = actualValue;
                }
            }
        }

        // Null when no item produced a value, for example when every supply reported only negative
        // readings.
        return minValue;
    }

    // 获取数据库连接
    private Connection _connection() throws SQLException {
        // Each call borrows a new connection, which the caller must close; every method here does
        // so through try-with-resources.
        DataSource dataSource = dsService.getDataSource();
        Connection connection = dataSource.getConnection();
        // With auto-commit on, every statement commits by itself, so no method in this class
        // groups its writes into one transaction.
        connection.setAutoCommit(true);
        return connection;
    }

    /**
     * 触发告警通知
     * @param printerId 打印机ID
     * @param alarmItemKey 告警项标识
     * @param alarmDesc 告警描述
     * @param alarmStatus 告警状态（0=产生, 1=解决）
     * @param sendTime 发送时间
     */
    private void _triggerAlarmNotification(String printerId, String alarmItemKey, String alarmDesc, 
                                           int alarmStatus, Timestamp sendTime) {
        try {
            // 1. 获取该打印机配置的所有通讯组ID
            List<String> groupIds = opmService.getPrinterNotifyGroupIds(printerId);
            // Without configured groups nothing is sent and no history row is written.
            if (CollectionUtils.isEmpty(groupIds)) {
                logger.debug("打印机 " + printerId + " 没有配置通讯组，跳过通知");
                return;
            }

            // 2. 获取打印机信息
            String printerName = "";
            String ipAddress = "";
            String placeLocation = "";
            
            // 查询打印机信息
            try (Connection conn = _connection()) {
                // When the printer row is missing, the name, address and location keep their
                // empty-string defaults. Null columns are replaced by "-" below, but an empty name
                // stays empty.
                String sql = "SELECT printer_name, ip_address, place_location FROM t_opm_printer WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, printerId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            printerName = rs.getString("printer_name");
                            ipAddress = rs.getString("ip_address");
                            placeLocation = rs.getString("place_location");
                        }
                    }
                }
            }

            // 3. 准备告警参数
            Map<String, String> params = new HashMap<>();
            
            // 设置打印机相关参数
            if (printerName == null) {
                // The name is also used in the e-mail subject, so a null name appears there as
                // "-".
                printerName = "-";
            }
            // The alias parameter is filled from place_location.
            String alias = placeLocation != null ? placeLocation : "-"; // 别名为设备管理中的打印机位置
            params.put("deviceName", printerName);
            params.put("alias", alias);
            params.put("clientIp", ipAddress != null ? ipAddress : "-");

            // 告警描述
            params.put("reason", alarmDesc);
            
            // 告警时间格式化（用于模板中的告警时间）
            params.put("alarmTime", DateFormatUtils.format(new Date(sendTime.getTime()), "yyyy-MM-dd HH:mm:ss"));
            
            // 设备告警详情
            // 格式：告警产生/告警解决: {alarmDesc}
            String deviceFullStatus;
            // Status 0 produces the raise prefix; any other value, including 1 from the resolve
            // pass, produces the resolve prefix.
            if (alarmStatus == 0) {
                deviceFullStatus = "告警产生: " + alarmDesc;
            } else {
                deviceFullStatus = "告警解决: " + alarmDesc;
            }
            params.put("deviceFullStatus", deviceFullStatus);

            // 4. 构建OnlineSendMessageCommand
            // 获取当前节点的SN
            String mySn = WebprinterIdentity.get().getSn();
            // One command is built and shared by every recipient; the platform user list is
            // attached only when it is sent.
            OnlineSendMessageCommand command = new OnlineSendMessageCommand();
            command.setUnimanSn(mySn);
            command.setDatas(params);
            // The purpose and datas map carry the template values set above to the receiving side.
            command.setPurpose("MONITOR_ALARM");

            // 5. 遍历所有通讯组，收集用户和邮箱
            List<String> userSent = new ArrayList<>();
            // userSent holds platformCode-userId keys across all groups, so a user listed in
            // several groups is evaluated once. The first group in groupIds order that lists the
            // user and has a way decides their channels.
            List<PlatformUser> users = new ArrayList<>();
            List<String> emails = new ArrayList<>();

            for (String groupId : groupIds) {
                try {
                    // 获取通讯组详情（通过打印机维度）
                    NotifyGroupInfo notifyGroupByDevice = notifyGroupService.getNotifyGroupByDevice(groupId);
                    if (notifyGroupByDevice == null) {
                        continue;
                    }

                    List<PlatformUser> userList = notifyGroupByDevice.getUserList();
                    if (CollectionUtils.isEmpty(userList)) {
                        continue;
                    }

                    NotifyWay way = notifyGroupByDevice.getWay();
                    if (way == null) {
                        continue;
                    }

                    // 遍历用户列表，根据配置添加到不同渠道
                    for (PlatformUser u : userList) {
                        // 检查用户是否已处理过
                        String key = u.getPlatformCode() + "-" + u.getUserId();
                        // The key is recorded before the rule check, so a user refused by a rule
                        // is not reconsidered in a later group.
                        if (userSent.contains(key)) {
                            continue;
                        }
                        userSent.add(key); // 标记用户已处理

                        // 构造用户标识（格式：userId@tenantId:platformCode）
                        String userKey = null;
                        // The user key is built only when userId and platformCode are both
                        // non-blank; otherwise null is passed to the rule lookup. userId u1,
                        // tenant t9 and platform p give u1@t9:p, and without a tenant u1@:p.
                        String userId = u.getUserId();
                        String tenantId = u.getTenantId();
                        String platformCode = u.getPlatformCode();
                        if (StringUtils.isNotBlank(userId) && StringUtils.isNotBlank(platformCode)) {
                            if (StringUtils.isNotBlank(tenantId)) {
                                userKey = userId + "@" + tenantId + ":" + platformCode;
                            } else {
                                userKey = userId + "@:" + platformCode;
                            }
                        }

                        // 查询告警项规则，判断是否允许通知
                        Map<String, Object> matchedRule = alarmRuleService.findMatchingAlarmRule(
                                printerId, alarmItemKey, userKey, sendTime);

                        // Only an allowFlag of exactly 0 suppresses the user. A null flag, any
                        // other value or no matching rule lets the notice go through. The casts
                        // expect Integer and String values in the map.
                        if (matchedRule != null) {
                            Integer allowFlag = (Integer) matchedRule.get("allowFlag");
                            Integer ruleWeight = (Integer) matchedRule.get("ruleWeight");
                            String ruleId = (String) matchedRule.get("ruleId");
                            
                            logger.debug("用户匹配到告警规则: userId=" + userId + 
                                    ", userKey=" + userKey +
                                    ", printerId=" + printerId + 
                                    ", alarmItemKey=" + alarmItemKey +
                                    ", ruleId=" + ruleId +
                                    ", allowFlag=" + allowFlag + 
                                    ", ruleWeight=" + ruleWeight);
                            
                            // A suppressed user is left out of both channels and gets no history
                            // row.
                            if (allowFlag != null && allowFlag == 0) {
                                // allow_flag=0，不通知，跳过该用户
                                logger.debug("告警规则设置为不通知，跳过该用户: userId=" + userId + 
                                        ", userKey=" + userKey +
                                        ", printerId=" + printerId + 
                                        ", alarmItemKey=" + alarmItemKey +
                                        ", ruleId=" + ruleId);
                                continue;
                            }
                        } else {
                            // 没有匹配到规则，使用默认策略：允许通知
                            logger.debug("用户未匹配到告警规则，使用默认策略（发送通知）: userId=" + userId + 
                                    ", userKey=" + userKey +
                                    ", printerId=" + printerId + 
                                    ", alarmItemKey=" + alarmItemKey);
                        }

                        // 添加到平台渠道
                        if (way.isPlatform()) {
                            // A group can enable both channels, so one user may receive both a
                            // platform message and an e-mail.
                            users.add(u);
                        }

                        // 添加到邮件渠道
                        if (way.isEmail()) {
                            // Address lookup failures are logged per user; that user can still
                            // receive the platform message.
                            try {
                                // 通过用户ID和平台编码获取用户详细信息（包含邮箱）
                                PlatformDepartmentAndUserService.UserDetail detail = 
                                        userService.getDetail(u.getUserId(), u.getPlatformCode());
                                String email = detail != null ? detail.getEmail() : null;
                                if (StringUtils.isNotEmpty(email)) {
                                    emails.add(email);
                                }
                            } catch (Exception e) {
                                logger.warn("获取用户邮箱失败: " + u.getUserId(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warn("获取通讯组信息失败: " + groupId, e);
                }
            }

            // 6. 发送平台通知
            if (CollectionUtils.isNotEmpty(users)) {
                try {
                    // All allowed platform users share one request message whose body is the
                    // command built above.
                    command.setPlatformUsers(users);
                    WdrMessage<OnlineSendMessageCommand> newRequest = WdrMessage.newRequest();
                    newRequest.setBody(command);
                    // A send failure is logged and e-mail sending still proceeds.
                    wdrClientService.sendToClient("Anyprinter_Cloud", newRequest, null);
                } catch (Exception e) {
                    logger.error("发送平台通知失败", e);
                }
            }

            // 7. 发送邮件通知
            if (CollectionUtils.isNotEmpty(emails)) {
                // 邮件标题
                String subject = alarmStatus == 0 
                        ? "打印机告警: " + printerName 
                        : "打印机告警解决: " + printerName;
                
                // 使用告警描述作为reason参数
                String reason = alarmDesc;
                
                // All addresses go into one message as a comma-separated recipient list, with a
                // subject that depends on raise or resolve.
                String tmpEmails = StringUtils.join(emails, ",");
                _sendAlertEmail(subject, reason, tmpEmails);
            }

            // 8. 保存通知历史
            _saveAlarmNotificationHistory(printerId, alarmItemKey, alarmDesc, alarmStatus, sendTime, users, emails);

        } catch (Exception e) {
            logger.error("触发告警通知失败: printerId=" + printerId + ", alarmItemKey=" + alarmItemKey, e);
        }
    }

    /**
     * 发送告警邮件
     */
    private void _sendAlertEmail(String subject, String reason, String emails) {
        // Errors are logged only, so the history below still records the addresses with
        // send_status 1.
        try {
            EmailConfig emailConfig = emailConfigService.queryEmailConfig();
            // Without an SMTP configuration the method returns silently, without logging.
            if (emailConfig == null) {
                return;
            }

            String smtpHost = emailConfig.getSmtpServer();
            int smtpPort = emailConfig.getSmtpPort();
            // The encrypt setting maps case-insensitively: tls gives mode 1, ssl gives mode 2, and
            // anything else, including null, gives 0.
            int sslMode = 0;
            if (StringUtils.equalsIgnoreCase(emailConfig.getEncrypt(), "tls")) {
                sslMode = 1;
            } else if (StringUtils.equalsIgnoreCase(emailConfig.getEncrypt(), "ssl")) {
                sslMode = 2;
            }

            String username = emailConfig.getSmtpAccount();
            String password = emailConfig.getSmtpPassword();
            String from = emailConfig.getFromEmail();
            String nick = emailConfig.getFromName();
            Boolean verify = emailConfig.isVerify();
            
            SendEmail sendEmail = new SendEmail();
            // The body is the bare alarm description, and the trailing attachment argument is
            // null.
            sendEmail.send(smtpHost, smtpPort, sslMode, verify, username, password, nick, from, emails, subject,
                    reason, null);
        } catch (Exception e) {
            logger.error("发送告警邮件失败", e);
        }
    }

    // Writes one row per notified user and one per e-mail address into
    // t_opm_printer_alarm_notification. All rows share the channel summary JSON and sendTime. Each
    // row gets send_status 1 and receive_status 0 whether or not the sends succeeded. With both
    // lists empty nothing is inserted, and failures are logged only.
    private void _saveAlarmNotificationHistory(String printerId, String alarmItemKey, String alarmDesc,
                                                int alarmStatus, Timestamp sendTime, 
                                                List<PlatformUser> users, List<String> emails) {
        try (Connection conn = _connection()) {
            Timestamp now = new Timestamp(System.currentTimeMillis());

            // 构建发送渠道JSON（用于保存通知历史）
            Map<String, Object> sendChannels = new HashMap<>();
            // Two users and one address produce a summary with platform true, userCount 2, email
            // true and the address list. Every row, user or e-mail, carries that full summary.
            if (CollectionUtils.isNotEmpty(users)) {
                sendChannels.put("platform", true);
                sendChannels.put("userCount", users.size());
            }
            if (CollectionUtils.isNotEmpty(emails)) {
                sendChannels.put("email", true);
                sendChannels.put("emails", emails);
            }
            String sendChannelsJson = JSONUtils.getInstance().toJSON(sendChannels);

            // 为每个用户生成一条通知记录
            if (CollectionUtils.isNotEmpty(users)) {
                for (PlatformUser user : users) {
                    // Each row draws its own id from idService, rendered as hexadecimal text.
                    String userNotificationId = Long.toHexString(idService.nextval());
                    String insertSql = "INSERT INTO t_opm_printer_alarm_notification " +
                            "(notification_id, printer_id, alarm_item_key, user_id, tenant_id, platform_code, " +
                            "send_time, send_channels, send_status, receive_status, created_time, updated_time) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                        ps.setString(1, userNotificationId);
                        ps.setString(2, printerId);
                        ps.setString(3, alarmItemKey);
                        ps.setString(4, user.getUserId()); // user_id字段保存用户ID
                        ps.setString(5, user.getTenantId());
                        ps.setString(6, user.getPlatformCode());
                        ps.setTimestamp(7, sendTime);
                        ps.setString(8, sendChannelsJson);
                        ps.setInt(9, 1);   // send_status: 1=已发送
                        ps.setInt(10, 0);  // receive_status: 0=未接收
                        ps.setTimestamp(11, now);
                        ps.setTimestamp(12, now);
                        ps.executeUpdate();
                    }
                }
            }

            // 为每条邮箱生成一条通知记录
            // user_id字段保存邮箱地址
            if (CollectionUtils.isNotEmpty(emails)) {
                for (String email : emails) {
                    String emailNotificationId = Long.toHexString(idService.nextval());
                    String insertSql = "INSERT INTO t_opm_printer_alarm_notification " +
                            "(notification_id, printer_id, alarm_item_key, user_id, tenant_id, platform_code, " +
                            "send_time, send_channels, send_status, receive_status, created_time, updated_time) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                        ps.setString(1, emailNotificationId);
                        ps.setString(2, printerId);
                        ps.setString(3, alarmItemKey);
                        // E-mail rows reuse user_id for the address and store empty strings, not
                        // nulls, for tenant and platform.
                        ps.setString(4, email); // user_id字段保存邮箱地址
                        ps.setString(5, ""); // tenant_id留空
                        ps.setString(6, ""); // platform_code留空
                        ps.setTimestamp(7, sendTime);
                        ps.setString(8, sendChannelsJson);
                        ps.setInt(9, 1);   // send_status: 1=已发送
                        ps.setInt(10, 0);  // receive_status: 0=未接收
                        ps.setTimestamp(11, now);
                        ps.setTimestamp(12, now);
                        ps.executeUpdate();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("保存告警通知历史失败", e);
        }
    }

    /**
     * 保存告警字典
     * 1. 检查告警字典是否存在（根据alertCode判断）
     * 2. 如果不存在，则新增
     * 3. 如果存在，则不处理
     * @param alertCode 告警代码（数字字符串格式）
     * @param alertDesc 告警描述（用于alert_en_desc字段）
     */
    private void _saveAlarmDict(String alertCode, String alertDesc) {
        // Dictionary keys are the prefix plus the alert code, so alert code 5 is stored as snmp.5.
        String prefix = "snmp.";
        try (Connection conn = _connection()) {
            // A blank code returns before any query, though the connection has already been
            // opened.
            if (StringUtils.isBlank(alertCode)) {
                return;
            }

            // 检查告警字典是否存在（在前面加上前缀"snmp."和后面alertCode数字进行判断）
            String checkSql = "SELECT COUNT(*) FROM t_opm_alarm_dict WHERE alert_code = ?";
            boolean exists = false;
            try (PreparedStatement ps = conn.prepareStatement(checkSql)) {
                ps.setString(1, prefix + alertCode);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        exists = rs.getInt(1) > 0;
                    }
                }
            }

            // 如果不存在，则新增
            if (!exists) {
                // 尝试从MIBs中获取alert_name（用于alert_name字段）
                String alertName = null;
                try {
                    // alertCode是数字字符串，可以尝试解析为int
                    try {
                        // A non-numeric code skips the name lookup and stores a null alert_name.
                        int codeInt = Integer.parseInt(alertCode);
                        // The lookup reads the prtAlertCode table in MIBs; a code absent from it
                        // also leaves alert_name null.
                        MIBs.Syntax syntax = MIBs.prtAlertCode.get(codeInt);
                        if (syntax != null) {
                            alertName = syntax.name;
                        }
                    } catch (NumberFormatException e) {
                        // alertCode不是数字格式，忽略
                    }
                } catch (Exception e) {
                    // 从MIBs获取失败时alertName保持为null
                    logger.debug("从MIBs获取alert_name失败: " + alertCode, e);
                }

                // 插入新的告警字典记录
                Timestamp now = new Timestamp(System.currentTimeMillis());
                String insertSql = "INSERT INTO t_opm_alarm_dict " +
                        "(alert_code, alert_name, alert_en_desc, alert_cn_desc, created_time, updated_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                    ps.setString(1, prefix + alertCode);
                    // The English description column receives the alarm remark, or an empty string
                    // when it is null.
                    ps.setString(2, alertName);
                    ps.setString(3, alertDesc != null ? alertDesc : "");
                    ps.setString(4, ""); // 中文描述留空
                    ps.setTimestamp(5, now);
                    ps.setTimestamp(6, now);
                    ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            logger.warn("保存告警字典失败: alertCode=" + alertCode, e);
            // 不抛出异常，避免影响主流程
        }
    }

    /**
     * 检查并记录耗材更换
     * 
     * 逻辑说明：
     * 1. 对于 supplyClass=0 的元件项（剩余量）：
     *    - 如果 new_value > old_value 且 new_value > 90，且变化量超过容量的 1%，则记录更换（REPLACE）
     * 
     * 2. 对于 supplyClass=1 的元件项（消耗量）：
     *    - 如果 new_value < old_value，且变化量超过容量的 1%，则记录更换（REPLACE）
     * 
     * 3. 容量基准值：
     *    - 优先使用新数据中的 capacity，其次使用旧数据中的 capacity
     *    - 都无效时使用默认值 100
     * 
     * @param printerId 打印机ID
     * @param oldMonitorJson 旧的监控数据JSON
     * @param newIndicationItems 新的监控指标项列表
     * @param conn 数据库连接
     * @param maintainTime 维护时间
     */
    private void checkAndRecordMaintain(String printerId, String oldMonitorJson, 
                                       List<IndicationItem> newIndicationItems, 
                                       Connection conn, Timestamp maintainTime) {
        // Compares the previous reading with the new one item by item and writes a REPLACE
        // maintenance row for each supply that looks refilled. Only items whose code exists on
        // both sides, with a known supply class and numeric values, are compared. Any failure is
        // logged and ends the comparison without affecting the caller's upsert.
        try {
            // 解析旧的监控数据
            Type listType = new TypeToken<List<Map<String, Object>>>(){}.getType();
            // Malformed old JSON throws here and is caught at the end, skipping the comparison for
            // this run.
            List<Map<String, Object>> oldItems = new Gson().fromJson(oldMonitorJson, listType);
            
            if (oldItems == null || oldItems.isEmpty()) {
                return;
            }
            
            // 将新的监控数据转换为JSON格式，便于比较
            String newMonitorJson = JSONUtils.getInstance().toJSON(newIndicationItems);
            // Round-tripping the new items through JSON gives both sides the same map shape.
            // Numbers on both sides arrive as Gson doubles and are truncated with intValue, so
            // 95.7 compares as 95.
            List<Map<String, Object>> newItems = new Gson().fromJson(newMonitorJson, listType);
            
            if (newItems == null || newItems.isEmpty()) {
                return;
            }
            
            // 将旧数据转换为Map，key为code
            Map<String, Map<String, Object>> oldItemMap = new HashMap<>();
            // Old items without a code cannot be matched; a duplicate code keeps the last old
            // item.
            for (Map<String, Object> item : oldItems) {
                Object codeObj = item.get("code");
                if (codeObj != null) {
                    oldItemMap.put(codeObj.toString(), item);
                }
            }
            
            // 遍历新数据，找出supplyClass=0或1的元件项并比较值的变化
            for (Map<String, Object> newItem : newItems) {
                if (newItem == null) {
                    continue;
                }
                
                Object codeObj = newItem.get("code");
                if (codeObj == null) {
                    continue;
                }
                
                String code = codeObj.toString();
                if (code.isEmpty()) {
                    continue;
                }
                
                Map<String, Object> oldItem = oldItemMap.get(code);
                if (oldItem == null) {
                    continue; // 新元件项，不是耗材更换
                }
                
                // 获取supplyClass（优先从新数据中获取，如果为空则从旧数据获取）
                Integer supplyClass = null;
                // The class is taken from the new item, or from the old one when the new item
                // lacks a numeric class. Items with neither are skipped.
                Object supplyClassObj = newItem.get("supplyClass");
                if (supplyClassObj instanceof Number) {
                    supplyClass = ((Number) supplyClassObj).intValue();
                } else {
                    supplyClassObj = oldItem.get("supplyClass");
                    if (supplyClassObj instanceof Number) {
                        supplyClass = ((Number) supplyClassObj).intValue();
                    } else {
                        continue; // 无法确定supplyClass，跳过
                    }
                }
                
                // 获取新值和旧值
                Object newValueObj = newItem.get("value");
                if (newValueObj == null) {
                    continue;
                }
                
                Integer newValue = null;
                Integer newCapacity = null;
                // Only a nested map holding value and capacity entries is understood; a plain
                // number in value leaves newValue null and skips the item.
                if (newValueObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> valueMap = (Map<String, Object>) newValueObj;
                    Object val = valueMap.get("value");
                    if (val instanceof Number) {
                        newValue = ((Number) val).intValue();
                    }
                    // 判断capacity是否存在且为数字类型
                    Object cap = valueMap.get("capacity");
                    if (cap instanceof Number) {
                        newCapacity = ((Number) cap).intValue();
                    }
                } 
                
                // The old value goes through the same checks, so the item is skipped unless both
                // sides hold a numeric nested value.
                if (newValue == null) {
                    continue;
                }
                
                Object oldValueObj = oldItem.get("value");
                if (oldValueObj == null) {
                    continue;
                }
                
                Integer oldValue = null;
                Integer oldCapacity = null;
                if (oldValueObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> oldValueMap = (Map<String, Object>) oldValueObj;
                    Object val = oldValueMap.get("value");
                    if (val instanceof Number) {
                        oldValue = ((Number) val).intValue();
                    }
                    // 判断capacity是否存在且为数字类型
                    Object cap = oldValueMap.get("capacity");
                    if (cap instanceof Number) {
                        oldCapacity = ((Number) cap).intValue();
                    }
                } 
                
                if (oldValue == null) {
                    continue;
                }
                
                // 判断是否需要记录维护记录
                boolean needRecord = false;
                
                // 优先使用新的 capacity，新的无效时使用旧的 capacity，都无效时使用默认值 100
                int capacity = (newCapacity != null && newCapacity > 0) ? newCapacity : 
                               ((oldCapacity != null && oldCapacity > 0) ? oldCapacity : 100);
                
                // With capacity 100 and class 0: old 10, new 95 is an 85% rise and is recorded.
                // Old 92, new 93 is exactly 1% and is not recorded, and old 40, new 80 is not
                // recorded because 80 is not above 90. With capacity 200 and class 1: old 80, new
                // 5 is a 37.5% drop and is recorded. Other classes never record.
                if (supplyClass == 0) {
                    // supplyClass=0（剩余量）：新值大于旧值、新值大于90，且变化量超过容量的1%，视为耗材更换
                    if (newValue > oldValue && newValue > 90) {
                        double changePercent = (double) (newValue - oldValue) / capacity * 100.0;
                        
                        // 变化量必须大于1%（不含1%）才视为耗材更换
                        if (changePercent > 1.0) {
                            needRecord = true;
                        }
                    }
                } else if (supplyClass == 1) {
                    // supplyClass=1（消耗量）：新值小于旧值，且变化量超过容量的1%，视为耗材更换
                    if (newValue < oldValue) {
                        double changePercent = (double) (oldValue - newValue) / capacity * 100.0;
                        
                        // 变化量必须大于1%（不含1%）才视为耗材更换
                        if (changePercent > 1.0) {
                            needRecord = true;
                        }
                    }
                }
                
                if (needRecord) {
                    // 记录维护记录（类型为REPLACE）
                    String maintainId = Long.toHexString(idService.nextval());
                    String insertSql = "INSERT INTO t_opm_printer_maintain " +
                            "(maintain_id, printer_id, monitor_item_key, maintain_type, maintain_time, " +
                            "maintain_memo, platform_code, tenant_id, user_id, created_time, updated_time) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                        ps.setString(1, maintainId);
                        ps.setString(2, printerId);
                        ps.setString(3, code);
                        ps.setString(4, "REPLACE");
                        ps.setTimestamp(5, maintainTime);
                        ps.setString(6, null); // 维护备注为空
                        ps.setString(7, null); // 平台编码为空
                        ps.setString(8, null); // 租户ID为空
                        ps.setString(9, null); // 用户ID为空
                        ps.setTimestamp(10, maintainTime); // created_time
                        ps.setTimestamp(11, maintainTime); // updated_time
                        
                        // The caller's auto-commit connection commits each insert at once, so the
                        // rows remain even if the upsert that follows fails.
                        ps.executeUpdate();
                        logger.info(String.format("记录耗材更换: printerId=%s, code=%s, oldValue=%d, newValue=%d", 
                                printerId, code, oldValue, newValue));
                    }
                }
            }
        } catch (Exception e) {
            // The catch covers every item, so an error on one item stops the comparison of the
            // items after it.
            logger.error(String.format("检查并记录耗材更换失败: printerId=%s", printerId), e);
            // 不抛出异常，避免影响主流程
        }
    }

    /**
     * 保存维护记录
     * 
     * @param printerId 打印机ID
     * @param monitorItemKey 监控项标识（元件code值）
     * @param maintainType 维护类型（为空时使用REPLACE）
     * @param maintainTime 维护时间（时间戳，毫秒）
     * @param maintainMemo 维护备注
     * @param platformCode 平台编码
     * @param tenantId 租户ID
     * @param userId 用户ID
     */
    public void saveMaintainRecord(String printerId, String monitorItemKey, 
                                   String maintainType, Long maintainTime, 
                                   String maintainMemo, String platformCode, 
                                   String tenantId, String userId) {
        // Inserts one manual maintenance row. A null time falls back to now, and a null type
        // becomes REPLACE. Failures are logged and rethrown wrapped in RuntimeException.
        try (Connection conn = _connection()) {
            String maintainId = Long.toHexString(idService.nextval());
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            // maintainTime is epoch milliseconds; created_time and updated_time always use the
            // current time.
            Timestamp maintainTimeStamp = maintainTime != null ? new Timestamp(maintainTime) : tsNow;

            String insertSql = "INSERT INTO t_opm_printer_maintain" +
                    " (maintain_id, printer_id, monitor_item_key, maintain_type, maintain_time, " +
                    "maintain_memo, platform_code, tenant_id, user_id, created_time, updated_time) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                ps.setString(1, maintainId);
                ps.setString(2, printerId);
                ps.setString(3, monitorItemKey);
                // REPLACE is the same type that checkAndRecordMaintain writes, so manual and
                // detected replacements share one type in the history.
                ps.setString(4, maintainType != null ? maintainType : "REPLACE");
                ps.setTimestamp(5, maintainTimeStamp);
                ps.setString(6, maintainMemo);
                ps.setString(7, platformCode);
                ps.setString(8, tenantId);
                ps.setString(9, userId);
                ps.setTimestamp(10, tsNow);
                ps.setTimestamp(11, tsNow);

                ps.executeUpdate();
                logger.info(String.format("保存维护记录成功: printerId=%s, monitorItemKey=%s", 
                        printerId, monitorItemKey));
            }
        } catch (Exception e) {
            logger.error(String.format("保存维护记录失败: printerId=%s, monitorItemKey=%s", 
                    printerId, monitorItemKey), e);
            // The wrapper hides the SQL message text; the cause is attached.
            throw new RuntimeException("保存维护记录失败", e);
        }
    }

    /**
     * 查询最新维护记录（每个元件取最新一条）
     * 
     * @param printerId 打印机ID
     * @return 维护记录Map，key为monitor_item_key，value为维护记录信息，如果没有记录则返回null
     */
    public Map<String, Map<String, Object>> getLatestMaintainRecords(String printerId) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        
        try (Connection conn = _connection()) {
            // The subquery finds each key's latest maintain_time for the printer and the join
            // brings back the matching full rows. When two rows share the latest time for a key,
            // both are returned.
            String sql = "SELECT m1.* FROM t_opm_printer_maintain m1 " +
                    "INNER JOIN (" +
                    "  SELECT monitor_item_key, MAX(maintain_time) as max_time " +
                    "  FROM t_opm_printer_maintain " +
                    "  WHERE printer_id = ? " +
                    "  GROUP BY monitor_item_key" +
                    ") m2 ON m1.monitor_item_key = m2.monitor_item_key AND m1.maintain_time = m2.max_time " +
                    "WHERE m1.printer_id = ? " +
                    "ORDER BY m1.maintain_time DESC";
            
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, printerId);
                ps.setString(2, printerId);
                
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> record = new HashMap<>();
                        record.put("maintain_id", rs.getString("maintain_id"));
                        record.put("printer_id", rs.getString("printer_id"));
                        record.put("monitor_item_key", rs.getString("monitor_item_key"));
                        record.put("maintain_type", rs.getString("maintain_type"));
                        record.put("maintain_time", rs.getTimestamp("maintain_time"));
                        record.put("maintain_memo", rs.getString("maintain_memo"));
                        record.put("platform_code", rs.getString("platform_code"));
                        record.put("tenant_id", rs.getString("tenant_id"));
                        record.put("user_id", rs.getString("user_id"));
                        record.put("created_time", rs.getTimestamp("created_time"));
                        record.put("updated_time", rs.getTimestamp("updated_time"));
                        
                        String monitorItemKey = rs.getString("monitor_item_key");
                        // Rows come newest first, so when two rows share a key, the one read later
                        // replaces the earlier in the map.
                        result.put(monitorItemKey, record);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(String.format("查询最新维护记录失败: printerId=%s", printerId), e);
        }
        
        // Null both when the printer has no records and when the query failed, since errors are
        // only logged.
        return result.isEmpty() ? null : result;
    }

    /**
     * 分页查询维护历史
     * 
     * @param printerId 打印机ID（可选，为null时查询所有打印机）
     * @param monitorItemKey 监控项标识（可选，为null时不过滤）
     * @param page 页码（从1开始）
     * @param size 每页大小
     * @return 分页结果
     */
    public PageRespVo<Map<String, Object>> pageMaintainHistory(String printerId, String monitorItemKey, 
                                                                int page, int size) {
        PageRespVo<Map<String, Object>> result = new PageRespVo<>();
        List<Map<String, Object>> list = new ArrayList<>();
        
        try (Connection conn = _connection()) {
            // 构建查询条件
            StringBuilder countSql = new StringBuilder();
            // The constant WHERE 1=1 lets every optional filter start with AND.
            countSql.append("SELECT COUNT(*) FROM t_opm_printer_maintain WHERE 1=1 ");
            
            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT * FROM t_opm_printer_maintain WHERE 1=1 ");
            
            List<Object> params = new ArrayList<>();
            
            if (StringUtils.isNotBlank(printerId)) {
                countSql.append(" AND printer_id = ? ");
                querySql.append(" AND printer_id = ? ");
                params.add(printerId);
            }
            
            if (StringUtils.isNotBlank(monitorItemKey)) {
                countSql.append(" AND monitor_item_key = ? ");
                querySql.append(" AND monitor_item_key = ? ");
                params.add(monitorItemKey);
            }
            
            // This two-argument LIMIT form takes the offset first and the row count second, unlike
            // the LIMIT ? OFFSET ? of the other page queries; the bindings below follow that
            // order.
            querySql.append(" ORDER BY maintain_time DESC LIMIT ?, ? ");
            
            // 查询总数
            int total = 0;
            try (PreparedStatement countPs = conn.prepareStatement(countSql.toString())) {
                for (int i = 0; i < params.size(); i++) {
                    countPs.setObject(i + 1, params.get(i));
                }
                try (ResultSet rs = countPs.executeQuery()) {
                    if (rs.next()) {
                        total = rs.getInt(1);
                    }
                }
            }
            
            // 查询列表
            try (PreparedStatement queryPs = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                for (Object param : params) {
                    queryPs.setObject(paramIndex++, param);
                }
                // Page 1 with size 10 binds offset 0 and count 10, and page 4 binds offset 30.
                queryPs.setInt(paramIndex++, (page - 1) * size);
                queryPs.setInt(paramIndex++, size);
                
                try (ResultSet rs = queryPs.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> record = new HashMap<>();
                        record.put("maintain_id", rs.getString("maintain_id"));
                        record.put("printer_id", rs.getString("printer_id"));
                        record.put("monitor_item_key", rs.getString("monitor_item_key"));
                        record.put("maintain_type", rs.getString("maintain_type"));
                        record.put("maintain_time", rs.getTimestamp("maintain_time"));
                        record.put("maintain_memo", rs.getString("maintain_memo"));
                        record.put("platform_code", rs.getString("platform_code"));
                        record.put("tenant_id", rs.getString("tenant_id"));
                        record.put("user_id", rs.getString("user_id"));
                        record.put("created_time", rs.getTimestamp("created_time"));
                        record.put("updated_time", rs.getTimestamp("updated_time"));
                        list.add(record);
                    }
                }
            }
            
            result.setResultList(list);
            result.setTotalRow(total);
            result.setCurPageNo(page);
            result.setPageSize(size);
            result.setTotalPage((total + size - 1) / size);
        } catch (Exception e) {
            // Errors are logged only; the caller gets an empty result object, with no totals set
            // if the failure came before them.
            logger.error("分页查询维护历史失败", e);
        }
        
        // Returned even after a failure, never null.
        return result;
    }

    /**
     * 删除维护记录
     * 
     * @param maintainId 维护记录ID
     */
    public void deleteMaintainRecord(String maintainId) {
        try (Connection conn = _connection()) {
            String deleteSql = "DELETE FROM t_opm_printer_maintain WHERE maintain_id = ?";
            
            try (PreparedStatement ps = conn.prepareStatement(deleteSql)) {
                ps.setString(1, maintainId);
                // A missing id is only logged as a warning, not reported to the caller.
                int rows = ps.executeUpdate();
                if (rows > 0) {
                    logger.info(String.format("删除维护记录成功: maintainId=%s", maintainId));
                } else {
                    logger.warn(String.format("删除维护记录失败，记录不存在: maintainId=%s", maintainId));
                }
            }
        } catch (Exception e) {
            logger.error(String.format("删除维护记录失败: maintainId=%s", maintainId), e);
            throw new RuntimeException("删除维护记录失败", e);
        }
    }

    /**
     * 保存耗材型号
     * 
     * @param printerId 打印机ID
     * @param monitorItemKey 监控项标识（元件的code值）
     * @param accessoryTypeCode 耗材型号的code值
     * @param accessoryTypeName 耗材型号的name值
     * @param bindToPrinter 是否绑定到特定打印机。true: 绑定到printer_id指定的打印机; false: 基于打印机型号共享配置
     */
    public void saveAccessoryType(String printerId, String monitorItemKey, 
                                  String accessoryTypeCode, String accessoryTypeName,
                                  boolean bindToPrinter) {
        // Stores the supply type for one monitor item, either bound to this printer or shared by
        // all printers of its model. The model is read first because shared rows are keyed by it.
        // Both existing rows are looked up, and the bindToPrinter flag decides which one is
        // updated or created. Failures, including a missing model, are rethrown wrapped.
        try (Connection conn = _connection()) {
            Timestamp tsNow = new Timestamp(System.currentTimeMillis());
            
            // 1. 首先查询打印机的型号
            String modelName = null;
            String queryModelSql = "SELECT model_name FROM t_opm_printer WHERE printer_id = ?";
            try (PreparedStatement queryModelPs = conn.prepareStatement(queryModelSql)) {
                queryModelPs.setString(1, printerId);
                try (ResultSet rs = queryModelPs.executeQuery()) {
                    if (rs.next()) {
                        modelName = rs.getString("model_name");
                    }
                }
            }
            
            // Without a model neither kind of row can be keyed, so the call fails before any
            // lookup.
            if (StringUtils.isBlank(modelName)) {
                throw new RuntimeException("未找到打印机型号，无法保存耗材型号: printerId=" + printerId);
            }
            
            String printerBoundId = null;
            String sharedId = null;
            
            // 2. 查询该打印机和监控项的绑定配置
            String queryPrinterBoundSql = "SELECT accessory_item_id FROM t_opm_printer_accessory_type WHERE printer_id = ? AND monitor_item_key = ?";
            // The printer-bound lookup ignores printer_model, so a bound row still matches after
            // the printer's model changes.
            try (PreparedStatement queryPs = conn.prepareStatement(queryPrinterBoundSql)) {
                queryPs.setString(1, printerId);
                queryPs.setString(2, monitorItemKey);
                try (ResultSet rs = queryPs.executeQuery()) {
                    if (rs.next()) {
                        printerBoundId = rs.getString("accessory_item_id");
                    }
                }
            }
            
            // 3. 查询该型号和监控项的共享配置（printer_id为NULL）
            String querySharedSql = "SELECT accessory_item_id FROM t_opm_printer_accessory_type WHERE printer_model = ? AND printer_id IS NULL AND monitor_item_key = ?";
            // Shared rows are the ones with a null printer_id; only the first match for the model
            // and key is used.
            try (PreparedStatement queryPs = conn.prepareStatement(querySharedSql)) {
                queryPs.setString(1, modelName);
                queryPs.setString(2, monitorItemKey);
                try (ResultSet rs = queryPs.executeQuery()) {
                    if (rs.next()) {
                        sharedId = rs.getString("accessory_item_id");
                    }
                }
            }
            
            // Binding affects only the chosen kind of row. Saving a bound type leaves an existing
            // shared row untouched, and saving a shared type leaves a bound row in place, which
            // getAccessoryTypes then prefers.
            if (bindToPrinter) {
                if (StringUtils.isNotBlank(printerBoundId)) {
                    // 存在则更新
                    String updateSql = "UPDATE t_opm_printer_accessory_type" +
                            " SET accessory_type_code = ?, accessory_type_name = ?, updated_time = ? WHERE accessory_item_id = ?";
                    try (PreparedStatement updatePs = conn.prepareStatement(updateSql)) {
                        updatePs.setString(1, accessoryTypeCode);
                        updatePs.setString(2, accessoryTypeName);
                        updatePs.setTimestamp(3, tsNow);
                        updatePs.setString(4, printerBoundId);
                        updatePs.executeUpdate();
                    }
                    logger.info(String.format("更新耗材型号成功(打印机绑定): printerId=%s, modelName=%s, monitorItemKey=%s", 
                            printerId, modelName, monitorItemKey));
                } else {
                    // 不存在则新建，设置printer_id
                    String accessoryItemId = Long.toHexString(idService.nextval());
                    String insertSql = "INSERT INTO t_opm_printer_accessory_type" +
                            " (accessory_item_id, printer_model, printer_id, monitor_item_key, " +
                            "accessory_type_code, accessory_type_name, created_time, updated_time) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement insertPs = conn.prepareStatement(insertSql)) {
                        insertPs.setString(1, accessoryItemId);
                        insertPs.setString(2, modelName);
                        insertPs.setString(3, printerId);
                        insertPs.setString(4, monitorItemKey);
                        insertPs.setString(5, accessoryTypeCode);
                        insertPs.setString(6, accessoryTypeName);
                        insertPs.setTimestamp(7, tsNow);
                        insertPs.setTimestamp(8, tsNow);
                        insertPs.executeUpdate();
                    }
                    logger.info(String.format("保存耗材型号成功(打印机绑定-新建): printerId=%s, modelName=%s, monitorItemKey=%s", 
                            printerId, modelName, monitorItemKey));
                }
            } else {
                if (StringUtils.isNotBlank(sharedId)) {
                    // 存在则更新
                    String updateSql = "UPDATE t_opm_printer_accessory_type" +
                            " SET accessory_type_code = ?, accessory_type_name = ?, updated_time = ? WHERE accessory_item_id = ?";
                    try (PreparedStatement updatePs = conn.prepareStatement(updateSql)) {
                        updatePs.setString(1, accessoryTypeCode);
                        updatePs.setString(2, accessoryTypeName);
                        updatePs.setTimestamp(3, tsNow);
                        updatePs.setString(4, sharedId);
                        updatePs.executeUpdate();
                    }
                    logger.info(String.format("更新耗材型号成功(型号共享): printerId=%s, modelName=%s, monitorItemKey=%s", 
                            printerId, modelName, monitorItemKey));
                } else {
                    // 不存在则新建，printer_id设置为NULL
                    String accessoryItemId = Long.toHexString(idService.nextval());
                    String insertSql = "INSERT INTO t_opm_printer_accessory_type" +
                            " (accessory_item_id, printer_model, printer_id, monitor_item_key, " +
                            "accessory_type_code, accessory_type_name, created_time, updated_time) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement insertPs = conn.prepareStatement(insertSql)) {
                        insertPs.setString(1, accessoryItemId);
                        insertPs.setString(2, modelName);
                        // The null printer_id makes this row match every printer of the same model
                        // in getAccessoryTypes.
                        insertPs.setString(3, null);  // printer_id设置为NULL，表示基于型号共享
                        insertPs.setString(4, monitorItemKey);
                        insertPs.setString(5, accessoryTypeCode);
                        insertPs.setString(6, accessoryTypeName);
                        insertPs.setTimestamp(7, tsNow);
                        insertPs.setTimestamp(8, tsNow);
                        insertPs.executeUpdate();
                    }
                    logger.info(String.format("保存耗材型号成功(型号共享-新建): printerId=%s, modelName=%s, monitorItemKey=%s", 
                            printerId, modelName, monitorItemKey));
                }
            }
        } catch (Exception e) {
            logger.error(String.format("保存耗材型号失败: printerId=%s, monitorItemKey=%s", 
                    printerId, monitorItemKey), e);
            throw new RuntimeException("保存耗材型号失败", e);
        }
    }

    /**
     * 查询耗材型号
     * 
     * 同时查询该打印机绑定的配置和该型号的共享配置（printer_id为NULL），
     * 同一监控项优先使用打印机绑定的配置
     * 
     * @param printerId 打印机ID
     * @return 耗材型号信息Map的Map，key为monitor_item_key，value为包含accessory_type_code和accessory_type_name的Map，
     *         以及额外的bind_to_printer字段标识是否为打印机绑定（true）或型号共享（false）
     */
    public Map<String, Map<String, Object>> getAccessoryTypes(String printerId) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        
        try (Connection conn = _connection()) {
            // 1. 首先查询打印机的型号
            String modelName = null;
            String queryModelSql = "SELECT model_name FROM t_opm_printer WHERE printer_id = ?";
            try (PreparedStatement queryModelPs = conn.prepareStatement(queryModelSql)) {
                queryModelPs.setString(1, printerId);
                try (ResultSet rs = queryModelPs.executeQuery()) {
                    if (rs.next()) {
                        modelName = rs.getString("model_name");
                    }
                }
            }
            
            // A printer without a model returns an empty map here, while no matching rows later
            // returns null.
            if (StringUtils.isBlank(modelName)) {
                return result;
            }
            
            // 2. 查询该型号的共享配置和该打印机的绑定配置
            String sql = "SELECT accessory_item_id, printer_model, printer_id, monitor_item_key, " +
                    "accessory_type_code, accessory_type_name, created_time, updated_time " +
                    "FROM t_opm_printer_accessory_type" +
                    " WHERE (printer_model = ? AND printer_id IS NULL) OR printer_id = ?";
            
            // One query fetches both the model's shared rows and this printer's bound rows,
            // whichever model the bound rows recorded.
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, modelName);
                ps.setString(2, printerId);
                
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> record = new HashMap<>();
                        record.put("accessory_item_id", rs.getString("accessory_item_id"));
                        record.put("printer_model", rs.getString("printer_model"));
                        record.put("printer_id", rs.getString("printer_id"));
                        record.put("monitor_item_key", rs.getString("monitor_item_key"));
                        record.put("accessory_type_code", rs.getString("accessory_type_code"));
                        record.put("accessory_type_name", rs.getString("accessory_type_name"));
                        record.put("created_time", rs.getTimestamp("created_time"));
                        record.put("updated_time", rs.getTimestamp("updated_time"));
                        
                        // 标识是否为打印机绑定（true）或型号共享（false）
                        boolean bindToPrinter = StringUtils.isNotBlank(rs.getString("printer_id"));
                        record.put("bind_to_printer", bindToPrinter);
                        
                        // 使用monitor_item_key作为key，如果同一个monitor_item_key有多个配置，优先使用打印机绑定的配置
                        String monitorItemKey = rs.getString("monitor_item_key");
                        // Bound rows take precedence over shared rows for the same key. If a
                        // shared row arrives first, a later bound row replaces it. If a bound row
                        // arrives first, a later shared row is skipped. Two rows of the same kind
                        // for one key leave the later one.
                        Map<String, Object> existing = result.get(monitorItemKey);
                        if (existing != null) {
                            Object existingBindObj = existing.get("bind_to_printer");
                            boolean existingBindToPrinter = existingBindObj instanceof Boolean ? 
                                    (Boolean) existingBindObj : 
                                    Boolean.parseBoolean(String.valueOf(existingBindObj));
                            
                            if (existingBindToPrinter && !bindToPrinter) {
                                // 已存在的是打印机绑定，当前是型号共享，不覆盖
                                continue;
                            }
                        }
                        result.put(monitorItemKey, record);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(String.format("查询耗材型号失败: printerId=%s", printerId), e);
        }
        
        // Null both when no rows matched and when the query failed, since errors are only logged.
        return result.isEmpty() ? null : result;
    }

}
