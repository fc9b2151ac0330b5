/*
 * Answers dashboard statistics about print tasks, client installs, printer alarms, supplies and
 * meter counts. Most methods build a SQL statement, open their own auto-commit connection through
 * _connection, bind time bounds parsed by parseDateTime, and copy each result row into a HashMap
 * keyed by camel-case names. Two methods delegate to the meter service instead, and
 * getHotDepartments calls the department service once per row to add names. Every public method
 * catches its own exceptions, logs them, and returns an empty list, zero, or zero totals. The only
 * state shared between calls is the injected services and the static date format, whose parsing is
 * serialized by a lock.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmStatisticsService;
import com.belnonex.webprinter.platform.api.v1_0_0.PlatformDepartment;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.uniman.api.v1_0_0.PlatformDepartmentAndUserService;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * The public methods are independent of each other: none caches results, and each either reads the
 * database or delegates, so they can be called in any order.
 */
@OsgiService
public class OpmStatisticsServiceImpl implements OpmStatisticsService {

    /**
     * Receives an entry for every failure; the public methods never rethrow, so these entries are
     * the only trace of a failed query.
     */
    @OsgiWired
    private Log logger;

    /**
     * Supplies the DataSource that _connection asks for on every query.
     */
    @OsgiWired
    private DataSourceService dsService;

    /**
     * Computes per-printer meter totals for getTotalMeterStatistics and the ranked list for
     * getHotPrintersByMeter.
     */
    @OsgiWired
    private OpmMeterService meterService;

    /**
     * Lists printers matching a keyword, which getTotalMeterStatistics then sums one by one.
     */
    @OsgiWired
    private OpmService opmService;

    /**
     * Shared by all threads, and SimpleDateFormat keeps mutable state while parsing, which is why
     * parseDateTime only parses while holding this object's lock. Input must have the
     * year-month-day hour:minute:second shape of the pattern.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Looks up departments by platform code and id so that getHotDepartments can attach a
     * department name.
     */
    @OsgiWired
    private PlatformDepartmentAndUserService pdauService;

