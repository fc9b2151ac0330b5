/*
 * Records, adjusts, queries and aggregates printer page-counter readings kept in relational tables
 * reached through the injected data source service. Two timers started by init drive the
 * background work. One asks the collector factory to read each online printer whose isMeter switch
 * is on. The other rebuilds per-day totals for every printer into the statistics table. A day's
 * total comes from the history table: the day is cut into intervals at the printer's recorded
 * online-status changes, and only positive differences between consecutive readings inside
 * intervals that start online are summed. Manual readings and adjustments write the realtime and
 * history tables inside one transaction per call. Database work uses connections taken fresh from
 * _connection, and the interval helpers share their caller's connection.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterCollectorFactory;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterByDetailRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.AdjustMeterRequest;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ManualMeterRequest;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinterMeter;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * OPM抄表服务实现类
 */
@OsgiService
public class OpmMeterServiceImpl implements OpmMeterService, BeanLifeCycle {
    
    /**
     * Runs the hourly collection task on its own background thread. The timer is created with the
     * instance, so once destroy cancels it, a later init on the same object cannot schedule on it
     * again, because a cancelled Timer rejects new tasks.
     */
    private Timer timer = new Timer("Opm_Meter");
    /**
     * Separate timer for the statistics task, so a long backfill run does not hold up collection
     * or the reverse. Each Timer executes its tasks one at a time on a single thread.
     */
    private Timer meterTimer = new Timer("Opm_Meter_Statistics");
    
    /**
     * Injected by the OSGi wiring. The timer tasks and every error path call it at run time.
     */
    @OsgiWired
    private Log logger;
    
    /**
     * Supplies the DataSource on every _connection call. No connection is kept between calls.
     */
    @OsgiWired
    private DataSourceService dsService;
    
    /**
     * Source of the printer list for both timers and for keyword search, and of the per-printer
     * isMeter switch.
     */
    @OsgiWired
    private OpmService opmService;
    
    @OsgiWired
    private IdService idService;
    
    /**
     * Performs the actual counter read for one printer. This class sees only its boolean result.
     */
    @OsgiWired
    private OpmMeterCollectorFactory meterCollectorFactory;
    
    // 日期时间格式化工具
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formatter for the yyyy-MM-dd statDate strings. Like DATE_FORMAT above it is a shared
     * SimpleDateFormat, which keeps mutable state, so every use is wrapped in synchronized on the
     * instance: timer threads and request threads can reach it at the same time.
     */
    private static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * 补漏天数：每次任务执行时，除今天外向前补算的天数
     * 例如：BACKFILL_DAYS=7 表示补算今天及之前7天的数据
     */
    private static final int BACKFILL_DAYS = 7;
    