    /**
     * 解析日期字符串为 Timestamp
     */
    private Timestamp parseDateTime(String dateTimeStr) {
        // Blank input and text the format cannot parse both give null. Callers bind that null as
        // SQL NULL, and a comparison such as created_time >= NULL matches no row, so a query with
        // a required bound then returns nothing.
        if (StringUtils.isBlank(dateTimeStr)) {
            return null;
        }
        try {
            Date date;
            // The lock keeps concurrent requests from corrupting the shared parser's internal
            // calendar.
            synchronized (DATE_FORMAT) {
                date = DATE_FORMAT.parse(dateTimeStr);
            }
            // The Timestamp keeps the same millisecond instant, which was parsed in the JVM
            // default time zone.
            return new Timestamp(date.getTime());
        } catch (ParseException e) {
            logger.error("\u89e3\u6790\u65e5\u671f\u65f6\u95f4\u5931\u8d25: " + dateTimeStr, e);
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> getTodayTaskStatistics(String startTime, String endTime) {
        // Both bounds are inclusive. There is one row per task status present in the window, and a
        // status with no tasks is absent rather than reported as zero.
        String sql = "SELECT task_status, COUNT(*) as count FROM t_webprinter_report_task "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "GROUP BY task_status";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("status", rs.getString("task_status"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // Returning a fresh list here discards rows already collected before the failure, so
            // callers see either the full grouping or nothing.
            logger.error("\u67e5\u8be2\u4eca\u65e5\u4efb\u52a1\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public Integer getClientInstallCount(String startTime, String endTime) {
        // Counts distinct client_sn values, so a client registered several times in the window
        // counts once; for example, rows for serials A, A and B give 2.
        String sql = "SELECT COUNT(DISTINCT client_sn) as count FROM t_opm_client_intf "
                + "WHERE created_time >= ? AND created_time <= ?";
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                // An aggregate without GROUP BY returns one row even when nothing matches, so this
                // branch reads 0 in that case. The fallback return below is reached only after a
                // failure.
                if (rs.next()) {
                    return rs.getInt("count");
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u5ba2\u6237\u7aef\u5b89\u88c5\u6570\u5931\u8d25", e);
        }
        return 0;
    }

    @Override
    public List<Map<String, Object>> getTodayClientInstallByOs(String startTime, String endTime) {
        // Each client is counted distinctly per OS group. A serial reported under two different
        // client_sys_os values therefore appears in both groups, and the per-OS counts can add up
        // to more than getClientInstallCount.
        String sql = "SELECT client_sys_os, COUNT(DISTINCT client_sn) as count FROM t_opm_client_intf "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "GROUP BY client_sys_os";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("os", rs.getString("client_sys_os"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u4eca\u65e5\u65b0\u88c5\u5ba2\u6237\u7aef\u6309OS\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getHotPrinters(String startTime, String endTime, String printerKeyword) {
        // The statement is built piece by piece because the keyword filter is optional. The
        // placeholders appended here must appear in the same order as the setters below.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT control_sn, device_name, COUNT(*) as count ");
        sql.append("FROM t_webprinter_report_task ");
        sql.append("WHERE created_time >= ? AND created_time <= ? ");
        if (StringUtils.isNotBlank(printerKeyword)) {
            // The keyword is also matched against device_alias, although results are grouped and
            // returned only by serial and name.
            sql.append("AND (device_name LIKE ? OR control_sn LIKE ? OR device_alias LIKE ?) ");
        }
        // Because grouping uses both control_sn and device_name, one serial reported under two
        // names forms two entries.
        sql.append("GROUP BY control_sn, device_name ");
        sql.append("ORDER BY count DESC ");
        // Only the ten busiest groups are returned, and ties at the cutoff fall in whatever order
        // the database picks.
        sql.append("LIMIT 10");

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            // paramIndex advances with each bound value, so the keyword parameters land at
            // positions 3 to 5, and only when the filter clause was appended.
            int paramIndex = 1;
            ps.setTimestamp(paramIndex++, parseDateTime(startTime));
            ps.setTimestamp(paramIndex++, parseDateTime(endTime));
            if (StringUtils.isNotBlank(printerKeyword)) {
                // The percent signs make this a substring match; for keyword ab, the pattern %ab%
                // matches xaby.
                String likePattern = "%" + printerKeyword + "%";
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("controlSn", rs.getString("control_sn"));
                    item.put("deviceName", rs.getString("device_name"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u70ed\u70b9\u6253\u5370\u673a\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getHotUsers(String startTime, String endTime) {
        // Rows without open_id are left out. Counts are grouped by platform, en_name and name, so
        // the same en_name under two platforms ranks as two users, and only the top ten are kept.
        String sql = "SELECT platform_code, en_name, name, COUNT(*) as count FROM t_webprinter_report_task "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "AND open_id IS NOT NULL "
                + "GROUP BY platform_code, en_name, name "
                + "ORDER BY count DESC "
                + "LIMIT 10";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("platformCode", rs.getString("platform_code"));
                    // userId carries en_name, not open_id, which serves only as the presence
                    // filter in the query.
                    item.put("userId", rs.getString("en_name"));
                    item.put("name", rs.getString("name"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u70ed\u70b9\u7528\u6237\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getHotDepartments(String startTime, String endTime) {
        // Only tasks with a department id count; they are grouped per platform and department and
        // ranked top ten by task count.
        String sql = "SELECT platform_code, dept_id, COUNT(*) as count FROM t_webprinter_report_task "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "AND dept_id IS NOT NULL "
                + "GROUP BY platform_code, dept_id "
                + "ORDER BY count DESC "
                + "LIMIT 10";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    String platformCode = rs.getString("platform_code");
                    String deptId = rs.getString("dept_id");
                    item.put("platformCode", platformCode);
                    item.put("deptId", deptId);

                    // 获取部门名称
                    if (StringUtils.isNotBlank(deptId)) {
                        List<PlatformDepartment> departments = pdauService.queryDepartments(platformCode, deptId);
                        // When the service finds several departments, the first one's name is
                        // used. When it finds none, the item simply has no deptName key.
                        if (departments != null && departments.size() > 0) {
                            item.put("deptName", departments.get(0).getName());
                        }
                    }
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // An exception from the department lookup also lands here and discards the whole
            // ranking, not just that row's name.
            logger.error("\u67e5\u8be2\u70ed\u70b9\u90e8\u95e8\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getRecentTasks(String startTime, String endTime, String printerKeyword, int limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT task_id, task_name, task_status, device_name, device_alias, ");
        sql.append("device_type, connect_os_name, task_from, created_time, control_sn, connect_sn ");
        sql.append("FROM t_webprinter_report_task ");
        // This condition gives a fixed WHERE clause, so every optional filter below can begin with
        // AND. It also drops tasks that have no creation time.
        sql.append("WHERE created_time IS NOT NULL ");

        // 时间范围过滤
        if (StringUtils.isNotBlank(startTime)) {
            // Unlike the other queries, each bound here is optional, so a blank startTime or
            // endTime widens the window instead of emptying the result. A non-blank value that
            // fails to parse still binds NULL and matches nothing.
            sql.append("AND created_time >= ? ");
        }
        if (StringUtils.isNotBlank(endTime)) {
            sql.append("AND created_time <= ? ");
        }

        // 打印机关键词过滤
        if (StringUtils.isNotBlank(printerKeyword)) {
            // Four columns are searched here, including orig_sys_ip, so four copies of the pattern
            // are bound below.
            sql.append("AND (device_name LIKE ? OR device_alias LIKE ? OR control_sn LIKE ? OR orig_sys_ip LIKE ?) ");
        }

        sql.append("ORDER BY created_time DESC ");
        // The row limit is a bound parameter and must stay the last placeholder, after every
        // optional filter.
        sql.append("LIMIT ?");

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            // Bound positions follow whichever clauses were appended. For example, with only
            // endTime and a keyword set, endTime takes position 1, the four patterns take 2 to 5,
            // and limit takes 6.
            int paramIndex = 1;
            if (StringUtils.isNotBlank(startTime)) {
                ps.setTimestamp(paramIndex++, parseDateTime(startTime));
            }
            if (StringUtils.isNotBlank(endTime)) {
                ps.setTimestamp(paramIndex++, parseDateTime(endTime));
            }
            if (StringUtils.isNotBlank(printerKeyword)) {
                String likePattern = "%" + printerKeyword + "%";
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
            }
            // limit is passed in unchanged, so a value of 0 yields LIMIT 0 and no rows.
            ps.setInt(paramIndex++, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("taskId", rs.getString("task_id"));
                    item.put("taskName", rs.getString("task_name"));
                    item.put("status", rs.getString("task_status"));
                    item.put("deviceName", rs.getString("device_name"));
                    item.put("deviceAlias", rs.getString("device_alias"));
                    item.put("deviceType", rs.getString("device_type"));
                    item.put("fromOsName", rs.getString("connect_os_name"));
                    Timestamp createTime = rs.getTimestamp("created_time");
                    // The creation time is exposed as epoch milliseconds, or null when the column
                    // is null.
                    item.put("createTime", createTime != null ? createTime.getTime() : null);
                    item.put("from", rs.getString("task_from"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u83b7\u53d6\u6700\u65b0\u4efb\u52a1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getFailedUsers(String startTime, String endTime) {
        // Only ERROR tasks count here. Unlike getHotUsers there is no LIMIT, so every failing user
        // in the window is returned, most failures first.
        String sql = "SELECT platform_code, en_name, name, COUNT(*) as count FROM t_webprinter_report_task "
                + "WHERE task_status = 'ERROR' AND created_time >= ? AND created_time <= ? "
                + "AND open_id IS NOT NULL "
                + "GROUP BY platform_code, en_name, name "
                + "ORDER BY count DESC";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("platformCode", rs.getString("platform_code"));
                    item.put("name", rs.getString("name"));
                    item.put("userId", rs.getString("en_name"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u5931\u8d25\u7528\u6237\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getFailedClients(String startTime, String endTime) {
        // Failed tasks are grouped by connect_sn, and tasks without a connect_sn are ignored. The
        // full list is returned with no cap, most failures first.
        String sql = "SELECT connect_sn, COUNT(*) as count FROM t_webprinter_report_task "
                + "WHERE task_status = 'ERROR' AND created_time >= ? AND created_time <= ? "
                + "AND connect_sn IS NOT NULL "
                + "GROUP BY connect_sn "
                + "ORDER BY count DESC";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("connectSn", rs.getString("connect_sn"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u5931\u8d25\u5ba2\u6237\u7aef\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getFailedPrinters(String startTime, String endTime, String printerKeyword) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT control_sn, device_name, COUNT(*) as count ");
        sql.append("FROM t_webprinter_report_task ");
        // This has the same shape as getHotPrinters but is restricted to ERROR tasks and has no
        // ten-row cap; the keyword again searches device_alias, which is not returned.
        sql.append("WHERE task_status = 'ERROR' ");
        sql.append("AND created_time >= ? AND created_time <= ? ");
        if (StringUtils.isNotBlank(printerKeyword)) {
            sql.append("AND (device_name LIKE ? OR control_sn LIKE ? OR device_alias LIKE ?) ");
        }
        sql.append("GROUP BY control_sn, device_name ");
        sql.append("ORDER BY count DESC");

        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            // The keyword parameters follow the two time bounds, so they occupy positions 3 to 5.
            int paramIndex = 1;
            ps.setTimestamp(paramIndex++, parseDateTime(startTime));
            ps.setTimestamp(paramIndex++, parseDateTime(endTime));
            if (StringUtils.isNotBlank(printerKeyword)) {
                String likePattern = "%" + printerKeyword + "%";
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("controlSn", rs.getString("control_sn"));
                    item.put("deviceName", rs.getString("device_name"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u5931\u8d25\u6253\u5370\u673a\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getDailyTaskStatistics(String startTime, String endTime) {
        // DATE_FORMAT, a MySQL function, turns each created_time into its calendar-day text, so
        // rows come out per day and status. SUBMITTED and CANCELED tasks are left out, and days
        // with no tasks produce no row. The percent signs are part of the SQL literal, not
        // placeholders, so only the two question marks are bound.
        String sql = "SELECT DATE_FORMAT(created_time, '%Y-%m-%d') as date, task_status, COUNT(*) as count "
                + "FROM t_webprinter_report_task "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "AND task_status NOT IN ('SUBMITTED', 'CANCELED') "
                + "GROUP BY DATE_FORMAT(created_time, '%Y-%m-%d'), task_status "
                + "ORDER BY date ASC";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("date", rs.getString("date"));
                    item.put("status", rs.getString("task_status"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u6309\u5929\u4efb\u52a1\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getDailyClientInstallStatistics(String startTime, String endTime) {
        // Client registrations use the same per-day bucketing, with distinct serials counted per
        // day, so a client seen on two days counts on both. This list is sorted newest day first,
        // while getDailyTaskStatistics sorts oldest first.
        String sql = "SELECT DATE_FORMAT(created_time, '%Y-%m-%d') as date, COUNT(DISTINCT client_sn) as count "
                + "FROM t_opm_client_intf "
                + "WHERE created_time >= ? AND created_time <= ? "
                + "GROUP BY DATE_FORMAT(created_time, '%Y-%m-%d') "
                + "ORDER BY date DESC";
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setTimestamp(1, parseDateTime(startTime));
            ps.setTimestamp(2, parseDateTime(endTime));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("date", rs.getString("date"));
                    item.put("count", rs.getInt("count"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u6309\u5929\u5ba2\u6237\u7aef\u5b89\u88c5\u7edf\u8ba1\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getAlarmMonitor(String printerKeyword) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT p.printer_id, p.printer_name, p.place_location, p.intf_serial, ");
        sql.append("a.level_code as highest_level, a.alarm_desc ");
        sql.append("FROM t_opm_printer p ");
        sql.append("INNER JOIN t_opm_printer_alarm_item a ON p.printer_id = a.printer_id ");
        // 子查询取每台打印机未处理告警的最高级别（同级别取最小告警键，见下方关联条件）
        sql.append("INNER JOIN ( ");
        sql.append("    SELECT printer_id, MAX(level_code) as max_level ");
        sql.append("    FROM t_opm_printer_alarm_item ");
        sql.append("    WHERE solve_status = 0 ");
        sql.append("    GROUP BY printer_id ");
        // The inner joins drop any printer without an unresolved alarm, so such printers never
        // appear.
        sql.append(") a_max ON a.printer_id = a_max.printer_id ");
        sql.append("    AND a.level_code = a_max.max_level ");
        // Example: for a printer with unresolved alarms keyed 5 and 7 at level 3 and 9 at level 1,
        // the subquery gives max_level 3. Both 5 and 7 pass the level join, and this correlated
        // MIN keeps only 5, so each printer yields one row.
        sql.append("    AND a.alarm_item_key = (SELECT MIN(b.alarm_item_key) FROM t_opm_printer_alarm_item b ");
        sql.append("        WHERE b.printer_id = a.printer_id AND b.solve_status = 0 AND b.level_code = a_max.max_level) ");
        sql.append("WHERE a.solve_status = 0 ");
        if (StringUtils.isNotBlank(printerKeyword)) {
            // ip_address is searched but not selected, so a printer can match on an address the
            // caller never sees.
            sql.append("AND (p.printer_name LIKE ? OR p.place_location LIKE ? OR p.intf_serial LIKE ? OR p.ip_address LIKE ?) ");
        }
        // Ordering by level puts the most severe printers first, and LIMIT keeps ten. When the
        // keyword is blank, the statement has no placeholders and nothing is bound.
        sql.append("ORDER BY a.level_code DESC ");
        sql.append("LIMIT 10");
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            int paramIndex = 1;
            if (StringUtils.isNotBlank(printerKeyword)) {
                String likePattern = "%" + printerKeyword + "%";
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
                ps.setString(paramIndex++, likePattern);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("printerId", rs.getString("printer_id"));
                    item.put("printerName", rs.getString("printer_name"));
                    item.put("placeLocation", rs.getString("place_location"));
                    item.put("intfSerial", rs.getString("intf_serial"));
                    item.put("highestLevel", rs.getString("highest_level"));
                    // 获取告警描述
                    String alarmDesc = rs.getString("alarm_desc");
                    item.put("alarmDesc", alarmDesc);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u544a\u8b66\u76d1\u63a7\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getSupplyMonitor() {
        StringBuilder sql = new StringBuilder();
        // Printers come back in ascending lowest_value order, ten at most, and monitor rows
        // without a lowest_value are excluded. monitor_json is passed through as raw text for the
        // caller to interpret.
        sql.append("SELECT p.printer_id, p.printer_name, m.monitor_json ");
        sql.append("FROM t_opm_printer p ");
        sql.append("INNER JOIN t_opm_printer_monitor m ON p.printer_id = m.printer_id ");
        sql.append("WHERE m.lowest_value IS NOT NULL ");
        sql.append("ORDER BY m.lowest_value ASC ");
        sql.append("LIMIT 10");
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection conn = _connection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("printerId", rs.getString("printer_id"));
                    item.put("printerName", rs.getString("printer_name"));
                    item.put("monitorJson", rs.getString("monitor_json"));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("\u67e5\u8be2\u8017\u6750\u76d1\u63a7\u5931\u8d25", e);
            return new ArrayList<>();
        }
        return result;
    }

    @Override
    public Map<String, Object> getTotalMeterStatistics(String startTime, String endTime, String printerKeyword) {
        // Zeros are stored first, so a failure anywhere still returns a map with both keys set to
        // 0.
        Map<String, Object> result = new HashMap<>();
        result.put("totalMono", 0);
        result.put("totalColor", 0);

        try {
            // 获取打印机列表
            String keyword = StringUtils.isNotBlank(printerKeyword) ? printerKeyword : null;
            List<OpmPrinter> printers = opmService.searchDevices(keyword);

            int totalMono = 0;
            int totalColor = 0;

            // 遍历每台打印机，累加总印量
            for (OpmPrinter printer : printers) {
                // Each printer has its own try block, so one failing calculation only leaves that
                // printer out of the sums.
                try {
                    Map<String, Object> meterResult = meterService.calculateMeterByPrinterId(
                            printer.getPrinterId(), startTime, endTime);

                    // The meter service reports some failures through an error key rather than an
                    // exception, and such printers are skipped in the same way.
                    if (meterResult.containsKey("error")) {
                        // 如果计算失败，跳过这台打印机
                        logger.warn("\u8ba1\u7b97\u6253\u5370\u673a " + printer.getPrinterId()
                                + " \u7684\u5370\u91cf\u5931\u8d25: " + meterResult.get("error"));
                        continue;
                    }

                    // 分别累加单色和彩色印量
                    int mono = (int) meterResult.getOrDefault("totalMono", 0);
                    int color = (int) meterResult.getOrDefault("totalColor", 0);
                    totalMono += mono;
                    totalColor += color;
                } catch (Exception e) {
                    logger.error("\u8ba1\u7b97\u6253\u5370\u673a " + printer.getPrinterId()
                            + " \u7684\u5370\u91cf\u65f6\u51fa\u9519", e);
                }
            }

            // Totals are written only after the loop. If searchDevices throws, the outer catch
            // leaves the zeros in place.
            result.put("totalMono", totalMono);
            result.put("totalColor", totalColor);

        } catch (Exception e) {
            logger.error("\u83b7\u53d6\u603b\u5370\u91cf\u7edf\u8ba1\u5931\u8d25: startTime=" + startTime + ", endTime=" + endTime
                    + ", printerKeyword=" + printerKeyword, e);
        }

        return result;
    }

    @Override
    public List<Map<String, Object>> getHotPrintersByMeter(String startDate, String endDate, int limit, String printerKeyword) {
        try {
            // 确保limit有效
            if (limit <= 0) {
                // Non-positive limits become 10 before delegating, so a caller passing 0 still
                // requests a ten-entry ranking.
                limit = 10; // 默认值
            }

            // 使用 OpmMeterService 的方法获取热点打印机统计
            return meterService.getHotPrintersByMeter(startDate, endDate, limit, printerKeyword);
        } catch (Exception e) {
            logger.error("\u83b7\u53d6\u70ed\u70b9\u6253\u5370\u673a\u5931\u8d25: startDate=" + startDate + ", endDate=" + endDate
                    + ", printerKeyword=" + printerKeyword, e);
            return new ArrayList<>();
        }
    }

    /**
     * Each public query opens a connection here and closes it through its own try-with-resources
     * block; this class keeps no connection between calls.
     */
    private Connection _connection() throws SQLException {
        DataSource dataSource = dsService.getDataSource();
        Connection connection = dataSource.getConnection();
        // Auto-commit is set explicitly, so every query runs in its own implicit transaction
        // whatever mode the data source hands out.
        connection.setAutoCommit(true);

        return connection;
    }
}