    /**
     * 分页查询抄表数据
     */
    public PageRespVo<OpmPrinterMeter> pageMeterData(String printerName, String ipAddress, String startDate, String endDate, int page, int size) {
        // Both statements run on this one connection, which closes when the try ends. Any SQL or
        // argument failure is rethrown wrapped in a RuntimeException rather than returning an
        // empty page.
        try (Connection conn = _connection()) {
            // 1. 先统计总记录数
            StringBuilder countSql = new StringBuilder();
            // The count uses the same join and filters as the page query, so totalRow matches the
            // rows that paging walks through. Without a date filter, a printer with no reading
            // still counts once through the LEFT JOIN.
            countSql.append("SELECT COUNT(*) ");
            countSql.append("FROM t_opm_printer p ");
            countSql.append("LEFT JOIN t_webprinter_opm_meter m ON m.printer_id = p.printer_id ");
            countSql.append("WHERE 1=1 ");
            
            // 2. 构建分页查询，直接选择表内字段
            StringBuilder querySql = new StringBuilder();
            // For a printer without a reading, m.* yields null meter columns, so the printer id is
            // read from p as pid instead of from m.printer_id.
            querySql.append("SELECT m.*, p.printer_name, p.ip_address, p.printer_id as pid ");
            querySql.append("FROM t_opm_printer p ");
            querySql.append("LEFT JOIN t_webprinter_opm_meter m ON m.printer_id = p.printer_id ");
            querySql.append("WHERE 1=1 ");
            
            // 构建查询条件
            List<String> conditions = new ArrayList<>();
            // Conditions are appended in a fixed order (name, IP, start, end), and both binding
            // blocks below repeat the same tests in the same order. Adding or reordering a filter
            // means changing all three places, or the ? positions shift.
            if (StringUtils.isNotBlank(printerName)) {
                conditions.add("p.printer_name LIKE ?");
            }
            if (StringUtils.isNotBlank(ipAddress)) {
                conditions.add("p.ip_address LIKE ?");
            }
            // Date strings are bound as text and converted by the database when compared with
            // meter_time, so their format must be one the database accepts. They are not parsed
            // here.
            if (StringUtils.isNotBlank(startDate)) {
                conditions.add("m.meter_time >= ?");
            }
            if (StringUtils.isNotBlank(endDate)) {
                conditions.add("m.meter_time <= ?");
            }
            for (String condition : conditions) {
                countSql.append(" AND ").append(condition);
                querySql.append(" AND ").append(condition);
            }
            
            // 按抄表时间倒序排列，分页查询
            querySql.append(" ORDER BY m.meter_time DESC ");
            // LIMIT and OFFSET are the last two placeholders and are bound after all filter
            // values.
            querySql.append("LIMIT ? OFFSET ?");
            
            // 3. 查询总记录数
            int totalCount = 0;
            try (PreparedStatement countStmt = conn.prepareStatement(countSql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(printerName)) {
                    // Wrapping with % makes a substring match, for example printerName HP becomes
                    // %HP%. Any % or _ typed by the user keeps its LIKE wildcard meaning.
                    countStmt.setString(paramIndex++, "%" + printerName + "%");
                }
                if (StringUtils.isNotBlank(ipAddress)) {
                    countStmt.setString(paramIndex++, "%" + ipAddress + "%");
                }
                if (StringUtils.isNotBlank(startDate)) {
                    countStmt.setString(paramIndex++, startDate);
                }
                if (StringUtils.isNotBlank(endDate)) {
                    countStmt.setString(paramIndex++, endDate);
                }

                try (ResultSet rs = countStmt.executeQuery()) {
                    if (rs.next()) {
                        totalCount = rs.getInt(1);
                    }
                }
            }

            // 4. 查询分页数据
            List<OpmPrinterMeter> list = new ArrayList<>();
            try (PreparedStatement queryStmt = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(printerName)) {
                    queryStmt.setString(paramIndex++, "%" + printerName + "%");
                }
                if (StringUtils.isNotBlank(ipAddress)) {
                    queryStmt.setString(paramIndex++, "%" + ipAddress + "%");
                }
                if (StringUtils.isNotBlank(startDate)) {
                    queryStmt.setString(paramIndex++, startDate);
                }
                if (StringUtils.isNotBlank(endDate)) {
                    queryStmt.setString(paramIndex++, endDate);
                }
                queryStmt.setInt(paramIndex++, size);
                // Offset for a 1-based page: page 3 with size 10 skips 20 rows, and page 1 skips
                // none. Page 0 would give a negative offset.
                queryStmt.setInt(paramIndex++, (page - 1) * size);

                try (ResultSet rs = queryStmt.executeQuery()) {
                    while (rs.next()) {
                        OpmPrinterMeter meter = new OpmPrinterMeter();
                        meter.setMeterId(rs.getString("meter_id"));
                        meter.setPrinterId(rs.getString("pid"));
                        meter.setMeterTime(rs.getTimestamp("meter_time"));
                        // The getObject null check keeps a missing origin counter as null, whereas
                        // getInt would return 0. The adjust columns below use getInt and so read
                        // NULL as 0.
                        meter.setOriginColor(rs.getObject("origin_color") != null ? rs.getInt("origin_color") : null);
                        meter.setOriginMono(rs.getObject("origin_mono") != null ? rs.getInt("origin_mono") : null);
                        meter.setOriginJson(rs.getString("origin_json"));
                        meter.setAdjustColor(rs.getInt("adjust_color"));
                        meter.setAdjustMono(rs.getInt("adjust_mono"));
                        meter.setAdjustTime(rs.getTimestamp("adjust_time"));
                        meter.setAdjustRemark(rs.getString("adjust_remark"));
                        meter.setMeterSource(rs.getString("meter_source"));
                        meter.setCreatedTime(rs.getTimestamp("created_time"));
                        meter.setUpdatedTime(rs.getTimestamp("updated_time"));
                        meter.setPrinterName(rs.getString("printer_name"));
                        meter.setIpAddress(rs.getString("ip_address"));
                        list.add(meter);
                    }
                }
            }

            // 5. 组装分页结果
            PageRespVo<OpmPrinterMeter> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            result.setCurPageNo(page);
            result.setPageSize(size);
            // Ceiling division: 21 rows at size 10 gives (21+9)/10 = 3 pages, 20 rows gives 2, and
            // 0 rows gives 0. A size of 0 throws ArithmeticException, which the catch wraps.
            result.setTotalPage((totalCount + size - 1) / size); // 计算总页数
            return result;
        } catch (Exception e) {
            throw new RuntimeException("查询抄表数据失败", e);
        }
    }
    
    /**
     * 手动抄表保存
     * 替换实时表中该打印机的记录，并插入历史记录表
     */
    @Override
    public void saveManualMeter(ManualMeterRequest request) {
        // One timestamp serves as meter, adjust, created and updated time in both tables, so the
        // realtime and history rows match exactly.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The id is a snowflake long rendered in base 32. The realtime and history rows share it,
        // which is what lets adjustMeter and adjustMeterByDetail update both rows by the same
        // meter_id.
        String meterId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 32);
        try (Connection conn = _connection()) {
            // Makes the delete and both inserts one transaction. If any statement fails, the
            // rollback restores the previous realtime row and leaves no history row.
            conn.setAutoCommit(false);
            try {
                // 1. 删除该打印机的旧抄表数据（实时表）
                String deleteSql = "DELETE FROM t_webprinter_opm_meter WHERE printer_id = ?";
                // Deleting every realtime row for the printer before inserting leaves this path
                // with one realtime reading per printer. The history table only grows.
                try (PreparedStatement deleteStmt = conn.prepareStatement(deleteSql)) {
                    deleteStmt.setString(1, request.getPrinterId());
                    deleteStmt.executeUpdate();
                }

                // 2. 保存抄表数据到实时表
                String realtimeSql = "INSERT INTO t_webprinter_opm_meter " +
                        "(meter_id, printer_id, meter_time, origin_color, origin_mono, " +
                        "adjust_color, adjust_mono, adjust_time, adjust_remark, meter_source, " +
                        "created_time, updated_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement realtimeStmt = conn.prepareStatement(realtimeSql)) {
                    realtimeStmt.setString(1, meterId); // 使用相同的ID方便关联
                    realtimeStmt.setString(2, request.getPrinterId());
                    realtimeStmt.setTimestamp(3, now);
                    // setObject lets a null count go in as SQL NULL in the origin columns, while
                    // the adjust columns get 0 for null. Daily statistics read the history adjust
                    // columns, so an omitted mono or color value is taken as a counter of 0.
                    realtimeStmt.setObject(4, request.getColor());
                    realtimeStmt.setObject(5, request.getMono());
                    realtimeStmt.setInt(6, request.getColor() != null ? request.getColor() : 0);
                    realtimeStmt.setInt(7, request.getMono() != null ? request.getMono() : 0);
                    realtimeStmt.setTimestamp(8, now);
                    realtimeStmt.setString(9, request.getRemark());
                    // Rows marked MANUAL are refused by adjustMeter and adjustMeterByDetail, which
                    // accept only COUNTER rows.
                    realtimeStmt.setString(10, "MANUAL");
                    realtimeStmt.setTimestamp(11, now);
                    realtimeStmt.setTimestamp(12, now);
                    realtimeStmt.executeUpdate();
                }

                // 3. 保存到历史表（手动抄表也插入历史表）
                String historySql = "INSERT INTO t_webprinter_opm_meter_history " +
                        "(meter_id, printer_id, meter_time, origin_color, origin_mono, " +
                        "adjust_color, adjust_mono, adjust_time, adjust_remark, meter_source, " +
                        "created_time, updated_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement historyStmt = conn.prepareStatement(historySql)) {
                    historyStmt.setString(1, meterId);
                    historyStmt.setString(2, request.getPrinterId());
                    historyStmt.setTimestamp(3, now);
                    historyStmt.setObject(4, request.getColor());
                    historyStmt.setObject(5, request.getMono());
                    historyStmt.setInt(6, request.getColor() != null ? request.getColor() : 0);
                    historyStmt.setInt(7, request.getMono() != null ? request.getMono() : 0);
                    historyStmt.setTimestamp(8, now);
                    historyStmt.setString(9, request.getRemark());
                    historyStmt.setString(10, "MANUAL");
                    historyStmt.setTimestamp(11, now);
                    historyStmt.setTimestamp(12, now);
                    historyStmt.executeUpdate();
                }
                
                conn.commit();
            } catch (Exception e) {
                conn.rollback();
                // The original exception is rethrown after the rollback and wrapped once by the
                // outer catch.
                throw e;
            } finally {
                // Auto-commit is restored before try-with-resources closes the connection, so the
                // connection is released in the same mode _connection sets.
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("手动抄表失败", e);
        }
    }

    /**
     * 服务销毁
     */
    public void destroy() {
        // purge drops cancelled tasks from the queue, and cancel stops the timer thread once any
        // running task finishes. A task already running is not interrupted.
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        if (meterTimer != null) {
            meterTimer.purge();
            meterTimer.cancel();
        }
    }
    
    /**
     * 服务初始化
     */
    public void init() {
        // 启动定时抄表任务，每小时执行一次
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // First runs one minute after init, then repeats every hour, each start timed from
                // when the previous run actually began. collectMeterData catches its own
                // exceptions. This matters because an exception escaping a TimerTask ends the
                // Timer thread and every later run.
                logger.info("Start opm meter task ");
                collectMeterData();
            }
            
        }, 1 * 60 * 1000, 60 * 60 * 1000);
        
        // 启动定时统计任务，每两小时执行一次
        // 统计逻辑：每次执行时补算今天及之前BACKFILL_DAYS天的数据，确保定时器停机期间的数据不遗漏
        meterTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.info("Start opm meter statistics task ");
                // Also first runs one minute after init, on its own thread, then every two hours.
                // calculateMeterStatistics likewise swallows its exceptions so the timer survives
                // a failed run.
                calculateMeterStatistics();
            }
        }, 1 * 60 * 1000, 120 * 60 * 1000);
    }
    
    /**
     * 根据printerId 抄表
     */
    @Override
    public boolean triggerMeterDataByPrinterId(String printerId){
        // Stays null when no row matches or the query fails, which makes the method return false.
        OpmPrinter device = null;
        
        try (Connection conn = _connection()) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM t_opm_printer WHERE printer_id = ?");
            try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
                stmt.setString(1, printerId);
            
                try (ResultSet rs = stmt.executeQuery()) {
                    // printer_id is looked up as a key, so one row is expected. If several came
                    // back, the last one would win.
                    while (rs.next()) {
                        device = new OpmPrinter();

                        device.setPrinterId(rs.getString("printer_id"));
                        device.setPrinterName(rs.getString("printer_name"));
                        device.setPrinterDescription(rs.getString("printer_description"));
                        device.setModelName(rs.getString("model_name"));
                        device.setIntfSerial(rs.getString("intf_serial"));
                        device.setPlaceLocation(rs.getString("place_location"));
                        device.setIpAddress(rs.getString("ip_address"));
                        device.setPrinterJson(rs.getString("printer_json"));
                        device.setPrinterType(rs.getString("printer_type"));
                    }
                }

            }
        } catch (Exception e) {
            // Lookup failures are logged and reported as false rather than thrown.
            logger.error("", e);
        }

        if(device != null) {
            // Unlike the scheduled task, no online-status check is made here. Only the isMeter
            // switch inside atomicCollectMeterData can refuse the read.
            boolean result = atomicCollectMeterData(device);

            return result;
        }

        return false;

    }

    /**
     * 对单台打印机执行一次抄表
     */
    private boolean atomicCollectMeterData(OpmPrinter printer){
        try {
            // 检查该打印机的抄表功能是否启用
            if (!opmService.isEnabled(printer.getPrinterId(), "isMeter")) {
                return false;
            }

            // 使用抄表收集器工厂进行抄表数据收集
            boolean success = meterCollectorFactory.collectMeter(printer);
            // A collector failure is only logged. There is no retry before the next hourly run or
            // a manual trigger.
            if (!success) {
                logger.warn("所有抄表收集器都失败: printerId=" + printer.getPrinterId());
            }
            return success;
            
        } catch (Exception e) {
            // Any exception, including one from the switch lookup, is logged and turned into
            // false. One bad printer therefore does not stop the loop in collectMeterData.
            logger.error("处理打印机 " + printer.getPrinterId() + " 抄表时出错", e);
            return false;
        }
    }

    /**
     * 定时抄表任务逻辑
     */
    private void collectMeterData() {
        try {
            logger.info("开始执行抄表任务");
            
            // 搜索所有打印机
            List<OpmPrinter> printers = opmService.searchDevices(null);
            
            // Printers are read one after another on the timer thread, so a slow collector delays
            // every printer after it in the list.
            print: for (OpmPrinter printer : printers) {
                // Only an online status equal to 1 is read, and null or any other value is skipped
                // as offline. Objects.equals makes a null status safe to compare.
                if(!Objects.equals(printer.getOnlineStatus(), 1)) {
                    // 离线设备，跳过抄表
                    continue print;
                }
                
                atomicCollectMeterData(printer);
            }
            
            logger.info("抄表任务执行完成");
        } catch (Exception e) {
            // A failure of the printer search ends only this run. The hourly timer keeps going.
            logger.error("执行抄表任务时出错", e);
        }
    }
    
    /**
     * 查询抄表历史
     */
    public PageRespVo<OpmPrinterMeter> getMeterHistory(String printerId, int page, int size) {
        // Reads only the history table for one printer, newest first. An unknown printerId yields
        // an empty page with totalRow 0, and any failure is rethrown wrapped.
        try (Connection conn = _connection()) {
            // 1. 查询总记录数
            StringBuilder countSql = new StringBuilder();
            countSql.append("SELECT COUNT(*) ");
            countSql.append("FROM t_webprinter_opm_meter_history m ");
            countSql.append("WHERE m.printer_id = ? ");
            
            // 2. 查询历史数据
            StringBuilder querySql = new StringBuilder();
            querySql.append("SELECT m.*, p.printer_name, p.ip_address ");
            querySql.append("FROM t_webprinter_opm_meter_history m ");
            // The LEFT JOIN keeps history rows whose printer is no longer in t_opm_printer. Their
            // name and IP come back null.
            querySql.append("LEFT JOIN t_opm_printer p ON m.printer_id = p.printer_id ");
            querySql.append("WHERE m.printer_id = ? ");
            querySql.append("ORDER BY m.meter_time DESC ");
            querySql.append("LIMIT ? OFFSET ?");
            
            // 3. 执行查询总数
            int totalCount = 0;
            try (PreparedStatement countStmt = conn.prepareStatement(countSql.toString())) {
                countStmt.setString(1, printerId);
                try (ResultSet rs = countStmt.executeQuery()) {
                    if (rs.next()) {
                        totalCount = rs.getInt(1);
                    }
                }
            }
            
            // 4. 执行查询历史数据
            List<OpmPrinterMeter> list = new ArrayList<>();
            try (PreparedStatement queryStmt = conn.prepareStatement(querySql.toString())) {
                queryStmt.setString(1, printerId);
                queryStmt.setInt(2, size);
                // Same 1-based offset rule as pageMeterData: page 2 with size 20 skips 20 rows.
                queryStmt.setInt(3, (page - 1) * size);
                
                try (ResultSet rs = queryStmt.executeQuery()) {
                    while (rs.next()) {
                        OpmPrinterMeter meter = new OpmPrinterMeter();
                        meter.setMeterId(rs.getString("meter_id"));
                        // printer_id comes from the history row itself, since the join may not
                        // find a printer.
                        meter.setPrinterId(rs.getString("printer_id"));
                        meter.setMeterTime(rs.getTimestamp("meter_time"));
                        meter.setOriginColor(rs.getObject("origin_color") != null ? rs.getInt("origin_color") : null);
                        meter.setOriginMono(rs.getObject("origin_mono") != null ? rs.getInt("origin_mono") : null);
                        meter.setOriginJson(rs.getString("origin_json"));
                        meter.setAdjustColor(rs.getInt("adjust_color"));
                        meter.setAdjustMono(rs.getInt("adjust_mono"));
                        meter.setAdjustTime(rs.getTimestamp("adjust_time"));
                        meter.setAdjustRemark(rs.getString("adjust_remark"));
                        meter.setMeterSource(rs.getString("meter_source"));
                        meter.setCreatedTime(rs.getTimestamp("created_time"));
                        meter.setUpdatedTime(rs.getTimestamp("updated_time"));
                        meter.setPrinterName(rs.getString("printer_name"));
                        meter.setIpAddress(rs.getString("ip_address"));
                        list.add(meter);
                    }
                }
            }
            
            // 5. 组装分页结果
            PageRespVo<OpmPrinterMeter> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            result.setCurPageNo(page);
            result.setPageSize(size);
            // Same ceiling division as pageMeterData. A size of 0 fails and is wrapped by the
            // catch below.
            result.setTotalPage((totalCount + size - 1) / size);
            
            return result;
        } catch (Exception e) {
            throw new RuntimeException("查询抄表历史失败", e);
        }
    }
    
    /**
     * 解析日期时间字符串
     */
    private Timestamp parseDateTime(String dateTimeStr) {
        // Blank input and unparseable text both return null. calculateMeterByPrinterId turns that
        // into its invalid-time error entry.
        if (StringUtils.isBlank(dateTimeStr)) {
            return null;
        }
        try {
            java.util.Date date;
            // SimpleDateFormat keeps parse state in the instance, so parsing is serialized on the
            // shared formatter.
            synchronized (DATE_FORMAT) {
                // Expects yyyy-MM-dd HH:mm:ss. parse(String) stops at the end of the pattern, so
                // trailing text such as fractional seconds is ignored rather than rejected.
                date = DATE_FORMAT.parse(dateTimeStr);
            }
            return new Timestamp(date.getTime());
        } catch (ParseException e) {
            logger.error("解析日期时间失败: " + dateTimeStr, e);
            return null;
        }
    }
    
    /**
     * 按时间段计算打印机印量
     */
    @Override
    public Map<String, Object> calculateMeterByPrinterId(String printerId, String startTime, String endTime) {
        // Errors are returned in the map under the key error instead of being thrown. Callers must
        // check for that key first, because the total keys are absent in that case.
        Map<String, Object> result = new HashMap<>();
        
        // One connection is shared by the status lookups, the period split and every period's
        // reading query, and it closes when the calculation ends.
        try (Connection conn = _connection()) {
            // 1. 解析时间参数
            Timestamp startTimestamp = parseDateTime(startTime);
            Timestamp endTimestamp = parseDateTime(endTime);
            
            System.out.println("1");
            
            // There is no check that start precedes end. A reversed range finds no status changes
            // and no readings, giving totals of 0.
            if (startTimestamp == null || endTimestamp == null) {
                result.put("error", "时间参数无效");
                return result;
            }
            
            // 2. 获取startTime时的在线状态
            int startOnlineStatus = getOnlineStatusAtTime(conn, printerId, startTimestamp);
            
            // 3. 获取endTime时的在线状态
            int endOnlineStatus = getOnlineStatusAtTime(conn, printerId, endTimestamp);
            
            // 4. 获取时间段内的所有在线状态变化点
            List<Map<String, Object>> statusChanges = getStatusChangesInPeriod(conn, printerId, startTimestamp, endTimestamp);
            
            // 5. 根据状态变化点拆分时间段
            List<Map<String, Object>> timePeriods = splitTimePeriods(startTimestamp, endTimestamp, startOnlineStatus, endOnlineStatus, statusChanges);
            
            // 6. 计算各时间段的印量
            int totalMono = 0;
            int totalColor = 0;
            
            // Example for one day: status online at the start, offline at 08:00, online at 09:00,
            // online at the end. The periods are start to 08:00 (1 to 0), 08:00 to 09:00 (0 to 1)
            // and 09:00 to end (1 to 1). The first and last are counted, and the middle one is
            // skipped because it starts offline.
            for (Map<String, Object> period : timePeriods) {
                int periodStartStatus = (Integer) period.get("startStatus");
                int periodEndStatus = (Integer) period.get("endStatus");
                Timestamp periodStart = (Timestamp) period.get("startTime");
                Timestamp periodEnd = (Timestamp) period.get("endTime");
                
                // 时间段开始时在线，且结束状态为在线或离线时，计算印量
                if (periodStartStatus == 1 && (periodEndStatus == 1 || periodEndStatus == 0)) {
                    // Each counted period is summed on its own, so in the example the jump between
                    // the last reading before 08:00 and the first after 09:00 never enters a
                    // difference.
                    Map<String, Integer> periodMeter = calculatePeriodMeter(conn, printerId, periodStart, periodEnd);
                    totalMono += (Integer) periodMeter.get("mono");
                    totalColor += (Integer) periodMeter.get("color");
                }
            }
            
            // The boundary statuses are returned alongside the totals. periodCount counts all
            // periods, including skipped ones, for example 3 in the example above.
            result.put("totalMono", totalMono);
            result.put("totalColor", totalColor);
            result.put("startOnlineStatus", startOnlineStatus);
            result.put("endOnlineStatus", endOnlineStatus);
            result.put("periodCount", timePeriods.size());
            
        } catch (Exception e) {
            // Any SQL failure from the helpers lands here, and the total keys are then not in the
            // map.
            logger.error("计算打印机印量失败: printerId=" + printerId + ", startTime=" + startTime + ", endTime=" + endTime, e);
            result.put("error", "计算印量失败: " + e.getMessage());
        }
        
        return result;
    }
    
    /**
     * 保存或更新印量统计数据
     * 如果存在对应printerId和statDate的记录，则更新；否则创建新记录
     */
    public void saveOrUpdateMeterStatistics(String printerId, String printerName, String statDate, int totalMono, int totalColor) {
        // Select, then update or insert, inside one transaction keyed by printer and statDate.
        // statDate must be yyyy-mm-dd, or Date.valueOf throws IllegalArgumentException, which
        // rolls back and is rethrown as RuntimeException.
        try (Connection conn = _connection()) {
            conn.setAutoCommit(false);
            
            try {
                // total_pages is stored as mono plus color, for example 120 mono and 30 color give
                // 150. getHotPrintersByMeter sorts on this column.
                int totalPages = totalMono + totalColor;
                Timestamp now = new Timestamp(System.currentTimeMillis());
                
                // 检查是否存在记录
                String checkSql = "SELECT statistics_id FROM t_opm_meter_statistics WHERE printer_id = ? AND stat_date = ?";
                String statisticsId = null;

                try (PreparedStatement checkStmt = conn.prepareStatement(checkSql)) {
                    checkStmt.setString(1, printerId);
                    // The same Date.valueOf conversion is used for the insert, so lookups and
                    // stored dates compare as the same calendar day.
                    checkStmt.setDate(2, Date.valueOf(statDate));

                    try (ResultSet rs = checkStmt.executeQuery()) {
                        if (rs.next()) {
                            statisticsId = rs.getString("statistics_id");
                        }
                    }
                }
                
                // An existing row keeps its id and created_time and only gets a new name, new
                // totals and a new updated_time. This is what lets today's row be overwritten on
                // every statistics run.
                if (statisticsId != null) {
                    // 更新现有记录
                    String updateSql = "UPDATE t_opm_meter_statistics SET printer_name = ?, total_mono = ?, total_color = ?, " +
                            "total_pages = ?, updated_time = ?  WHERE statistics_id = ?";
                    try (PreparedStatement updateStmt = conn.prepareStatement(updateSql)) {
                        updateStmt.setString(1, printerName);
                        updateStmt.setInt(2, totalMono);
                        updateStmt.setInt(3, totalColor);
                        updateStmt.setInt(4, totalPages);
                        updateStmt.setTimestamp(5, now);
                        updateStmt.setString(6, statisticsId);
                        updateStmt.executeUpdate();
                    }
                } else {
                    // 创建新记录
                    statisticsId = Long.toString(SnowflakeIdWorker.getInstance(0L, 0L).nextId(), 32);
                    String insertSql = "INSERT INTO t_opm_meter_statistics " +
                            "(statistics_id, printer_id, printer_name, stat_date, total_mono, total_color, " +
                            "total_pages, created_time, updated_time) " +
                            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement insertStmt = conn.prepareStatement(insertSql)) {
                        insertStmt.setString(1, statisticsId);
                        insertStmt.setString(2, printerId);
                        insertStmt.setString(3, printerName);
                        insertStmt.setDate(4, Date.valueOf(statDate));
                        insertStmt.setInt(5, totalMono);
                        insertStmt.setInt(6, totalColor);
                        insertStmt.setInt(7, totalPages);
                        insertStmt.setTimestamp(8, now);
                        insertStmt.setTimestamp(9, now);
                        insertStmt.executeUpdate();
                    }
                }
                
                conn.commit();
                logger.info("保存印量统计成功: printerId=" + printerId + ", statDate=" + statDate + 
                        ", totalMono=" + totalMono + ", totalColor=" + totalColor);
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            // Errors are logged and rethrown. calculateMeterStatistics catches them per printer,
            // so one failed save does not stop the other printers.
            logger.error("保存印量统计失败: printerId=" + printerId + ", statDate=" + statDate, e);
            throw new RuntimeException("保存印量统计失败", e);
        }
    }
    
    /**
     * 检查印量统计是否已存在
     */
    public boolean existsMeterStatistics(String printerId, String statDate) {
        // Any failure, including a malformed statDate, is logged and answered with false. The
        // statistics task then recomputes and upserts that day rather than skipping it.
        try (Connection conn = _connection()) {
            String sql = "SELECT COUNT(*) FROM t_opm_meter_statistics WHERE printer_id = ? AND stat_date = ?";

            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, printerId);
                ps.setDate(2, Date.valueOf(statDate));

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt(1) > 0;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("检查印量统计是否存在失败: printerId=" + printerId + ", statDate=" + statDate, e);
        }
        return false;
    }
    
    /**
     * 查询热点打印机（从统计表查询）
     * 支持按关键词过滤打印机
     */
    @Override
    public List<Map<String, Object>> getHotPrintersByMeter(String startDate, String endDate, int limit, String printerKeyword) {
        // Errors are logged and the method returns whatever rows were collected so far, usually an
        // empty list; it never throws.
        List<Map<String, Object>> result = new ArrayList<>();
        
        try (Connection conn = _connection()) {
            // 1. 如果包含关键词，先通过OpmService搜索打印机
            List<String> matchedPrinterIds = null;
            // A keyword is first resolved to printer ids. An empty match or a failed search
            // returns an empty list instead of falling back to all printers.
            if (StringUtils.isNotBlank(printerKeyword)) {
                try {
                    List<OpmPrinter> matchedPrinters = opmService.searchDevices(printerKeyword);
                    matchedPrinterIds = new ArrayList<>();
                    for (OpmPrinter printer : matchedPrinters) {
                        matchedPrinterIds.add(printer.getPrinterId());
                    }
                    // 如果关键词不为空但未找到匹配的打印机，直接返回空结果
                    if (matchedPrinterIds.isEmpty()) {
                        return result;
                    }
                } catch (Exception e) {
                    logger.error("根据关键词搜索打印机失败: printerKeyword=" + printerKeyword, e);
                    return result;
                }
            }

            // 2. 从统计表中查询日期范围内的数据汇总
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT printer_id, printer_name, ");
            sql.append("SUM(total_mono) as total_mono, SUM(total_color) as total_color, SUM(total_pages) as total_pages ");
            sql.append("FROM t_opm_meter_statistics ");
            // Both dates must be yyyy-mm-dd strings for Date.valueOf below. The range is inclusive
            // at both ends, so startDate equal to endDate sums a single day.
            sql.append("WHERE stat_date >= ? AND stat_date <= ? ");
            
            // 如果指定了打印机ID列表，通过IN子句过滤（由OpmService返回的打印机列表）
            if (matchedPrinterIds != null && !matchedPrinterIds.isEmpty()) {
                // One ? per matched id, for example three ids give IN (?,?,?). The binding loop
                // below must fill them in the same positions: after the two dates and before the
                // limit.
                sql.append("AND printer_id IN (");
                for (int i = 0; i < matchedPrinterIds.size(); i++) {
                    if (i > 0) {
                        sql.append(",");
                    }
                    sql.append("?");
                }
                sql.append(") ");
            }
            
            // Rows are grouped by id and stored name together. Days saved under different names
            // for one printer therefore come back as separate entries.
            sql.append("GROUP BY printer_id, printer_name ");
            sql.append("ORDER BY total_pages DESC ");
            // limit is bound last. The list is ordered by summed total_pages, highest first.
            sql.append("LIMIT ?");
            
            try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
                int paramIndex = 1;
                ps.setDate(paramIndex++, Date.valueOf(startDate));
                ps.setDate(paramIndex++, Date.valueOf(endDate));
                
                // 如果包含关键词，设置由OpmService返回的打印机ID参数
                if (matchedPrinterIds != null && !matchedPrinterIds.isEmpty()) {
                    for (String printerId : matchedPrinterIds) {
                        ps.setString(paramIndex++, printerId);
                    }
                }
                
                ps.setInt(paramIndex++, limit);
                
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("printerId", rs.getString("printer_id"));
                        item.put("printerName", rs.getString("printer_name"));
                        // getInt reads a NULL sum as 0.
                        item.put("totalMono", rs.getInt("total_mono"));
                        item.put("totalColor", rs.getInt("total_color"));
                        item.put("totalPages", rs.getInt("total_pages"));
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询热点打印机失败: startDate=" + startDate + ", endDate=" + endDate + ", printerKeyword=" + printerKeyword, e);
        }
        
        return result;
    }
    
    /**
     * 获取指定日期的印量统计汇总
     */
    public Map<String, Object> getTodayMeterStatistics(String statDate) {
        // Defaults of 0 are put in first, so the map holds both keys even when the query fails.
        Map<String, Object> result = new HashMap<>();
        result.put("totalMono", 0);
        result.put("totalColor", 0);
        
        try (Connection conn = _connection()) {
            // SUM over no matching rows yields one row with NULL values, which the null checks
            // below turn into 0.
            String sql = "SELECT " +
                    "SUM(total_mono) as total_mono, " +
                    "SUM(total_color) as total_color " +
                    "FROM t_opm_meter_statistics " +
                    "WHERE stat_date = ?";
            
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setDate(1, Date.valueOf(statDate));
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        result.put("totalMono", rs.getObject("total_mono") != null ? rs.getInt("total_mono") : 0);
                        result.put("totalColor", rs.getObject("total_color") != null ? rs.getInt("total_color") : 0);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询今日印量统计失败: statDate=" + statDate, e);
        }
        
        return result;
    }
    
    /**
     * 手动触发印量统计任务
     * 在调用线程中立即执行一次统计逻辑
     */
    public void triggerCalculateMeterStatistics() {
        // 直接调用统计方法，执行逻辑与定时任务完全一致
        calculateMeterStatistics();
    }
    
    /**
     * 定时计算印量统计任务逻辑（补漏机制）
     * 
     * 功能：
     * 1. 从今天向前回溯，补算今天及之前BACKFILL_DAYS天的数据
     * 2. 对"今天"的统计做覆盖更新（因为实时抄表数据是持续积累的）
     * 3. 对"昨天及以前"的统计只做补漏填充（跳过已存在的记录）
     * 
     * 定时器中断后重启时，会补回回溯范围内缺失的统计数据
     */
    private void calculateMeterStatistics() {
        // Each printer and day is handled in its own try, so a failure is logged and the loop
        // moves on. Only a failure in setup or in the printer search aborts the whole run.
        try {
            logger.info("开始执行印量统计任务（补漏机制）");
            
            // 1. 计算今天的日期
            Calendar cal = Calendar.getInstance();
            // todayCal is truncated to local midnight. cal is reset to that midnight at the top of
            // every loop pass, so one pass's day arithmetic does not carry into the next.
            Calendar todayCal = Calendar.getInstance();
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            java.util.Date todayMidnight = todayCal.getTime();
            
            // 2. 搜索所有打印机
            List<OpmPrinter> printers = opmService.searchDevices(null);
            logger.info("找到 " + printers.size() + " 台打印机，开始计算印量统计");
            
            // 3. 从今天开始向前补算到 BACKFILL_DAYS 天前的数据
            // dayOffset=0 表示今天，dayOffset=1 表示昨天，依次类推
            for (int dayOffset = 0; dayOffset <= BACKFILL_DAYS; dayOffset++) {
                cal.setTime(todayMidnight);
                // With BACKFILL_DAYS at 7, the offsets run 0 through 7: eight calendar days, today
                // first.
                cal.add(Calendar.DAY_OF_MONTH, -dayOffset);
                
                // 计算该日期的起始和结束时间
                String statDate;
                synchronized (DATE_ONLY_FORMAT) {
                    statDate = DATE_ONLY_FORMAT.format(cal.getTime());
                }
                // startTime is the day's midnight. Adding one day and subtracting one millisecond
                // gives 23:59:59.999 of the same day.
                Timestamp startTime = new Timestamp(cal.getTimeInMillis());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MILLISECOND, -1);
                Timestamp endTime = new Timestamp(cal.getTimeInMillis());
                
                // 转换为字符串格式供calculateMeterByPrinterId使用
                String startTimeStr;
                String endTimeStr;
                synchronized (DATE_FORMAT) {
                    // Formatting to whole seconds drops the milliseconds, so after parseDateTime
                    // the window ends at 23:59:59.000. Readings stamped within that final second
                    // are not included.
                    startTimeStr = DATE_FORMAT.format(startTime);
                    endTimeStr = DATE_FORMAT.format(endTime);
                }
                
                // 判断是否为今天（今天的数据需要覆盖更新，历史数据只补漏）
                boolean isToday = (dayOffset == 0);
                logger.info("计算日期: " + statDate + (isToday ? " (今天，覆盖更新)" : " (历史，补漏)") + 
                        ", 时间段: " + startTimeStr + " ~ " + endTimeStr);
                
                // 4. 为每台打印机计算该天的印量
                for (OpmPrinter printer : printers) {
                    try {
                        // 历史日期：如果已存在统计则跳过（补漏，不覆盖已有数据）
                        if (!isToday && existsMeterStatistics(printer.getPrinterId(), statDate)) {
                            logger.debug("打印机 " + printer.getPrinterId() + " 的 " + statDate + " 印量统计已存在，跳过");
                            continue;
                        }
                        
                        // 计算该打印机该天的印量
                        Map<String, Object> meterResult = calculateMeterByPrinterId(printer.getPrinterId(), 
                                startTimeStr, 
                                endTimeStr);
                        
                        // calculateMeterByPrinterId reports failures through the error key instead
                        // of throwing. This check keeps a failed calculation from being saved as
                        // zero totals.
                        if (meterResult.containsKey("error")) {
                            logger.warn("计算打印机 " + printer.getPrinterId() + " 的 " + statDate + " 印量失败: " + meterResult.get("error"));
                            continue;
                        }
                        
                        // 5. 保存统计数据到数据库
                        int totalMono = (Integer) meterResult.getOrDefault("totalMono", 0);
                        int totalColor = (Integer) meterResult.getOrDefault("totalColor", 0);
                        
                        // saveOrUpdateMeterStatistics内部有UPSERT逻辑：今天覆盖更新，历史补漏新增
                        saveOrUpdateMeterStatistics(printer.getPrinterId(), printer.getPrinterName(), statDate, totalMono, totalColor);
                        
                        logger.debug((isToday ? "覆盖更新" : "保存") + "打印机 " + printer.getPrinterId() + " 的 " + statDate + " 印量统计: " +
                                "黑白=" + totalMono + ", 彩色=" + totalColor);
                    } catch (Exception e) {
                        logger.error("处理打印机 " + printer.getPrinterId() + " 的 " + statDate + " 印量统计时出错", e);
                    }
                }
            }
            
            logger.info("印量统计任务执行完成");
        } catch (Exception e) {
            logger.error("执行印量统计任务时出错", e);
        }
    }
    
    /**
     * 获取指定时间点的在线状态
     */
    private int getOnlineStatusAtTime(Connection conn, String printerId, Timestamp time) throws SQLException {
        // Returns the latest recorded status at or before the given time. A row stamped exactly at
        // time is therefore counted here, not as a change inside the period.
        String sql = "SELECT online_status FROM t_opm_printer_status_history " +
                "WHERE printer_id = ? AND status_time <= ? " +
                "ORDER BY status_time DESC LIMIT 1";
        
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, printerId);
            ps.setTimestamp(2, time);
            
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("online_status");
                }
            }
        }
        
        // 如果没有找到历史记录，默认为离线
        return 0;
    }
    
    /**
     * 获取时间段内的所有在线状态变化点
     */
    private List<Map<String, Object>> getStatusChangesInPeriod(Connection conn, String printerId, Timestamp startTime, Timestamp endTime) throws SQLException {
        // Bounds are exclusive on both sides, complementing getOnlineStatusAtTime: rows exactly at
        // start or end are already reflected in the boundary statuses. Rows come back oldest
        // first, which splitTimePeriods relies on to build contiguous periods. Repeated rows with
        // the same status are not merged and simply add periods.
        String sql = "SELECT online_status, status_time FROM t_opm_printer_status_history " +
                "WHERE printer_id = ? AND status_time > ? AND status_time < ? " +
                "ORDER BY status_time ASC";
        
        List<Map<String, Object>> result = new ArrayList<>();
        
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, printerId);
            ps.setTimestamp(2, startTime);
            ps.setTimestamp(3, endTime);
            
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("onlineStatus", rs.getInt("online_status"));
                    item.put("statusTime", rs.getTimestamp("status_time"));
                    result.add(item);
                }
            }
        }
        
        return result;
    }
    
    /**
     * 根据状态变化点拆分时间段
     */
    private List<Map<String, Object>> splitTimePeriods(
            Timestamp startTime, Timestamp endTime, 
            int startStatus, int endStatus,
            List<Map<String, Object>> statusChanges) {
        
        // The periods are contiguous and cover start to end: n change points give n + 1 periods,
        // each sharing its boundary time with its neighbour.
        List<Map<String, Object>> periods = new ArrayList<>();
        
        if (statusChanges.isEmpty()) {
            // 没有状态变化，整个时间段就是一个周期
            Map<String, Object> period = new HashMap<>();
            period.put("startTime", startTime);
            period.put("endTime", endTime);
            period.put("startStatus", startStatus);
            period.put("endStatus", endStatus);
            periods.add(period);
            return periods;
        }
        
        // 第一个时间段：从startTime到第一个状态变化点
        Map<String, Object> firstPeriod = new HashMap<>();
        firstPeriod.put("startTime", startTime);
        // The first change's status becomes this period's end status, so each period's end status
        // is the status in force right after it.
        firstPeriod.put("endTime", statusChanges.get(0).get("statusTime"));
        firstPeriod.put("startStatus", startStatus);
        firstPeriod.put("endStatus", statusChanges.get(0).get("onlineStatus"));
        periods.add(firstPeriod);
        
        // 中间时间段：在状态变化点之间
        for (int i = 0; i < statusChanges.size() - 1; i++) {
            // For changes at t1 to tn, this adds the n − 1 periods t1–t2 through t(n−1)–tn. With a
            // single change the loop adds nothing.
            Map<String, Object> period = new HashMap<>();
            period.put("startTime", statusChanges.get(i).get("statusTime"));
            period.put("endTime", statusChanges.get(i + 1).get("statusTime"));
            period.put("startStatus", statusChanges.get(i).get("onlineStatus"));
            period.put("endStatus", statusChanges.get(i + 1).get("onlineStatus"));
            periods.add(period);
        }
        
        // 最后一个时间段：从最后一个状态变化点到endTime
        Map<String, Object> lastPeriod = new HashMap<>();
        // The last period starts at the last change and ends at endTime, with the status the
        // caller found at endTime.
        lastPeriod.put("startTime", statusChanges.get(statusChanges.size() - 1).get("statusTime"));
        lastPeriod.put("endTime", endTime);
        lastPeriod.put("startStatus", statusChanges.get(statusChanges.size() - 1).get("onlineStatus"));
        lastPeriod.put("endStatus", endStatus);
        periods.add(lastPeriod);
        
        return periods;
    }
    
    /**
     * 计算指定时间段的印量
     */
    private Map<String, Integer> calculatePeriodMeter(Connection conn, String printerId, Timestamp startTime, Timestamp endTime) throws SQLException {
        // 获取该时间段内的所有抄表记录，按时间排序
        // 使用 adjust_mono（数据库列名）作为印量
        String sql = "SELECT adjust_mono, adjust_color, meter_time FROM t_webprinter_opm_meter_history " +
                "WHERE printer_id = ? AND meter_time >= ? AND meter_time <= ? " +
                "ORDER BY meter_time ASC";
        
        // Readings are inclusive at both ends and ordered by time, because the differences below
        // assume consecutive readings in time order.
        List<Map<String, Object>> meterRecords = new ArrayList<>();
        
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, printerId);
            ps.setTimestamp(2, startTime);
            ps.setTimestamp(3, endTime);
            
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // NULL adjust values are read as 0.
                    Map<String, Object> record = new HashMap<>();
                    // 从 adjust_mono 列读取黑白印量
                    record.put("mono", rs.getObject("adjust_mono") != null ? rs.getInt("adjust_mono") : 0);
                    // 从 adjust_color 列读取彩印印量
                    record.put("color", rs.getObject("adjust_color") != null ? rs.getInt("adjust_color") : 0);
                    record.put("meterTime", rs.getTimestamp("meter_time"));
                    meterRecords.add(record);
                }
            }
        }
        
        int totalMono = 0;
        int totalColor = 0;
        
        // 计算相邻抄表记录之间的差值
        if (meterRecords.size() < 2) {
            // 数据不足，无法计算
            Map<String, Integer> result = new HashMap<>();
            // A single reading or none gives 0 for the period, since growth needs two readings.
            result.put("mono", 0);
            result.put("color", 0);
            return result;
        }
        
        // Example mono readings 100, 150, 20, 60 give differences +50, −130 and +40. The negative
        // one is dropped as a counter reset, giving 90. Mono and color are handled independently,
        // so a drop in one does not discard growth in the other.
        for (int i = 1; i < meterRecords.size(); i++) {
            int prevMono = (Integer) meterRecords.get(i - 1).get("mono");
            int currMono = (Integer) meterRecords.get(i).get("mono");
            int deltaMono = currMono - prevMono;
            
            int prevColor = (Integer) meterRecords.get(i - 1).get("color");
            int currColor = (Integer) meterRecords.get(i).get("color");
            int deltaColor = currColor - prevColor;
            
            // 只计算增量（去掉归零时的差值）
            if (deltaMono > 0) {
                totalMono += deltaMono;
            }
            if (deltaColor > 0) {
                totalColor += deltaColor;
            }
        }
        
        Map<String, Integer> result = new HashMap<>();
        result.put("mono", totalMono);
        result.put("color", totalColor);
        return result;
    }
    
    /**
     * 抄表数据调整
     * 仅支持COUNTER计数类型的抄表记录，调整值写入adjust字段用于后续计算
     * 同时更新实时表和历史表
     */
    public void adjustMeter(AdjustMeterRequest request) {
        // 参数验证
        if (StringUtils.isBlank(request.getMeterId())) {
            // Validation failures thrown here come before the try, so they reach the caller
            // unwrapped. Database errors below are rethrown with a prefixed message.
            throw new RuntimeException("抄表记录ID不能为空");
        }
        if (StringUtils.isBlank(request.getAdjustRemark())) {
            throw new RuntimeException("调整原因不能为空");
        }
        
        Timestamp now = new Timestamp(System.currentTimeMillis());
        
        try (Connection conn = _connection()) {
            conn.setAutoCommit(false);
            try {
                // 1. 查询原抄表记录（从历史表查询，用于验证计数类型和获取printer_id）
                String selectSql = "SELECT printer_id, meter_source FROM t_webprinter_opm_meter_history WHERE meter_id = ?";
                String printerId = null;
                String meterSource = null;
                
                try (PreparedStatement selectStmt = conn.prepareStatement(selectSql)) {
                    selectStmt.setString(1, request.getMeterId());
                    try (ResultSet rs = selectStmt.executeQuery()) {
                        // A meter id that exists only in the realtime table is rejected, because
                        // the lookup goes to the history table.
                        if (!rs.next()) {
                            throw new RuntimeException("抄表记录不存在");
                        }
                        printerId = rs.getString("printer_id");
                        meterSource = rs.getString("meter_source");
                    }
                }
                
                // 2. 验证计数类型：仅支持客户端计数（COUNTER）
                if (!"COUNTER".equals(meterSource)) {
                    // This runs inside the transaction, so the exception triggers the rollback
                    // even though nothing has been written yet.
                    throw new RuntimeException("只支持客户端计数（COUNTER）的抄表记录进行调整");
                }
                
                // 3. 先更新历史表
                String updateHistorySql = "UPDATE t_webprinter_opm_meter_history SET adjust_mono = ?, adjust_color = ?, " +
                        "adjust_time = ?, adjust_remark = ?, updated_time = ? " +
                        "WHERE meter_id = ?";
                try (PreparedStatement updateHistoryStmt = conn.prepareStatement(updateHistorySql)) {
                    // A null adjust value is written as 0, which the statistics then read as a
                    // counter of 0 for this reading.
                    updateHistoryStmt.setInt(1, request.getAdjustMono() != null ? request.getAdjustMono() : 0);
                    updateHistoryStmt.setInt(2, request.getAdjustColor() != null ? request.getAdjustColor() : 0);
                    updateHistoryStmt.setTimestamp(3, now);
                    updateHistoryStmt.setString(4, request.getAdjustRemark());
                    updateHistoryStmt.setTimestamp(5, now);
                    updateHistoryStmt.setString(6, request.getMeterId());
                    updateHistoryStmt.executeUpdate();
                }
                
                // 4. 再更新实时表（adjust_time有更新）
                String updateRealtimeSql = "UPDATE t_webprinter_opm_meter SET adjust_mono = ?, adjust_color = ?, " +
                        "adjust_time = ?, adjust_remark = ?, updated_time = ? " +
                        "WHERE meter_id = ?";
                try (PreparedStatement updateRealtimeStmt = conn.prepareStatement(updateRealtimeSql)) {
                    updateRealtimeStmt.setInt(1, request.getAdjustMono() != null ? request.getAdjustMono() : 0);
                    updateRealtimeStmt.setInt(2, request.getAdjustColor() != null ? request.getAdjustColor() : 0);
                    updateRealtimeStmt.setTimestamp(3, now);
                    updateRealtimeStmt.setString(4, request.getAdjustRemark());
                    updateRealtimeStmt.setTimestamp(5, now);
                    updateRealtimeStmt.setString(6, request.getMeterId());
                    // The row count is not checked. If the realtime table no longer holds this
                    // meter id, for example after a manual reading replaced the printer's row,
                    // this update changes nothing and the commit still succeeds.
                    updateRealtimeStmt.executeUpdate();
                }
                
                // Both updates commit together. Stored statistics for past days are not recomputed
                // by this, because the backfill skips existing past days and only today's row is
                // overwritten.
                conn.commit();
                logger.info("调整抄表数据成功: meterId=" + request.getMeterId() + 
                        ", adjustMono=" + request.getAdjustMono() + 
                        ", adjustColor=" + request.getAdjustColor());
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            logger.error("调整抄表数据失败: meterId=" + request.getMeterId(), e);
            throw new RuntimeException("调整抄表数据失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 按详情调整抄表数据
     * 用户可以查看和修改抄表详情JSON，按键名后缀求和后赋值给adjust_mono和adjust_color
     * 仅支持COUNTER的抄表记录调整
     * 同时更新实时表和历史表的 origin_json、adjust_mono、adjust_color
     */
    public void adjustMeterByDetail(AdjustMeterByDetailRequest request) {
        // 参数验证
        if (StringUtils.isBlank(request.getMeterId())) {
            throw new RuntimeException("抄表记录ID不能为空");
        }
        if (StringUtils.isBlank(request.getAdjustRemark())) {
            throw new RuntimeException("调整原因不能为空");
        }
        // All three checks run before any parsing or database access, and they are thrown
        // unwrapped.
        if (StringUtils.isBlank(request.getOriginJson())) {
            throw new RuntimeException("抄表详情JSON不能为空");
        }
        
        // 解析originJson，计算sum
        int adjustMono = 0;
        int adjustColor = 0;
        try {
            // The JSON must be a flat object of names to integers. Gson rejects values that are
            // not integers, for example 1.5 or text, and the catch turns that into a format error
            // message.
            Gson gson = new Gson();
            Type mapType = new TypeToken<Map<String, Integer>>(){}.getType();
            Map<String, Integer> detailMap = gson.fromJson(request.getOriginJson(), mapType);
            // Gson returns null for the literal JSON null, which is treated as an empty map and
            // yields 0 for both totals.
            if (detailMap == null) {
                detailMap = new HashMap<>();
            }
            // sum：把所有 key 后缀为"_黑白"的累加到mono，后缀为"_彩色"的累加到color
            for (Map.Entry<String, Integer> entry : detailMap.entrySet()) {
                String key = entry.getKey();
                // Example: {"A4_黑白": 10, "A3_黑白": 5, "A4_彩色": 3, "total": 18} gives mono 15 and
                // color 3. Keys with neither suffix add nothing, and null values count as 0.
                int val = entry.getValue() != null ? entry.getValue() : 0;
                if (key != null && key.endsWith("_黑白")) {
                    adjustMono += val;
                } else if (key != null && key.endsWith("_彩色")) {
                    adjustColor += val;
                }
            }
        } catch (Exception e) {
            logger.warn("解析抄表详情JSON失败: " + request.getOriginJson(), e);
            // The parse error is only logged. The thrown exception carries the fixed message and
            // no cause.
            throw new RuntimeException("抄表详情JSON格式错误，应为键值对且值为数字");
        }
        
        Timestamp now = new Timestamp(System.currentTimeMillis());
        
        try (Connection conn = _connection()) {
            conn.setAutoCommit(false);
            try {
                // 1. 查询原抄表记录（从历史表查询，用于验证计数类型）
                String selectSql = "SELECT printer_id, meter_source FROM t_webprinter_opm_meter_history WHERE meter_id = ?";
                String meterSource = null;
                
                try (PreparedStatement selectStmt = conn.prepareStatement(selectSql)) {
                    selectStmt.setString(1, request.getMeterId());
                    try (ResultSet rs = selectStmt.executeQuery()) {
                        if (!rs.next()) {
                            throw new RuntimeException("抄表记录不存在");
                        }
                        meterSource = rs.getString("meter_source");
                    }
                }
                
                // 2. 验证计数类型：支持客户端计数（COUNTER）的抄表记录进行详情调整
                if (!"COUNTER".equals(meterSource)) {
                    throw new RuntimeException("只支持客户端计数（COUNTER）的抄表记录进行详情调整");
                }
                
                // 3. 更新历史表：同时更新 origin_json、adjust_mono、adjust_color
                String updateHistorySql = "UPDATE t_webprinter_opm_meter_history SET " +
                        "origin_json = ?, adjust_mono = ?, adjust_color = ?, " +
                        "adjust_time = ?, adjust_remark = ?, updated_time = ? " +
                        "WHERE meter_id = ?";
                try (PreparedStatement updateHistoryStmt = conn.prepareStatement(updateHistorySql)) {
                    // The submitted JSON string is stored as given, not re-serialized from the
                    // parsed map, so it keeps the caller's key order and formatting.
                    updateHistoryStmt.setString(1, request.getOriginJson());
                    updateHistoryStmt.setInt(2, adjustMono);
                    updateHistoryStmt.setInt(3, adjustColor);
                    updateHistoryStmt.setTimestamp(4, now);
                    updateHistoryStmt.setString(5, request.getAdjustRemark());
                    updateHistoryStmt.setTimestamp(6, now);
                    updateHistoryStmt.setString(7, request.getMeterId());
                    updateHistoryStmt.executeUpdate();
                }
                
                // 4. 更新实时表：同时更新 origin_json、adjust_mono、adjust_color
                String updateRealtimeSql = "UPDATE t_webprinter_opm_meter SET " +
                        "origin_json = ?, adjust_mono = ?, adjust_color = ?, " +
                        "adjust_time = ?, adjust_remark = ?, updated_time = ? " +
                        "WHERE meter_id = ?";
                try (PreparedStatement updateRealtimeStmt = conn.prepareStatement(updateRealtimeSql)) {
                    updateRealtimeStmt.setString(1, request.getOriginJson());
                    updateRealtimeStmt.setInt(2, adjustMono);
                    updateRealtimeStmt.setInt(3, adjustColor);
                    updateRealtimeStmt.setTimestamp(4, now);
                    updateRealtimeStmt.setString(5, request.getAdjustRemark());
                    updateRealtimeStmt.setTimestamp(6, now);
                    updateRealtimeStmt.setString(7, request.getMeterId());
                    updateRealtimeStmt.executeUpdate();
                }
                
                // As in adjustMeter, the realtime update matches only the row sharing this meter
                // id, and the commit succeeds even if that row is gone.
                conn.commit();
                logger.info("按详情调整抄表数据成功: meterId=" + request.getMeterId() + 
                        ", adjustMono=" + adjustMono + 
                        ", adjustColor=" + adjustColor);
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            logger.error("按详情调整抄表数据失败: meterId=" + request.getMeterId(), e);
            throw new RuntimeException("按详情调整失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 获取数据库连接
     */
    private Connection _connection() throws SQLException {
        // A fresh connection is taken from the service's current DataSource on every call. Callers
        // own it and close it through try-with-resources.
        DataSource dataSource = dsService.getDataSource();
        Connection connection = dataSource.getConnection();
        // Forced to auto-commit so each caller starts from the same mode. The transactional
        // methods switch it off and restore it before closing.
        connection.setAutoCommit(true);

        return connection;
    }
    
}
