package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.webprinter.framework.json.exec.JSONUtils;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray;
import com.belnonex.webprinter.device.monitor.model.v1_0_0.enums.IndicationLevelEnum;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmMeterService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.opm.api.v1_0_0.event.ClientIntfAlarmEvent;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ClientIntfSearchCondition;
import com.belnonex.webprinter.opm.api.v1_0_0.model.ManualMeterRequest;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.utils.GlobalEventContainer;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmPrinter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * OPM服务实现类
 */
@OsgiService
public class OpmServiceImpl implements OpmService {

    @OsgiWired
    private Log logger;
    
    /**
     * Source of the DataSource. _connection asks it again on every call, so each public method
     * works on its own connection and no connection is held between calls.
     */
    @OsgiWired
    private DataSourceService dsService;
    /**
     * Supplies the numeric sequence that insertIntfMonitor turns into a hexadecimal monitor_id.
     * Printer, interface and history ids come from the Snowflake worker instead.
     */
    @OsgiWired
    private IdService idService;
    /**
     * Used by changeOnlineStatus to trigger a meter reading before a status change, and by the USB
     * batch import to save initial mono and colour counts as a manual reading.
     */
    @OsgiWired
    private OpmMeterService opmMeterService;
    /**
     * Queried by IP for SNMP network printer info (MAC address, product, manufacturer) during
     * client interface upserts and in createIntfFromSnmp; the MAC address is what gets stored as
     * the interface serial.
     */
    @OsgiWired
    private OpmCommonService opmCommonService;
    /**
     * Shows a tray message when insertClientIntf stores a new interface whose model name is known.
     */
    @OsgiWired
    private DesktopTray desktopTray;

    /**
     * Fixed pool of five threads shared by every batchImportDevices call, so at most five import
     * rows run at once even when several imports overlap.
     */
    private ExecutorService executor =  Executors.newFixedThreadPool(5);

    /**
     * Stores a batch of client-reported interfaces one at a time through createClientIntf. The
     * connection stays in auto-commit, so each item's writes commit on their own, and a failing
     * item does not undo the items before it.
     */
    @Override
    public void batchCreateClientIntf(List<OpmClientIntf> list) {
        try (Connection conn = _connection()) {
            for (OpmClientIntf intf : list) {
                try {
                    createClientIntf(intf, conn);
                } catch (Exception e) {
                    // The failure is per item: it is logged with the client IP and printer name,
                    // and the loop moves on to the next interface.
                    logger.error(String.format("Client Interface [%s , %s ] add failed ", intf.getClientIp(), intf.getPrinterName()), e);
                }
            }
        } catch (SQLException e) {
            // Only a failure to open or close the connection reaches this catch. It is printed,
            // not rethrown, so the caller gets no signal that the batch did not run.
            e.printStackTrace();
        }
    }

    /**
     * Pages client-reported interfaces that are not yet registered. A row is hidden once
     * t_opm_intf holds one with the same intf_serial and intf_type, and rows with a null serial
     * are never listed. Page numbers start at 1.
     */
    public PageRespVo<OpmClientIntf> pageClientIntf(ClientIntfSearchCondition condition, int page, int size) {
        try (Connection conn = _connection()) {
            // 构建查询SQL - 只查询注册表中不存在的设备（client_intf中有但t_opm_intf中没有）
            StringBuilder countSql = new StringBuilder(
                "SELECT COUNT(*) FROM t_opm_client_intf ci " +
                "WHERE NOT EXISTS (" +
                "SELECT 1 FROM t_opm_intf oi " +
                "WHERE oi.intf_serial = ci.intf_serial " +
                "AND oi.intf_type = ci.intf_type" +
				") and ci.intf_serial is not null"
            );
            // countSql and querySql must carry the same WHERE clause so that totalRow matches the
            // set the pages are cut from; every filter below is appended to both.
            StringBuilder querySql = new StringBuilder(
                "SELECT * FROM t_opm_client_intf ci " +
                "WHERE NOT EXISTS (" +
                "SELECT 1 FROM t_opm_intf oi " +
                "WHERE oi.intf_serial = ci.intf_serial " +
                "AND oi.intf_type = ci.intf_type" +
                ") and ci.intf_serial is not null"
            );
            
            // 处理 is_ignored 过滤条件
            if (!condition.isIncludeIgnored()) {
                // A NULL is_ignored counts as not ignored. This matches
                // mapResultSetToOpmClientIntf, where getInt reads NULL as 0.
                countSql.append(" AND (ci.is_ignored = 0 OR ci.is_ignored IS NULL)");
                querySql.append(" AND (ci.is_ignored = 0 OR ci.is_ignored IS NULL)");
            }
            
            // Only non-blank filters become placeholders. The two binding blocks below test the
            // same four fields in the same order (model, port type, IP, serial), so adding or
            // moving a filter means changing this list and both binding blocks together.
            List<String> conditions = new ArrayList<>();
            if (StringUtils.isNotBlank(condition.getModelName())) {
                conditions.add("ci.model_name LIKE ?");
            }
            if (StringUtils.isNotBlank(condition.getPortType())) {
                conditions.add("ci.port_type = ?");
            }
            if (StringUtils.isNotBlank(condition.getIpAddress())) {
                conditions.add("ci.ip_address LIKE ?");
            }
            if (StringUtils.isNotBlank(condition.getIntfSerial())) {
                conditions.add("ci.intf_serial LIKE ?");
            }
            
            for (String cond : conditions) {
                countSql.append(" AND ").append(cond);
                querySql.append(" AND ").append(cond);
            }
            
            // Newest first. LIMIT and OFFSET are appended last, so their placeholders are bound
            // after every filter value.
            querySql.append(" ORDER BY ci.created_time DESC LIMIT ? OFFSET ?");
            
            // 查询总记录数
            int totalCount = 0;
            try (PreparedStatement countPs = conn.prepareStatement(countSql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(condition.getModelName())) {
                    // LIKE filters are bound as %value%, so they match anywhere in the column: a
                    // model filter of 420 matches any model name containing 420. Port type is the
                    // one filter that must match exactly.
                    countPs.setString(paramIndex++, "%" + condition.getModelName() + "%");
                }
                if (StringUtils.isNotBlank(condition.getPortType())) {
                    countPs.setString(paramIndex++, condition.getPortType());
                }
                if (StringUtils.isNotBlank(condition.getIpAddress())) {
                    countPs.setString(paramIndex++, "%" + condition.getIpAddress() + "%");
                }
                if (StringUtils.isNotBlank(condition.getIntfSerial())) {
                    countPs.setString(paramIndex++, "%" + condition.getIntfSerial() + "%");
                }
                
                // COUNT(*) always returns one row, so totalCount stays 0 only when nothing
                // matches.
                ResultSet rs = countPs.executeQuery();
                if (rs.next()) {
                    totalCount = rs.getInt(1);
                }
            }
            
            // 查询分页数据
            List<OpmClientIntf> list = new ArrayList<>();
            try (PreparedStatement queryPs = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(condition.getModelName())) {
                    queryPs.setString(paramIndex++, "%" + condition.getModelName() + "%");
                }
                if (StringUtils.isNotBlank(condition.getPortType())) {
                    queryPs.setString(paramIndex++, condition.getPortType());
                }
                if (StringUtils.isNotBlank(condition.getIpAddress())) {
                    queryPs.setString(paramIndex++, "%" + condition.getIpAddress() + "%");
                }
                if (StringUtils.isNotBlank(condition.getIntfSerial())) {
                    queryPs.setString(paramIndex++, "%" + condition.getIntfSerial() + "%");
                }
                queryPs.setInt(paramIndex++, size);
                // Offset for 1-based pages: page 3 with size 10 skips (3 - 1) * 10 = 20 rows and
                // returns rows 21 to 30. The page argument must therefore be at least 1.
                queryPs.setInt(paramIndex++, (page - 1) * size);
                
                ResultSet rs = queryPs.executeQuery();
                while (rs.next()) {
                    OpmClientIntf intf = mapResultSetToOpmClientIntf(rs);
                    list.add(intf);
                }
            }
            
            PageRespVo<OpmClientIntf> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            result.setCurPageNo(page);
            result.setPageSize(size);
            // Ceiling division gives the page count: 21 rows at size 10 gives (21 + 9) / 10 = 3
            // pages, and 20 rows gives exactly 2. A size of 0 throws ArithmeticException here, and
            // the catch below wraps it.
            result.setTotalPage((totalCount + size - 1) / size);
            return result;
        } catch (Exception e) {
            // Every failure, whether SQL or any other exception, reaches the caller as an
            // unchecked exception with the cause attached.
            throw new RuntimeException("查询设备接口失败", e);
        }
    }

    /**
     * Registers a printer from a discovered client interface. It reads the client row, then
     * inserts one t_opm_printer row and one t_opm_intf row in a single transaction. Both rows
     * share one timestamp, and the interface row points back to the client interface through
     * client_intf_id.
     */
    public void createDeviceFromIntf(String clientIntfId, String printerName, String location,
                                    String serialNumber, String modelName) {
        try (Connection conn = _connection()) {
            // 1. 查询接口信息
            OpmClientIntf clientIntf = null;
            try (PreparedStatement ps = conn.prepareStatement(
                "SELECT * FROM t_opm_client_intf WHERE client_intf_id = ?")) {
                ps.setString(1, clientIntfId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    clientIntf = mapResultSetToOpmClientIntf(rs);
                }
            }
            
            // An unknown id stops the method before the transaction starts, so nothing is written.
            if (clientIntf == null) {
                throw new RuntimeException("未找到指定的接口信息");
            }

            // 2. 开始事务
            conn.setAutoCommit(false);

            try {
                Timestamp now = new Timestamp(new Date().getTime());
				// USB interfaces default to COUNTER metering and every other type to SNMP. The
				// value ends up as meterMethod inside printer_json, next to the boolean flags that
				// isEnabled and getValue later read.
				String defaultMeterMethod = "SNMP";
                // 根据client_intf中的intf_type字段增加默认json
                if(StringUtils.equals("USB",clientIntf.getIntfType())){
                	defaultMeterMethod = "COUNTER";
				}
                String defaultJson = "{" +
                        "\"isMonitor\":true," +
                        "\"isMeter\":true," +
                        "\"snmpV1\":true," +
                        "\"snmpV2\":true," +
                        "\"ipp\":true," +
                        "\"meterMethod\":\"" + defaultMeterMethod + "\"" +
                        "}";
                // 3. 插入打印机数据
                String insertPrinterSql = "INSERT INTO t_opm_printer " +
                    "(printer_id, printer_description, printer_type, printer_name, place_location, " +
                    "ip_address, intf_serial, model_name, make_name, printer_json, " +
                    "created_time, updated_time, created_by, updated_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                // Snowflake id written in base 32 as a compact string key. The same worker (0, 0)
                // produces the printer, interface and status history ids throughout this class.
                String printerId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                
                try (PreparedStatement ps = conn.prepareStatement(insertPrinterSql)) {
					ps.setString(1, printerId);
					// printer_description takes the name the client reported, while printer_name
					// takes the name the caller chose.
					ps.setString(2, clientIntf.getPrinterName());
					ps.setString(3, clientIntf.getIntfType());
					ps.setString(4, printerName);
					ps.setString(5, location);
					ps.setString(6, clientIntf.getIpAddress());
					// A non-blank serialNumber overrides the reported serial. The same choice is
					// repeated for the t_opm_intf row so that both rows agree. pageClientIntf
					// hides the client row only when the interface serial equals its own, so with
					// an override the client row stays listed.
					ps.setString(7, StringUtils.isNotBlank(serialNumber) ? serialNumber : clientIntf.getIntfSerial());
					ps.setString(8, modelName);
					ps.setString(9, clientIntf.getMakeName());
					ps.setString(10, defaultJson);
					ps.setTimestamp(11, now);
					ps.setTimestamp(12, now);
					ps.setString(13, "system");
					ps.setString(14, "system");
					ps.executeUpdate();
                }
                
                // 4. 插入打印机接口数据
                String insertIntfSql = "INSERT INTO t_opm_intf " +
                    "(intf_id, printer_id, intf_serial, intf_type, model_name, make_name, " +
                    "client_intf_id, client_sn, ip_address,port_type, port_name, " +
                    "created_time, created_by, updated_time, updated_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                String intfId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                
                try (PreparedStatement ps = conn.prepareStatement(insertIntfSql)) {
                    ps.setString(1, intfId);
                    ps.setString(2, printerId);
                    ps.setString(3, StringUtils.isNotBlank(serialNumber) ? serialNumber : clientIntf.getIntfSerial());
                    ps.setString(4, clientIntf.getIntfType());
                    ps.setString(5, modelName);
                    ps.setString(6, clientIntf.getMakeName());
                    ps.setString(7, clientIntfId);
                    ps.setString(8, clientIntf.getClientSn());
                    ps.setString(9, clientIntf.getIpAddress());
					ps.setString(10, clientIntf.getPortType());
                    ps.setString(11, clientIntf.getPortName());
                    ps.setTimestamp(12, now);
                    ps.setString(13, "system");
                    ps.setTimestamp(14, now);
                    ps.setString(15, "system");
                    ps.executeUpdate();
                }
                
                // 提交事务
                conn.commit();
            } catch (Exception e) {
                // Rollback undoes whichever insert already ran, so a failure never leaves a
                // printer without its interface. The exception is then rethrown to the outer
                // catch.
                conn.rollback();
                throw e;
            } finally {
                // Auto-commit is restored before try-with-resources closes the connection, so the
                // connection is released in the mode _connection sets.
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("创建设备失败", e);
        }
    }

    /**
     * Upserts one client-reported interface, matching on client_sn plus printer_name, and then,
     * for USB and SDK ports, records its printer status in the monitor table. The caller's
     * connection is in auto-commit, so the upsert and the monitor write commit separately.
     */
    private void createClientIntf(OpmClientIntf intf, Connection conn) throws SQLException {
        // 检查是否已存在（根据 client_sn 和 printer_name 匹配）
        String checkSql = "SELECT client_intf_id FROM t_opm_client_intf WHERE client_sn = ? AND printer_name = ?";
        String existingClientIntfId = null;
        try (PreparedStatement checkPs = conn.prepareStatement(checkSql)) {
            checkPs.setString(1, intf.getClientSn());
            checkPs.setString(2, intf.getPrinterName());
            ResultSet rs = checkPs.executeQuery();
            // If several rows share client_sn and printer_name, only the first row returned is
            // updated.
            if (rs.next()) {
                existingClientIntfId = rs.getString(1);
            }
        }
        
        if (existingClientIntfId != null) {
            // 更新已存在的记录
            updateClientIntf(intf, existingClientIntfId, conn);
        } else {
            // 插入新记录
            insertClientIntf(intf, conn);
        }


		// The monitor check runs after both the update path and the insert path. Port types other
		// than USB and SDK skip it, so network interfaces never get monitor rows here.
		String portType = intf.getPortType();
        //for USB or SDK ports, check and record the monitor status
        if(StringUtils.equals(portType,"USB") || StringUtils.equals(portType,"SDK")){
            _checkAndInsertIntfMonitor(intf, conn);
        }

    }
    
    /**
     * 更新客户端接口信息
     */
    private void updateClientIntf(OpmClientIntf intf, String existingClientIntfId, Connection conn) throws SQLException {
        // 如果序列号为空，尝试从IP地址获取更多信息
        try {
            // The SNMP lookup runs only when the client sent no serial and gave a non-loopback IP.
            // The printer's MAC address then stands in for the serial, and product and
            // manufacturer replace model and make only when they are non-empty.
            if (StringUtils.isBlank(intf.getIntfSerial()) && StringUtils.isNotBlank(intf.getIpAddress()) 
                    && !StringUtils.equals(intf.getIpAddress(), "127.0.0.1")) {
                SnmpUdpServer.NetPrinterInfo info = opmCommonService.getNetPrinterInfo(intf.getIpAddress());
                if (info != null) {
                    String serial = info.getMacAddress();
                    if (!StringUtils.isEmpty(serial)) {
                        intf.setIntfSerial(serial);
                    }
                    // 更新型号信息（如果获取到了更准确的信息）
                    if (!StringUtils.isEmpty(info.getProduct())) {
                        intf.setModelName(info.getProduct());
                    }
                    // 更新制造商信息
                    if (!StringUtils.isEmpty(info.getManufacturer())) {
                        intf.setMakeName(info.getManufacturer());
                    }
                }
            }
        } catch (Exception e) {
            // A lookup failure is logged, and the update still runs with the values the client
            // sent.
            logger.error("更新客户端接口时获取网络打印机信息失败", e);
        }
        
        // client_sn and printer_name are not rewritten because they are the match key.
        // created_time and is_ignored are also left alone, so an ignored interface stays ignored
        // when it is reported again.
        String updateSql = "UPDATE t_opm_client_intf SET " +
            "driver_name = ?, port_type = ?, port_name = ?, " +
            "ip_address = ?, intf_serial = ?, model_name = ?, " +
            "make_name = ?, client_ip = ?, " +
            "client_sys_os = ?, client_sys_name = ?, client_os_user = ?, " +
            "intf_type = ?, updated_time = ? " +
            "WHERE client_intf_id = ?";
        
        try (PreparedStatement ps = conn.prepareStatement(updateSql)) {
            ps.setString(1, intf.getDriverName());
            ps.setString(2, intf.getPortType());
            ps.setString(3, intf.getPortName());
            ps.setString(4, intf.getIpAddress());
            ps.setString(5, intf.getIntfSerial());
            ps.setString(6, intf.getModelName());
            ps.setString(7, intf.getMakeName());
            ps.setString(8, intf.getClientIp());
            ps.setString(9, intf.getClientSysOs());
            ps.setString(10, intf.getClientSysName());
            ps.setString(11, intf.getClientOsUser());
            ps.setString(12, intf.getIntfType());
            // updated_time comes from the server clock here, whereas the insert path takes both
            // timestamps from the reported object.
            ps.setTimestamp(13, new Timestamp(System.currentTimeMillis())); // 更新时间设为当前时间
            ps.setString(14, existingClientIntfId);
            ps.executeUpdate();
        }
    }
    
    /**
     * 插入客户端接口信息
     */
    private void insertClientIntf(OpmClientIntf intf, Connection conn) throws SQLException {
        // 如果序列号为空，尝试从IP地址获取更多信息
        try {
            // Same SNMP enrichment as in updateClientIntf. Here a failure is logged with an empty
            // message, and the insert goes ahead with whatever fields were already set.
            if (StringUtils.isBlank(intf.getIntfSerial()) && StringUtils.isNotBlank(intf.getIpAddress()) 
                    && !StringUtils.equals(intf.getIpAddress(), "127.0.0.1")) {
                SnmpUdpServer.NetPrinterInfo info = opmCommonService.getNetPrinterInfo(intf.getIpAddress());
                if (info != null) {
                    String serial = info.getMacAddress();
                    if (!StringUtils.isEmpty(serial)) {
                        intf.setIntfSerial(serial);
                    }
                    // 更新型号信息（如果获取到了更准确的信息）
                    if (!StringUtils.isEmpty(info.getProduct())) {
                        intf.setModelName(info.getProduct());
                    }
                    // 更新制造商信息
                    if (!StringUtils.isEmpty(info.getManufacturer())) {
                        intf.setMakeName(info.getManufacturer());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("",e);
        }
        
        String insertSql = "INSERT INTO t_opm_client_intf " +
            "(client_intf_id, client_sn, printer_name, driver_name, port_type, port_name, " +
            "ip_address, intf_serial, model_name, make_name, " +
            "client_ip, client_sys_os, client_sys_name, client_os_user, intf_type, " +
            "created_time, updated_time) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
            // The primary key comes from the reported object and is not generated here, so the
            // caller has to supply a unique client_intf_id.
            ps.setString(1, intf.getClientIntfId());
            ps.setString(2, intf.getClientSn());
            ps.setString(3, intf.getPrinterName());
            ps.setString(4, intf.getDriverName());
            ps.setString(5, intf.getPortType());
            ps.setString(6, intf.getPortName());
            ps.setString(7, intf.getIpAddress());
            ps.setString(8, intf.getIntfSerial());
            ps.setString(9, intf.getModelName());
            ps.setString(10, intf.getMakeName());
            ps.setString(11, intf.getClientIp());
            ps.setString(12, intf.getClientSysOs());
            ps.setString(13, intf.getClientSysName());
            ps.setString(14, intf.getClientOsUser());
            ps.setString(15, intf.getIntfType());
            // Both timestamps come from the reported object. A null created or updated time throws
            // NullPointerException, which batchCreateClientIntf then logs as a failed item.
            ps.setTimestamp(16, new Timestamp(intf.getCreatedTime().getTime()));
            ps.setTimestamp(17, new Timestamp(intf.getUpdatedTime().getTime()));
            ps.executeUpdate();
            // 发现新设备并推送桌面通知
            if (StringUtils.isNotBlank(intf.getModelName())) {
                // The notice is sent only after the row is written, and only when a model name is
                // known, whether from the client or from SNMP.
                desktopTray.trayInfo("发现新设备"+intf.getModelName() + "(" + intf.getIpAddress() + ")");
            }
        }
    }

    /**
     * Works out an alarm level from the reported status strings and appends a monitor row, but
     * only when no row exists yet or the status set differs from the newest stored one. When the
     * interface belongs to a registered printer, it also dispatches a ClientIntfAlarmEvent.
     */
    private void _checkAndInsertIntfMonitor(OpmClientIntf intf, Connection conn) throws SQLException {

        String printerId = null;
        String sql = null;
        //look up the registered printer by interface serial
        if (StringUtils.isNotEmpty(intf.getIntfSerial())) {
			// Finds the registered printer through t_opm_intf by serial. Without a serial or a
			// match, printerId stays null, the monitor row stores NULL, and no event is
			// dispatched.
			sql = "select printer_id  from t_opm_intf where intf_serial = ?";
			try (PreparedStatement checkPs = conn.prepareStatement(sql)) {
				checkPs.setString(1, intf.getIntfSerial());
				try (ResultSet rs = checkPs.executeQuery()) {
					if (rs.next()) {
						printerId =  rs.getString("printer_id" );
					}
				}
			}
		}

		List<String> printerStatus = intf.getPrinterStatus();
		// Only the newest monitor row matters for change detection; older rows are history.
		sql = "select monitor_json from t_opm_client_intf_monitor where client_intf_id = ? order by created_time desc limit 1";
        String monitorJson = null;
        try (PreparedStatement checkPs = conn.prepareStatement(sql)) {
			checkPs.setString(1, intf.getClientIntfId());
			try (ResultSet rs = checkPs.executeQuery()) {
				if (rs.next()) {
					monitorJson = rs.getString("monitor_json");
				}
			}
		}

		// Each status sets the bit for its level, and the worst level wins. For example,
		// [LowToner, Jammed] sets bits 1 and 2 and gives FAULT, [LowToner] gives WARNING, and an
		// empty or all-unknown list gives NORMAL.
		BitSet set= new BitSet();
		for(String status: printerStatus){
			int nlevel = _alarmLevel(status);
			set.set(nlevel);
		}
		String level = IndicationLevelEnum.NORMAL.name();
		if(set.get(2)){
			level = IndicationLevelEnum.FAULT.name();
		}else if(set.get(1)){
			level = IndicationLevelEnum.WARNING.name();
		}

		// With no earlier row, the first report is always stored, even when its level is NORMAL.
		if (monitorJson == null) {
			insertIntfMonitor(conn, printerId, intf, level);
			// 分发告警事件到所有订阅者
			if (StringUtils.isNotEmpty(printerId)) {
				GlobalEventContainer.getInstance()
					.dispatch(new ClientIntfAlarmEvent(printerId, intf, level));
			}
		} else {
			Gson gson = new Gson();
			try {
				TypeToken<List<String>> token = new TypeToken<List<String>>() {};
				List<String> oldMonitorList = gson.fromJson(monitorJson, token.getType());
				// The lists are compared as sets in both directions, so order and duplicates are
				// ignored: [A, A, B] matches a stored [B, A], and nothing is written.
				boolean match = printerStatus.containsAll(oldMonitorList) && oldMonitorList.containsAll(printerStatus);
				if (!match) {
					insertIntfMonitor(conn, printerId, intf, level);
					// 分发告警事件到所有订阅者
					if (StringUtils.isNotEmpty(printerId)) {
						GlobalEventContainer.getInstance()
							.dispatch(new ClientIntfAlarmEvent(printerId, intf, level));
					}
				}
			} catch (Exception e) {
				// A parse failure is printed and skips both the monitor write and the event for
				// this report.
				e.printStackTrace();
			}
		}
    }

    /**
     * Writes one monitor row for the interface. The status list stored as JSON here is what the
     * next _checkAndInsertIntfMonitor call compares against.
     */
    private void insertIntfMonitor(Connection conn, String printerId, OpmClientIntf intf,String level) throws SQLException {

        String insertSql = "INSERT INTO t_opm_client_intf_monitor " +
                "(monitor_id , client_intf_id, printer_id, alarm_level, monitor_json, checked_time, created_time ) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)";

		List<String>  statusList = intf.getPrinterStatus();
		String jsonStatus = null;
		try{
			jsonStatus = JSONUtils.getInstance().toJSON(statusList);
		}catch (Exception e){
			// If serialization fails, monitor_json is stored as null. The next check then reads
			// null and takes the no-previous-row path, so the next report always counts as a
			// change.
			e.printStackTrace();
		}



		// Monitor ids are idService sequence values written in hexadecimal, unlike the base-32
		// Snowflake ids used for the other tables.
		String id = Long.toHexString(idService.nextval());

        try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
            ps.setString(1, id);
            ps.setString(2, intf.getClientIntfId());
            if (printerId == null) {
                // The explicit VARCHAR null keeps printer_id NULL for interfaces that no
                // registered printer claims.
                ps.setNull(3, Types.VARCHAR);
            }else{
                ps.setString(3, printerId);
            }
            ps.setString(4, level);
            ps.setString(5, jsonStatus);
            ps.setTimestamp(6, new Timestamp(intf.getCreatedTime().getTime()));
            ps.setTimestamp(7, new Timestamp(intf.getUpdatedTime().getTime()));


            ps.executeUpdate();
        }
    }

    /**
     * Maps a status string to 2 (fault), 1 (warning) or 0. Any string not listed, including a
     * differently spelled or cased one, counts as 0. The number is used directly as a BitSet index
     * in _checkAndInsertIntfMonitor, so it must stay within 0 to 2 to keep that level choice
     * complete.
     */
    private int _alarmLevel(String status) {
		int result = 0;
		switch (status){
			case "Jammed":
			case "NoToner":
			case "Offline":
			case "DoorOpen":
			case "Error":
				result = 2;
				break;
			case "CannotPrintPage":
			case "StoppedPrinting":
			case "OutOfMemory":
			case "OutputBinFull":
			case "Warming":
			case "NoPaper":
			case "PaperProblem":
			case "LowPaper":
			case "LowToner":
				result = 1;
				break;
			default:
				result = 0;

		}
		return result;
    }
    
    /**
     * Returns every registered printer ordered by name, narrowed by one keyword that is matched as
     * a substring against name, model, serial or location. There is no paging, and interfaces are
     * not attached.
     */
    @Override
    public List<OpmPrinter> searchDevices(String keyword) {
        try (Connection conn = _connection()) {
            StringBuilder sql = new StringBuilder("SELECT * FROM t_opm_printer WHERE 1=1");
            if (StringUtils.isNotBlank(keyword)) {
                sql.append(" AND (printer_name LIKE ? OR model_name LIKE ? OR intf_serial LIKE ? OR place_location LIKE ?)");
            }
            sql.append(" ORDER BY printer_name");
            
            List<OpmPrinter> devices = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(keyword)) {
                    // The same %keyword% pattern fills all four placeholders, so a printer matches
                    // if any one of the four columns contains the keyword.
                    ps.setString(paramIndex++, "%" + keyword + "%");
                    ps.setString(paramIndex++, "%" + keyword + "%");
                    ps.setString(paramIndex++, "%" + keyword + "%");
                    ps.setString(paramIndex++, "%" + keyword + "%");
                }
                
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    OpmPrinter device = new OpmPrinter();
                    device.setPrinterId(rs.getString("printer_id"));
                    device.setPrinterName(rs.getString("printer_name"));
                    device.setPrinterDescription(rs.getString("printer_description"));
                    device.setModelName(rs.getString("model_name"));
                    device.setIntfSerial(rs.getString("intf_serial"));
                    device.setPlaceLocation(rs.getString("place_location"));
                    device.setIpAddress(rs.getString("ip_address"));
                    device.setPrinterJson(rs.getString("printer_json"));
                    device.setPrinterType(rs.getString("printer_type"));
                    // getInt gives 0 for a NULL online_status, so a printer with no status shows
                    // as offline.
                    device.setOnlineStatus(rs.getInt("online_status"));
                    // 获取启用时间字段（如果数据库中有）
                    try {
                        // A missing enabled_time column raises SQLException, which is caught per
                        // row so that the device is still listed.
                        Timestamp enabledTime = rs.getTimestamp("enabled_time");
                        device.setEnabledTime(enabledTime);
                    } catch (SQLException e) {
                        // 字段不存在，设置为 null
                        device.setEnabledTime(null);
                    }
                    devices.add(device);
                }
            }
            return devices;
        } catch (Exception e) {
            throw new RuntimeException("搜索设备失败", e);
        }
    }
    
    /**
     * Attaches a discovered client interface to an existing printer by inserting a t_opm_intf row
     * that copies the client's serial, type, model, make, client_sn, IP and port. Serial and type
     * are copied unchanged, so the client row then drops out of pageClientIntf.
     */
    public void linkDeviceToIntf(String clientIntfId, String printerId) {
        try (Connection conn = _connection()) {
            // 1. 查询接口信息
            OpmClientIntf clientIntf = null;
            try (PreparedStatement ps = conn.prepareStatement(
                "SELECT * FROM t_opm_client_intf WHERE client_intf_id = ?")) {
                ps.setString(1, clientIntfId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    clientIntf = mapResultSetToOpmClientIntf(rs);
                }
            }
            
            if (clientIntf == null) {
                throw new RuntimeException("未找到接口信息");
            }
            
            // 2. 验证打印机是否存在
            boolean printerExists = false;
            try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM t_opm_printer WHERE printer_id = ?")) {
                ps.setString(1, printerId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // The existence check only needs a count above zero. It does not check whether
                    // the client interface is already linked.
                    printerExists = rs.getInt(1) > 0;
                }
            }
            
            if (!printerExists) {
                throw new RuntimeException("指定的打印机不存在");
            }
            
            // 3. 开始事务
            conn.setAutoCommit(false);
            
            try {
                // 插入打印机接口数据
                String insertIntfSql = "INSERT INTO t_opm_intf " +
                    "(intf_id, printer_id, intf_serial, intf_type, model_name, make_name, " +
                    "client_intf_id, client_sn, ip_address, port_type, port_name, " +
                    "created_time, created_by, updated_time, updated_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                String intfId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                Timestamp now = new Timestamp(System.currentTimeMillis());
                
                try (PreparedStatement ps = conn.prepareStatement(insertIntfSql)) {
                    ps.setString(1, intfId);
                    ps.setString(2, printerId);
                    ps.setString(3, clientIntf.getIntfSerial());
                    ps.setString(4, clientIntf.getIntfType());
                    ps.setString(5, clientIntf.getModelName());
                    ps.setString(6, clientIntf.getMakeName());
                    ps.setString(7, clientIntfId);
                    ps.setString(8, clientIntf.getClientSn());
                    ps.setString(9, clientIntf.getIpAddress());
                    ps.setString(10, clientIntf.getPortType());
                    ps.setString(11, clientIntf.getPortName());
                    ps.setTimestamp(12, now);
                    ps.setString(13, "system");
                    ps.setTimestamp(14, now);
                    ps.setString(15, "system");
                    ps.executeUpdate();
                }
                
                // 提交事务
                conn.commit();
            } catch (Exception e) {
                // Only one insert runs inside the transaction. The rollback and rethrow follow the
                // same pattern as createDeviceFromIntf.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("关联设备失败", e);
        }
    }

    /**
     * Pages registered printers with their interfaces attached. Interface filters both choose
     * which printers appear and narrow which interfaces come back with each printer. The modelName
     * argument filters printer_description, not model_name.
     */
    public PageRespVo<OpmPrinter> pageDevices(String printerName, String portType, String intfSerial,
                                            String modelName, String portName, int page, int size) {
        try (Connection conn = _connection()) {
            // 构建查询SQL
            StringBuilder countSql = new StringBuilder("SELECT COUNT(*) FROM (SELECT COUNT(*) FROM t_opm_printer p left join t_opm_intf i on p.printer_id = i.printer_id where 1=1 ");
            StringBuilder querySql = new StringBuilder("SELECT * FROM t_opm_printer p left join t_opm_intf i on p.printer_id = i.printer_id where 1=1 ");
            
            List<String> conditions = new ArrayList<>();
            if (StringUtils.isNotBlank(printerName)) {
                conditions.add("p.printer_name LIKE ?");
            }
            if (StringUtils.isNotBlank(portType)) {
                conditions.add("i.port_type = ?");
            }
            if (StringUtils.isNotBlank(intfSerial)) {
                conditions.add("i.intf_serial LIKE ?");
            }
            if (StringUtils.isNotBlank(modelName)) {
                conditions.add("p.printer_description LIKE ?");
            }
            if (StringUtils.isNotBlank(portName)) {
                conditions.add("i.port_name LIKE ?");
            }
            
            // Conditions and bindings follow the same order (printerName, portType, intfSerial,
            // modelName, portName) in both statements, so a change has to be made in all three
            // places.
            for (String condition : conditions) {
                countSql.append(" AND ").append(condition);
                querySql.append(" AND ").append(condition);
            }
            countSql.append("GROUP BY p.printer_id ) a");
            querySql.append("GROUP BY p.printer_id ORDER BY printer_name LIMIT ? OFFSET ?");
            
            // 查询总记录数
            int totalCount = 0;
            try (PreparedStatement countPs = conn.prepareStatement(countSql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(printerName)) {
                    countPs.setString(paramIndex++, "%" + printerName + "%");
                }
                if (StringUtils.isNotBlank(portType)) {
                    countPs.setString(paramIndex++, portType);
                }
                if (StringUtils.isNotBlank(intfSerial)) {
                    countPs.setString(paramIndex++, "%" + intfSerial + "%");
                }
                if (StringUtils.isNotBlank(modelName)) {
                    countPs.setString(paramIndex++, "%" + modelName + "%");
                }
                if (StringUtils.isNotBlank(portName)) {
                    countPs.setString(paramIndex++, "%" + portName + "%");
                }
                
                ResultSet rs = countPs.executeQuery();
                if (rs.next()) {
                    totalCount = rs.getInt(1);
                }
            }
            
            // 查询分页数据
            List<OpmPrinter> list = new ArrayList<>();
            try (PreparedStatement queryPs = conn.prepareStatement(querySql.toString())) {
                int paramIndex = 1;
                if (StringUtils.isNotBlank(printerName)) {
                    queryPs.setString(paramIndex++, "%" + printerName + "%");
                }
                if (StringUtils.isNotBlank(portType)) {
                    queryPs.setString(paramIndex++, portType);
                }
                if (StringUtils.isNotBlank(intfSerial)) {
                    queryPs.setString(paramIndex++, "%" + intfSerial + "%");
                }
                if (StringUtils.isNotBlank(modelName)) {
                    queryPs.setString(paramIndex++, "%" + modelName + "%");
                }
                if (StringUtils.isNotBlank(portName)) {
                    queryPs.setString(paramIndex++, "%" + portName + "%");
                }
                queryPs.setInt(paramIndex++, size);
                // Same 1-based offset as pageClientIntf: page 2 with size 15 skips 15 printers.
                queryPs.setInt(paramIndex++, (page - 1) * size);
                
                ResultSet rs = queryPs.executeQuery();
                while (rs.next()) {
                    OpmPrinter printer = mapResultSetToOpmPrinter(rs);
                    // 查询该打印机下的所有接口
                    List<OpmIntf> intfs = queryIntfsByPrinterId(conn, printer.getPrinterId(), portType, intfSerial, portName);
                    printer.setIntfs(intfs);
                    list.add(printer);
                }
            }
            
            PageRespVo<OpmPrinter> result = new PageRespVo<>();
            result.setResultList(list);
            result.setTotalRow(totalCount);
            result.setCurPageNo(page);
            result.setPageSize(size);
            result.setTotalPage((totalCount + size - 1) / size);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("查询设备列表失败", e);
        }
    }
    
    /**
     * 根据打印机ID查询接口列表（应用端口过滤条件）
     */
    private List<OpmIntf> queryIntfsByPrinterId(Connection conn, String printerId, 
                                                 String portType, String intfSerial, String portName) throws SQLException {
        // printer_id is always the first placeholder. Optional filters follow in portType,
        // intfSerial, portName order, matching pageDevices, and the LIKE ones are bound as
        // %value%.
        StringBuilder sql = new StringBuilder("SELECT * FROM t_opm_intf WHERE printer_id = ?");
        
        // 应用端口过滤条件
        List<String> conditions = new ArrayList<>();
        if (StringUtils.isNotBlank(portType)) {
            conditions.add("port_type = ?");
        }
        if (StringUtils.isNotBlank(intfSerial)) {
            conditions.add("intf_serial LIKE ?");
        }
        if (StringUtils.isNotBlank(portName)) {
            conditions.add("port_name LIKE ?");
        }
        
        for (String condition : conditions) {
            sql.append(" AND ").append(condition);
        }
        
        List<OpmIntf> intfs = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            int paramIndex = 1;
            ps.setString(paramIndex++, printerId);
            if (StringUtils.isNotBlank(portType)) {
                ps.setString(paramIndex++, portType);
            }
            if (StringUtils.isNotBlank(intfSerial)) {
                ps.setString(paramIndex++, "%" + intfSerial + "%");
            }
            if (StringUtils.isNotBlank(portName)) {
                ps.setString(paramIndex++, "%" + portName + "%");
            }
            
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                OpmIntf intf = mapResultSetToOpmIntf(rs);
                intfs.add(intf);
            }
        }
        return intfs;
    }

    /**
     * Reads one boolean flag, such as isMonitor or isMeter, from the printer's printer_json. An
     * unknown printer, an empty JSON or any database failure gives false.
     */
    @Override
    public boolean isEnabled(String deviceId, String prop) {
        try (Connection conn = _connection()) {
            String sql = "SELECT printer_json FROM t_opm_printer WHERE printer_id = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, deviceId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    String jsonStr = rs.getString("printer_json");
                    if (jsonStr != null && !jsonStr.isEmpty()) {
                        try {
                            Gson gson = new Gson();
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);
                            // An absent key makes value null, and unboxing it for the boolean
                            // return throws NullPointerException inside this try, so the method
                            // logs the warning and returns false. A non-boolean value fails the
                            // cast and ends the same way.
                            Boolean value = (Boolean) map.get(prop);
                            return value;
                        } catch (Exception e) {
                            logger.warn("解析 JSON 配置失败: " + jsonStr, e);
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询设备配置失败", e);
        }
        return false;
    }

    /**
     * String counterpart of isEnabled. With the default JSON, meterMethod gives SNMP or COUNTER. A
     * missing key gives null, and because Gson parses JSON numbers as Double into a raw Map, a
     * numeric value fails the String cast and also gives null after a warning.
     */
    @Override
    public String getValue(String deviceId, String prop) {
        try (Connection conn = _connection()) {
            String sql = "SELECT printer_json FROM t_opm_printer WHERE printer_id = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, deviceId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    String jsonStr = rs.getString("printer_json");
                    if (jsonStr != null && !jsonStr.isEmpty()) {
                        try {
                            Gson gson = new Gson();
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = gson.fromJson(jsonStr, Map.class);
                            String value = (String) map.get(prop);
                            return value;
                        } catch (Exception e) {
                            logger.warn("解析 JSON 配置失败: " + jsonStr, e);
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询设备配置失败", e);
        }
        return null;
    }
    
    /**
     * Creates a printer from caller data, fills in its interface and identity over SNMP, commits,
     * and then records the initial online status through changeOnlineStatus. The generated
     * printerId is written back into the argument so the caller can use it.
     */
    public void createDevice(OpmPrinter printer) {
        try (Connection conn = _connection()) {
            // 开始事务
            conn.setAutoCommit(false);
            
            try {
                // 1. 插入打印机数据
                String sql = "INSERT INTO t_opm_printer " +
                    "(printer_id, intf_serial, printer_type, printer_name, place_location, " +
                    "ip_address, model_name, printer_json, online_status, " +
                    "created_time, updated_time, created_by, updated_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                String printerId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                printer.setPrinterId(printerId);
                // One timestamp is shared by the printer insert and any SNMP interface writes.
                // createIntfFromSnmp catches its own errors, so a printer that cannot be reached
                // is still committed and is only marked offline.
                Timestamp now = new Timestamp(System.currentTimeMillis());
                // A null online status is treated as 0, offline.
                int onlineStatus = printer.getOnlineStatus() != null ? printer.getOnlineStatus() : 0;
                
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, printerId);
                    ps.setString(2, printer.getIntfSerial());
                    ps.setString(3, printer.getPrinterType());
                    ps.setString(4, printer.getPrinterName());
                    ps.setString(5, printer.getPlaceLocation());
                    ps.setString(6, printer.getIpAddress());
                    ps.setString(7, printer.getModelName());
                    ps.setString(8, printer.getPrinterJson());
                    ps.setInt(9, onlineStatus);
                    ps.setTimestamp(10, now);
                    ps.setTimestamp(11, now);
                    ps.setString(12, "system");
                    ps.setString(13, "system");
                    ps.executeUpdate();
                }
                
                // 2. 根据ip_address从SNMP获取设备信息，创建接口和更新打印机序列号
                createIntfFromSnmp(conn, printerId, printer.getIpAddress(), printer.getPrinterName(), 
                    printer.getPlaceLocation(), now);
                
                // 提交事务
                conn.commit();
                
                // 3. 更新在线状态并记录状态历史
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowStr = sdf.format(new Date());
                // changeOnlineStatus runs only after commit because it opens its own connection
                // and must see the new printer row. It reports problems through the map it
                // returns, which is discarded here, so a failed status change does not fail the
                // creation.
                changeOnlineStatus(printerId, onlineStatus, "手动新增", nowStr);
            } catch (Exception e) {
                // After a commit there is nothing left to roll back; the rollback only matters for
                // failures before the commit.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("创建设备失败", e);
        }
    }
    
    /**
     * 检查打印机是否有接口
     */
    private boolean checkPrinterHasIntf(Connection conn, String printerId) throws SQLException {
        // True when at least one interface row references the printer, false when none does or the
        // count returns no row.
        String checkSql = "SELECT COUNT(*) FROM t_opm_intf WHERE printer_id = ?";
        try (PreparedStatement ps = conn.prepareStatement(checkSql)) {
            ps.setString(1, printerId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1) > 0;
                }
            }
        }
        return false;
    }
    
    /**
     * 根据ip_address从SNMP获取设备信息，创建接口记录并更新打印机序列号
     * 核心逻辑：如果该打印机下已存在相同intf_serial的接口就更新，否则插入新的intf
     */
    private void createIntfFromSnmp(Connection conn, String printerId, String ipAddress, 
                                     String printerName, String placeLocation, Timestamp now) {
        // IP为空或为本机地址时不做处理
        if (StringUtils.isBlank(ipAddress) || "127.0.0.1".equals(ipAddress)) {
            // Blank or loopback addresses skip SNMP entirely: no interface is created, and the
            // online status stays as inserted.
            return;
        }
        
        try {
            // 通过SNMP获取打印机网络信息
            SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(ipAddress);
            
            // A non-null answer means the printer responded. Its MAC address becomes the interface
            // serial, which decides whether an existing interface is updated or a new one
            // inserted.
            if (netPrinterInfo != null) {
                String intfSerial = netPrinterInfo.getMacAddress();
                String modelName = netPrinterInfo.getProduct();
                String makeName = netPrinterInfo.getManufacturer();
                
                // 1. 先判断该打印机下是否存在该intf_serial的intf记录
                boolean intfSerialExists = false;
                String existingIntfId = null;
                
                // With no MAC address the existence check is skipped, so every such call inserts a
                // new NET interface with a NULL serial.
                if (StringUtils.isNotBlank(intfSerial)) {
                    // 查询该打印机下是否存在该intf_serial的intf记录
                    String checkIntfSql = "SELECT intf_id FROM t_opm_intf WHERE intf_serial = ? AND printer_id = ?";
                    try (PreparedStatement checkPs = conn.prepareStatement(checkIntfSql)) {
                        checkPs.setString(1, intfSerial);
                        checkPs.setString(2, printerId);
                        try (ResultSet rs = checkPs.executeQuery()) {
                            if (rs.next()) {
                                intfSerialExists = true;
                                existingIntfId = rs.getString("intf_id");
                            }
                        }
                    }
                }
                
                if (intfSerialExists && StringUtils.isNotBlank(existingIntfId)) {
                    // 2. 如果存在，更新该intf
                    String updateIntfSql = "UPDATE t_opm_intf " +
                        "SET model_name = ?, make_name = ?, ip_address = ?, " +
                        "port_name = ?, updated_time = ?, updated_by = ? " +
                        "WHERE intf_id = ?";
                    try (PreparedStatement ps = conn.prepareStatement(updateIntfSql)) {
                        // Blank SNMP values are written as NULL, clearing whatever model or make
                        // the interface held.
                        ps.setString(1, StringUtils.isNotBlank(modelName) ? modelName : null);
                        ps.setString(2, StringUtils.isNotBlank(makeName) ? makeName : null);
                        ps.setString(3, ipAddress);
                        // For network interfaces, port_name holds the IP address.
                        ps.setString(4, ipAddress);
                        ps.setTimestamp(5, now);
                        ps.setString(6, "system");
                        ps.setString(7, existingIntfId);
                        ps.executeUpdate();
                    }
                } else {
                    // 3. 如果不存在，插入新intf记录
                    String intfId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                    // New network interfaces get NET for both intf_type and port_type, and no
                    // client_intf_id, because they come from SNMP rather than from a client
                    // report.
                    String insertIntfSql = "INSERT INTO t_opm_intf " +
                        "(intf_id, printer_id, intf_serial, intf_type, model_name, make_name, " +
                        "ip_address, port_type, port_name, created_time, updated_time, created_by, updated_by) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = conn.prepareStatement(insertIntfSql)) {
                        ps.setString(1, intfId);
                        ps.setString(2, printerId);
                        ps.setString(3, StringUtils.isNotBlank(intfSerial) ? intfSerial : null);
                        ps.setString(4, "NET");
                        ps.setString(5, StringUtils.isNotBlank(modelName) ? modelName : null);
                        ps.setString(6, StringUtils.isNotBlank(makeName) ? makeName : null);
                        ps.setString(7, ipAddress);
                        ps.setString(8, "NET");
                        ps.setString(9, ipAddress);
                        ps.setTimestamp(10, now);
                        ps.setTimestamp(11, now);
                        ps.setString(12, "system");
                        ps.setString(13, "system");
                        ps.executeUpdate();
                    }
                }
                
                // 更新打印机序列号
                if (StringUtils.isNotBlank(intfSerial)) {
                    // The printer's serial, make and model follow SNMP only when a MAC address was
                    // read. Make and model are then written as returned, even when blank.
                    String updatePrinterSql = "UPDATE t_opm_printer SET intf_serial = ?, make_name = ?, model_name = ?, " +
                        "updated_time = ?, updated_by = ? WHERE printer_id = ?";
                    try (PreparedStatement ps = conn.prepareStatement(updatePrinterSql)) {
                        ps.setString(1, intfSerial);
						ps.setString(2, makeName);
						ps.setString(3, modelName);
						ps.setTimestamp(4, now);
                        ps.setString(5, "system");
                        ps.setString(6, printerId);
                        ps.executeUpdate();
                    }
                }
            } else {
                // 如果无法获取SNMP信息，将设备设为离线
                String updateOfflineSql = "UPDATE t_opm_printer SET online_status = 0, offline_time = ?, " +
                    "updated_time = ?, updated_by = ? WHERE printer_id = ?";
                // No SNMP answer means offline: online_status is set to 0 and offline_time is
                // stamped, inside the caller's transaction.
                try (PreparedStatement ps = conn.prepareStatement(updateOfflineSql)) {
                    ps.setTimestamp(1, now);
                    ps.setTimestamp(2, now);
                    ps.setString(3, "system");
                    ps.setString(4, printerId);
                    ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            // Errors are logged at warn level with only the message and then swallowed, so the
            // caller's transaction and the rest of its work carry on.
            logger.warn("获取SNMP设备信息失败: " + ipAddress + " - " + e.getMessage());
        }
    }
    
    /**
     * 根据上线状态创建t_opm_printer_status_history表记录
     * @param onlineStatus 上线状态：1-上线，0-下线
     * @param statusTime 状态变化时间
     * @param remark 备注
     */
    private void createOnlineStatusHistory(Connection conn, String printerId, 
                                           String printerName, String placeLocation, 
                                           String ipAddress, int onlineStatus, Timestamp statusTime, String remark) {
        // Only status 1 writes anything: a history row and the printer's online_time, both stamped
        // with statusTime. Any other value does nothing. Failures are logged and not rethrown, and
        // a null remark is stored as an empty string.
        try {
            // 仅上线时写入历史表
            if (onlineStatus == 1) {
                // 上线时：创建上线状态历史记录
                String historyId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                String insertHistorySql = "INSERT INTO t_opm_printer_status_history " +
                    "(history_id, printer_id, printer_name, place_location, ip_address, " +
                    "online_status, status_time, remark, created_time, created_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(insertHistorySql)) {
                    ps.setString(1, historyId);
                    ps.setString(2, printerId);
                    ps.setString(3, printerName);
                    ps.setString(4, placeLocation);
                    ps.setString(5, ipAddress);
                    ps.setInt(6, 1); // 上线
                    ps.setTimestamp(7, statusTime);
                    ps.setString(8, remark != null ? remark : "");
                    ps.setTimestamp(9, statusTime);
                    ps.setString(10, "system");
                    ps.executeUpdate();
                }
                
                // 更新打印机上线时间
                String updateOnlineTimeSql = "UPDATE t_opm_printer SET online_time = ? WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(updateOnlineTimeSql)) {
                    ps.setTimestamp(1, statusTime);
                    ps.setString(2, printerId);
                    ps.executeUpdate();
                }
            }
        } catch (Exception e) {
            logger.warn("创建上线/下线历史记录失败: " + printerId, e);
        }
    }
    
    /**
     * Overwrites the editable printer fields in one statement under auto-commit. Every field is
     * written as given, so a null name, location, serial or JSON clears that column; a null
     * enabled time clears enabled_time. Status and type columns are not touched.
     */
    public void updateDevice(OpmPrinter printer) {
        try (Connection conn = _connection()) {
            String sql = "UPDATE t_opm_printer SET " +
                "printer_name = ?, place_location = ?, intf_serial = ?, ip_address = ?, " +
				"model_name = ?, printer_json = ?, enabled_time = ?, updated_time = ?, updated_by = ? " +
                "WHERE printer_id = ?";
            
            Timestamp now = new Timestamp(System.currentTimeMillis());
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, printer.getPrinterName());
                ps.setString(2, printer.getPlaceLocation());
                ps.setString(3, printer.getIntfSerial());
                ps.setString(4, printer.getIpAddress());
                ps.setString(5, printer.getModelName());
                ps.setString(6, printer.getPrinterJson());
                // 更新启用时间（如果有值则更新，否则置空）
				if (printer.getEnabledTime() != null) {
					ps.setTimestamp(7, new java.sql.Timestamp(printer.getEnabledTime().getTime()));
				} else {
					ps.setTimestamp(7, null);
				}
				ps.setTimestamp(8, now);
				ps.setString(9, "system");
				ps.setString(10, printer.getPrinterId());
                ps.executeUpdate();
            }
        } catch (Exception e) {
            throw new RuntimeException("更新设备失败", e);
        }
    }
    
    /**
     * Deletes the printer's interfaces first and then the printer, each delete committing on its
     * own. An unknown id deletes nothing and raises no error.
     */
    public void deleteDevice(String printerId) {
        try (Connection conn = _connection()) {
            // 删除所有关联的接口
            String deleteIntfSql = "DELETE FROM t_opm_intf WHERE printer_id = ?";
            try (PreparedStatement ps = conn.prepareStatement(deleteIntfSql)) {
                ps.setString(1, printerId);
                ps.executeUpdate();
            }
            
            // 删除打印机
            String deletePrinterSql = "DELETE FROM t_opm_printer WHERE printer_id = ?";
            try (PreparedStatement ps = conn.prepareStatement(deletePrinterSql)) {
                ps.setString(1, printerId);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            throw new RuntimeException("删除设备失败", e);
        }
    }
    
    /**
     * Transactional counterpart of deleteDevice. Blank ids are skipped, the interfaces for all ids
     * go in one batch and the printers in a second, and any failure rolls both back. A null or
     * empty list returns before any connection is opened.
     */
    public void batchDeleteDevices(List<String> printerIds) {
        if (printerIds == null || printerIds.isEmpty()) {
            return;
        }
        
        try (Connection conn = _connection()) {
            // 开始事务
            conn.setAutoCommit(false);
            
            try {
                // 1. 批量删除所有关联的接口
                String deleteIntfSql = "DELETE FROM t_opm_intf WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(deleteIntfSql)) {
                    for (String printerId : printerIds) {
                        if (StringUtils.isNotBlank(printerId)) {
                            ps.setString(1, printerId);
                            ps.addBatch();
                        }
                    }
                    ps.executeBatch();
                }
                
                // 2. 批量删除打印机
                String deletePrinterSql = "DELETE FROM t_opm_printer WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(deletePrinterSql)) {
                    for (String printerId : printerIds) {
                        if (StringUtils.isNotBlank(printerId)) {
                            ps.setString(1, printerId);
                            ps.addBatch();
                        }
                    }
                    ps.executeBatch();
                }
                
                // 提交事务
                conn.commit();
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new RuntimeException("批量删除设备失败", e);
        }
    }
    
    /**
     * online_time is read without a guard, so the result set must include it, while enabled_time
     * is optional. Used for SELECT * rows from t_opm_printer, whether read alone or joined with
     * t_opm_intf as in pageDevices.
     */
    private OpmPrinter mapResultSetToOpmPrinter(ResultSet rs) throws SQLException {
        OpmPrinter printer = new OpmPrinter();
        printer.setPrinterId(rs.getString("printer_id"));
        printer.setPrinterName(rs.getString("printer_name"));
        printer.setIntfSerial(rs.getString("intf_serial"));
        printer.setPrinterType(rs.getString("printer_type"));
        printer.setPlaceLocation(rs.getString("place_location"));
        printer.setModelName(rs.getString("model_name"));
        printer.setIpAddress(rs.getString("ip_address"));
        printer.setPrinterJson(rs.getString("printer_json"));
        // 获取在线状态字段
        int onlineStatus = rs.getInt("online_status");
        printer.setOnlineStatus(onlineStatus);
        // 获取上线时间字段
        Timestamp timestamp = rs.getTimestamp("online_time");
        printer.setOnlineTime(timestamp);
        // 获取启用时间字段（如果数据库中有）
        try {
            Timestamp enabledTime = rs.getTimestamp("enabled_time");
            printer.setEnabledTime(enabledTime);
        } catch (SQLException e) {
            // 字段不存在，设置为 null
            printer.setEnabledTime(null);
        }
        return printer;
    }
    
    /**
     * Shared by pageClientIntf, createDeviceFromIntf and linkDeviceToIntf. The printer status list
     * is not mapped, so objects built here carry no status list.
     */
    private OpmClientIntf mapResultSetToOpmClientIntf(ResultSet rs) throws SQLException {
        OpmClientIntf intf = new OpmClientIntf();
        intf.setClientIntfId(rs.getString("client_intf_id"));
        intf.setClientSn(rs.getString("client_sn"));
        intf.setPrinterName(rs.getString("printer_name"));
        intf.setDriverName(rs.getString("driver_name"));
        intf.setPortType(rs.getString("port_type"));
        intf.setPortName(rs.getString("port_name"));
        intf.setIpAddress(rs.getString("ip_address"));
        intf.setIntfSerial(rs.getString("intf_serial"));
        intf.setModelName(rs.getString("model_name"));
        intf.setMakeName(rs.getString("make_name"));
        intf.setClientIp(rs.getString("client_ip"));
        intf.setClientSysOs(rs.getString("client_sys_os"));
        intf.setClientSysName(rs.getString("client_sys_name"));
        intf.setClientOsUser(rs.getString("client_os_user"));
        intf.setIntfType(rs.getString("intf_type"));
        intf.setCreatedTime(rs.getTimestamp("created_time"));
        intf.setUpdatedTime(rs.getTimestamp("updated_time"));
        // 获取忽略标记（如果数据库中有此字段）
        try {
            // getInt returns 0 for a SQL NULL, the same value as the fallback used when the column
            // is missing.
            intf.setIsIgnored(rs.getInt("is_ignored"));
        } catch (Exception e) {
            // 字段不存在，默认为0（未忽略）
            intf.setIsIgnored(0);
        }
        return intf;
    }
    
    /**
     * Maps one t_opm_intf row. Client fields such as client_sn and client_intf_id are not copied
     * onto the object.
     */
    private OpmIntf mapResultSetToOpmIntf(ResultSet rs) throws SQLException {
        OpmIntf intf = new OpmIntf();
        intf.setIntfId(rs.getString("intf_id"));
        intf.setPrinterId(rs.getString("printer_id"));
        intf.setIntfSerial(rs.getString("intf_serial"));
        intf.setIntfType(rs.getString("intf_type"));
        intf.setModelName(rs.getString("model_name"));
        intf.setMakeName(rs.getString("make_name"));
        intf.setPortType(rs.getString("port_type"));
        intf.setPortName(rs.getString("port_name"));
        intf.setIpAddress(rs.getString("ip_address"));
        intf.setCreatedTime(rs.getTimestamp("created_time"));
        intf.setUpdatedTime(rs.getTimestamp("updated_time"));
        return intf;
    }
    
    /**
     * Sets a printer online (1) or offline (any other value). It first triggers a meter reading,
     * then writes the new status and a history row tied to the newest meter record. It never
     * throws: the outcome is a map holding success and either meterId or message.
     */
    public java.util.Map<String, Object> changeOnlineStatus(String printerId, int onlineStatus, 
                                                             String remark, String statusTime) {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        try (Connection conn = _connection()) {
            // 开始事务
            conn.setAutoCommit(false);
            
            try {
                // 1. 获取打印机信息
                OpmPrinter printer = null;
                String queryPrinterSql = "SELECT * FROM t_opm_printer WHERE printer_id = ?";
                try (PreparedStatement ps = conn.prepareStatement(queryPrinterSql)) {
                    ps.setString(1, printerId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            printer = mapResultSetToOpmPrinter(rs);
                        }
                    }
                }
                
                if (printer == null) {
                    throw new RuntimeException("打印机不存在: " + printerId);
                }
                
                // 2. 解析状态时间
                Timestamp statusTimestamp;
                // A blank or unparseable statusTime falls back to the current time; only the
                // unparseable case logs a warning. The expected format is yyyy-MM-dd HH:mm:ss.
                if (org.apache.commons.lang.StringUtils.isNotBlank(statusTime)) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        java.util.Date date = sdf.parse(statusTime);
                        statusTimestamp = new Timestamp(date.getTime());
                    } catch (Exception e) {
                        logger.warn("解析时间失败，使用当前时间: " + statusTime, e);
                        statusTimestamp = new Timestamp(System.currentTimeMillis());
                    }
                } else {
                    statusTimestamp = new Timestamp(System.currentTimeMillis());
                }
                
                // 3. 触发抄表并获取最新抄表记录ID
                String meterId = null;
                try {
                    // Going online requires a successful meter reading, while going offline goes
                    // ahead whatever the result. An exception from the meter call or the meter
                    // query is only logged and leaves meterId null, even for an online request.
                    boolean meterResult = opmMeterService.triggerMeterDataByPrinterId(printerId);
                    // 如果上线且抄表失败，给前端提示：上线失败，原因是抄表失败
                    if (onlineStatus == 1 && !meterResult) {
                        result.put("success", false);
                        result.put("message", "上线失败，原因是抄表失败");
                        // The early return happens before any write, so the printer keeps its
                        // status and no history row is added. The finally block still restores
                        // auto-commit.
                        return result;
                    }
                    // 查询最新的抄表记录ID
                    String queryMeterSql = "SELECT meter_id FROM t_webprinter_opm_meter WHERE printer_id = ? ORDER BY meter_time DESC LIMIT 1";
                    try (PreparedStatement ps = conn.prepareStatement(queryMeterSql)) {
                        ps.setString(1, printerId);
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                meterId = rs.getString("meter_id");
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warn("触发抄表失败或查询抄表记录ID失败: " + printerId, e);
                }
                
                // 4. 更新打印机在线状态和时间
                String updateStatusSql;
                // Going online stamps online_time, and going offline stamps offline_time; the
                // other column keeps its previous value.
                if (onlineStatus == 1) {
                    updateStatusSql = "UPDATE t_opm_printer SET online_status = ?, online_time = ?, updated_time = ?, updated_by = ? " +
                        "WHERE printer_id = ?";
                } else {
                    updateStatusSql = "UPDATE t_opm_printer SET online_status = ?, offline_time = ?, updated_time = ?, updated_by = ? " +
                        "WHERE printer_id = ?";
                }
                Timestamp now = new Timestamp(System.currentTimeMillis());
                try (PreparedStatement ps = conn.prepareStatement(updateStatusSql)) {
                    ps.setInt(1, onlineStatus);
                    ps.setTimestamp(2, statusTimestamp);
                    ps.setTimestamp(3, now);
                    ps.setString(4, "system");
                    ps.setString(5, printerId);
                    ps.executeUpdate();
                }
                
                // 5. 在t_opm_printer_status_history表中插入一条历史记录
                String historyId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
                // History keeps the name, location, IP and printer_json as read in step 1,
                // together with the remark as given, which may be null here.
                String insertHistorySql = "INSERT INTO t_opm_printer_status_history " +
                    "(history_id, printer_id, printer_name, place_location, ip_address, printer_json, " +
                    "online_status, status_time, meter_id, remark, created_time, created_by) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(insertHistorySql)) {
                    ps.setString(1, historyId);
                    ps.setString(2, printerId);
                    ps.setString(3, printer.getPrinterName());
                    ps.setString(4, printer.getPlaceLocation());
                    ps.setString(5, printer.getIpAddress());
                    ps.setString(6, printer.getPrinterJson());
                    ps.setInt(7, onlineStatus);
                    ps.setTimestamp(8, statusTimestamp);
                    if (meterId != null) {
                        ps.setString(9, meterId);
                    } else {
                        ps.setNull(9, java.sql.Types.VARCHAR);
                    }
                    ps.setString(10, remark);
                    ps.setTimestamp(11, now);
                    ps.setString(12, "system");
                    ps.executeUpdate();
                }
                
                // 提交事务
                conn.commit();
                result.put("success", true);
                result.put("meterId", meterId);
                return result;
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            // Any failure, including an unknown printer, is rolled back and returned as success
            // false with the exception message.
            logger.error("上线/下线操作失败: " + printerId, e);
            result.put("success", false);
            result.put("message", e.getMessage());
            return result;
        }
    }
    
    /**
     * Imports network printers in parallel on the shared pool, one task per row. Each task opens
     * its own auto-commit connection, so rows succeed or fail independently of one another. An
     * empty or null list returns success false without submitting anything.
     */
    public java.util.Map<String, Object> batchImportDevices(List<java.util.Map<String, String>> importData) {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        int successCount = 0;
        int failCount = 0;
        List<String> errorMessages = new ArrayList<>();
        
        if (importData == null || importData.isEmpty()) {
            result.put("success", false);
            result.put("message", "导入数据为空");
            return result;
        }
        
		// 使用共享线程池并发导入
		CompletionService<ImportResult> completionService = new ExecutorCompletionService<>(executor);
        
        // 提交所有行给线程池处理
        for (int i = 0; i < importData.size(); i++) {
            // Captured for the lambda on each iteration. rowIndex is 0-based and shown to users as
            // rowIndex + 1.
            final int rowIndex = i;
            final java.util.Map<String, String> row = importData.get(i);
            
            completionService.submit(() -> {
                // 获取连接并自动管理
                try (Connection conn = _connection()) {
                    // 从行数据中提取字段
                    String printerName = row.get("printerName");
                    String placeLocation = row.get("placeLocation");
                    String ipAddress = row.get("ipAddress");
                    String onlineStatusStr = row.get("onlineStatus");
                    
                    try {
				// 创建打印机数据
					String printerId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
													// Y in any case, or 是, means online; any other text,
													// including null, means offline. The printer is
													// first inserted with online_status 0 and only
													// switched afterwards by changeOnlineStatus, which
													// for online also needs a successful meter reading.
													Timestamp now = new Timestamp(System.currentTimeMillis());
								// 导入的上线状态：Y或是为上线，否则下线
							int onlineStatus = "Y".equalsIgnoreCase(onlineStatusStr) || "是".equals(onlineStatusStr) ? 1 : 0;
							// 构建printer_json（默认配置）
							String defaultMeterMethod = "SNMP";
							// Imported printers are treated as network printers: printer_type NET
							// and meterMethod SNMP.
							String defaultJson = "{" +
						                    "\"isMonitor\":true," +
						                    "\"isMeter\":true," +
						                    "\"snmpV1\":true," +
						                    "\"snmpV2\":true," +
						                    "\"ipp\":true," +
						                    "\"meterMethod\":\"" + defaultMeterMethod + "\"" +
						                    "}";
						
							// 插入打印机数据
					String insertPrinterSql = "INSERT INTO t_opm_printer " +
						                "(printer_id, printer_name, place_location, ip_address, " +
						                "online_status, printer_json, " +
						                "created_time, updated_time, created_by, updated_by, printer_type) " +
						                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						
							try (PreparedStatement ps = conn.prepareStatement(insertPrinterSql)) {
						                    ps.setString(1, printerId);
						                    ps.setString(2, printerName);
						                    ps.setString(3, placeLocation);
						                    ps.setString(4, ipAddress);
													ps.setInt(5, 0);
							                    ps.setString(6, defaultJson);
							                    ps.setTimestamp(7, now);
							                    ps.setTimestamp(8, now);
							                    ps.setString(9, "system");
							                    ps.setString(10, "system");
							                    ps.setString(11, "NET");
							                    ps.executeUpdate();
							                }
							
							// 从SNMP获取设备信息并创建接口
									createIntfFromSnmp(conn, printerId, ipAddress, printerName, placeLocation, now);
							
							// 更新在线状态并记录状态历史
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String nowStr = sdf.format(new Date());
									// The map this call returns is not inspected, so a row counts
									// as imported even when its status change fails.
									changeOnlineStatus(printerId, onlineStatus, "批量导入", nowStr);
							// 返回成功结果
							return new ImportResult(rowIndex, true, null, printerName);
					                
					            } catch (Exception e) {
					                // The message uses the 1-based row number. For example,
					                // rowIndex 4 with printer name P1 gives 第5行导入失败: P1 - followed
					                // by the cause.
					                String errorMsg = String.format("第%d行导入失败: %s - %s", rowIndex + 1, printerName, e.getMessage());
													logger.error(errorMsg, e);
													return new ImportResult(rowIndex, false, errorMsg, printerName);
													}
										} catch (Exception e) {
											// printerName is declared inside the try block and is
											// out of scope here, so a fixed label takes its place.
											// This catch is reached when no connection could be
											// opened or closing it failed.
											String errorMsg = String.format("第%d行导入失败: %s - %s", rowIndex + 1, "获取连接失败", e.getMessage());
											logger.error(errorMsg, e);
											return new ImportResult(rowIndex, false, errorMsg, "获取连接失败");
										}
                });
            }
            
            // 等待线程池完成并收集结果
            for (int i = 0; i < importData.size(); i++) {
				Future<ImportResult> future = null;
				try {
					// take blocks until some task finishes, so results arrive in completion order
					// rather than row order. One take per submitted row collects every result
					// exactly once.
					future = completionService.take();
					ImportResult importResult = future.get();
					
							if (importResult.isSuccess()) {
								successCount++;
							} else {
								failCount++;
								errorMessages.add(importResult.getErrorMessage());
							}
				} catch (Exception e) {
					logger.error("获取任务结果失败", e);
					// Tasks catch their own exceptions, so this catch covers only failures in
					// retrieving a result, such as interruption; each still counts as one failed
					// row.
					failCount++;
					errorMessages.add("获取任务结果失败: " + e.getMessage());
				}
            }
		
		// 设置最终结果
			result.put("success", true);
			result.put("successCount", successCount);
			result.put("failCount", failCount);
			result.put("totalCount", importData.size());
			result.put("errorMessages", errorMessages);
			
			return result;
		}
		
		/**
		 * 导入结果类
		 */
		private static class ImportResult {
			/**
			 * The row index and device name are carried for each row; the collector reads only the
			 * success flag and the error message.
			 */
			private final int rowIndex;
			private final boolean success;
			private final String errorMessage;
			private final String deviceName;
			
			public ImportResult(int rowIndex, boolean success, String errorMessage, String deviceName) {
				this.rowIndex = rowIndex;
				this.success = success;
				this.errorMessage = errorMessage;
				this.deviceName = deviceName;
		}
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getErrorMessage() {
            return errorMessage;
        }
        
        public String getDeviceName() {
            return deviceName;
        }
    }
    
    /**
     * Registers discovered USB printers one row at a time on a single auto-commit connection, so
     * each committed row stays even if a later row fails. Rows with a blank usbSerial, and rows
     * whose serial already has a USB printer, are skipped and counted nowhere; the rest count as
     * success or failure.
     */
    public Map<String, Object> batchCreateUsbDevicesFromDiscover(List<Map<String, String>> importData) {
        Map<String, Object> result = new HashMap<>();
        int successCount = 0;
        int failCount = 0;
        List<String> errorMessages = new ArrayList<>();
        
        if (importData == null || importData.isEmpty()) {
            result.put("success", false);
            result.put("message", "导入数据为空");
            return result;
        }
        
        try (Connection conn = _connection()) {
            // 逐条记录处理，每条记录在错误时单独处理，不影响其他记录
            for (int i = 0; i < importData.size(); i++) {
                Map<String, String> row = importData.get(i);
                int rowIndex = i;
                
                // 从行数据中提取字段
                String serialNumber = row.get("usbSerial");
                String clientSysName = row.get("clientSysName");
                String clientIp = row.get("clientIp");
                String discoverTime = row.get("discoverTime");
                String modelName = row.get("modelName");
                
                // 步骤2：从row前端参数中提取 printerName, location, initMono, initColor, onlineTime
                String printerName = row.get("printerName");
                String location = row.get("location");
                String initMonoStr = row.get("initMono");
                String initColorStr = row.get("initColor");
                String onlineTime = row.get("onlineTime");
                
                // 跳过序列号为空的行
                if (serialNumber == null || serialNumber.trim().isEmpty()) {
                    continue;
                }
                
				OpmClientIntf clientIntf = null;
				// 步骤1.1：以USB序列号为key查询接口信息
				String checkSql = "SELECT port_name FROM t_opm_client_intf WHERE intf_serial = ? limit 1";
				try (PreparedStatement checkPs = conn.prepareStatement(checkSql)) {
					checkPs.setString(1, serialNumber);
					ResultSet rs = checkPs.executeQuery();
					if (rs.next()) {
						clientIntf = new OpmClientIntf();
						String portName  = rs.getString(1);
						clientIntf.setPortName( portName );
					}
				}
                
                try {
                    // 步骤1.2：以USB序列号在打印机表中查询是否存在，如果已存在，跳过（不用再导入数据库）
					String findUsbPrinterSql = "SELECT printer_id FROM t_opm_printer WHERE intf_serial = ? AND printer_type = 'USB' LIMIT 1";
					String existingPrinterId = null;
					try (PreparedStatement checkPs = conn.prepareStatement(findUsbPrinterSql)) {
						checkPs.setString(1, serialNumber.trim());
						try (ResultSet rs = checkPs.executeQuery()) {
							if (rs.next()) {
								existingPrinterId = rs.getString("printer_id");
							}
						}
					}
                    
                    // 如果不存在，则创建新记录
                    if (existingPrinterId == null) {
                        Timestamp now = new Timestamp(System.currentTimeMillis());
                        // 生成printerId（使用SnowflakeIdWorker）
                        String printerId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
						
						// 构建printer_json（USB类型默认配置）
                        String defaultMeterMethod = "COUNTER";
                        String defaultJson = "{" +
                                "\"isMonitor\":true," +
                                "\"isMeter\":true," +
                                "\"snmpV1\":true," +
                                "\"snmpV2\":true," +
                                "\"ipp\":true," +
                                "\"meterMethod\":\"" + defaultMeterMethod + "\"" +
                                "}";
						
						// 步骤3.1：插入 t_opm_printer 表
						// 字段映射：printer_id -> printerId, printer_description -> modelName, printer_type -> USB,
						// printer_name -> printerName(步骤2), place_location -> location(步骤2), ip_address -> clientIp,
						// intf_serial -> serialNumber, model_name -> modelName, make_name -> null, printer_json -> defaultJson,
						// created_time, updated_time, created_by, updated_by
						String insertPrinterSql = "INSERT INTO t_opm_printer " +
                                "(printer_id, printer_description, printer_type, printer_name, place_location, " +
                                "ip_address, intf_serial, model_name, make_name, printer_json, " +
                                "created_time, updated_time, created_by, updated_by) " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						
						try (PreparedStatement ps = conn.prepareStatement(insertPrinterSql)) {
							ps.setString(1, printerId);  // printer_id
							// Both printer_description and model_name get the model name sent by
							// the caller; make_name stays NULL because the discover data carries
							// no manufacturer.
							ps.setString(2, modelName);  // printer_description -> modelName
							ps.setString(3, "USB");     // printer_type
							ps.setString(4, printerName);  // printer_name -> printerName(步骤2)
							ps.setString(5, location);  // place_location -> location(步骤2)
							ps.setString(6, clientIp);  // ip_address
							ps.setString(7, serialNumber.trim());  // intf_serial
							ps.setString(8, modelName);  // model_name
							ps.setString(9, null);  // make_name
							ps.setString(10, defaultJson);
							ps.setTimestamp(11, now);
							ps.setTimestamp(12, now);
							ps.setString(13, "system");
							ps.setString(14, "system");
							ps.executeUpdate();
						}
						
						// 步骤3.2：插入 t_opm_intf 表
						// 字段映射：intf_id -> 生成的节点ID, printer_id -> 步骤3.1生成的printerId,
						// intf_serial -> serialNumber, intf_type -> USB, model_name -> modelName, make_name -> null,
						// client_intf_id -> null, client_sn -> clientSysName, ip_address -> clientIp,
						// port_type -> USB, port_name -> clientIntf.portName, created_time -> now, updated_time -> now,
						// created_by -> system, updated_by -> system
						String insertIntfSql = "INSERT INTO t_opm_intf " +
                                "(intf_id, printer_id, intf_serial, intf_type, model_name, make_name, " +
                                "client_intf_id, client_sn, ip_address, port_type, port_name, " +
                                "created_time, created_by, updated_time, updated_by) " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						
						// 生成intfId（使用SnowflakeIdWorker）
						String intfId = Long.toString(SnowflakeIdWorker.getInstance(0, 0).nextId(), 32);
						
						try (PreparedStatement ps = conn.prepareStatement(insertIntfSql)) {
							ps.setString(1, intfId);  // intf_id
							ps.setString(2, printerId);  // printer_id
							ps.setString(3, serialNumber.trim());  // intf_serial
							ps.setString(4, "USB");  // intf_type -> USB
							ps.setString(5, modelName);  // model_name
							ps.setString(6, null);  // make_name
							// client_intf_id stays NULL and client_sn takes the client system
							// name, so this interface is not tied to a client-reported row the way
							// linkDeviceToIntf ties one.
							ps.setString(7, null);  // client_intf_id
							ps.setString(8, clientSysName);  // client_sn -> clientSysName
							ps.setString(9, clientIp);  // ip_address -> clientIp
							ps.setString(10, "USB");
							ps.setString(11, clientIntf != null ? clientIntf.getPortName() : null);
							ps.setTimestamp(12, now);  // created_time
							ps.setString(13, "system");  // created_by
							ps.setTimestamp(14, now);  // updated_time
							ps.setString(15, "system");  // updated_by
							ps.executeUpdate();
						}

                        // 步骤4：根据 initMono / initColor 设置初始印量（如果存在）
                        Integer initMono = null;
                        Integer initColor = null;
                        if (initMonoStr != null && !initMonoStr.trim().isEmpty()) {
                            try {
                                initMono = Integer.parseInt(initMonoStr.trim());
                            } catch (NumberFormatException e) {
                                // A malformed count is reported in errorMessages but does not fail
                                // the row, and the other count can still be saved.
                                errorMessages.add(String.format("第%d行黑白印量格式错误，已忽略：%s", rowIndex + 1, initMonoStr));
                            }
                        }
                        if (initColorStr != null && !initColorStr.trim().isEmpty()) {
                            try {
                                initColor = Integer.parseInt(initColorStr.trim());
                            } catch (NumberFormatException e) {
                                errorMessages.add(String.format("第%d行彩色印量格式错误，已忽略：%s", rowIndex + 1, initColorStr));
                            }
                        }
                        // Either count alone is enough to save a manual reading; the missing one
                        // is passed as null. A failure here is only logged, and the row still
                        // counts as created.
                        if (initMono != null || initColor != null) {
                            try {
                                ManualMeterRequest meterRequest = new ManualMeterRequest();
                                meterRequest.setPrinterId(printerId);
                                meterRequest.setMono(initMono);
                                meterRequest.setColor(initColor);
                                meterRequest.setRemark("USB批量创建初始印量");
                                opmMeterService.saveManualMeter(meterRequest);
                            } catch (Exception e) {
                                logger.warn("设置初始印量失败: printerId=" + printerId, e);
                                // 不抛出异常，继续处理后续步骤
                            }
                        }

                        // 步骤5：设置上线状态和时间（如果 onlineTime 存在）
                        if (onlineTime != null && !onlineTime.trim().isEmpty()) {
                            try {
                                // onlineTime doubles as the status time, so it should be
                                // yyyy-MM-dd HH:mm:ss, or changeOnlineStatus uses the current time
                                // instead. That call returns failures in a map, so a failed meter
                                // reading leaves the status unchanged and the row still counts as
                                // success.
                                changeOnlineStatus(printerId, 1, "USB批量创建上线", onlineTime.trim());
                            } catch (Exception e) {
                                logger.warn("USB批量创建上线操作失败: printerId=" + printerId, e);
                                // 不抛出异常，继续处理
                    }
                }
						
						// successCount counts only rows that got new printer and interface rows.
						successCount++;
                    } else {
                        // 记录已存在，跳过（不计入失败）
                    }
                } catch (Exception e) {
                    // failCount counts rows whose inserts or checks threw inside this try. The
                    // message names the 1-based row and the serial.
                    failCount++;
                    String errorMsg = String.format("第%d行导入失败: 序列号=%s, 错误=%s", 
                        rowIndex + 1, serialNumber, e.getMessage());
                    logger.error(errorMsg, e);
                    errorMessages.add(errorMsg);
                    // 单条记录失败不影响其他记录，继续处理下一条
        }
            }
        } catch (Exception e) {
            logger.error("USB 批量创建设备失败", e);
            result.put("success", false);
            result.put("message", "USB 批量创建设备失败: " + e.getMessage());
            return result;
        }
        
        result.put("success", true);
        result.put("successCount", successCount);
        result.put("failCount", failCount);
        // totalCount leaves out skipped rows. For example, 5 rows with 1 blank serial, 1 already
        // registered, 1 insert failure and 2 created give success 2, fail 1 and total 3.
        result.put("totalCount", successCount + failCount);
        result.put("errorMessages", errorMessages);
        return result;
    }

    /**
     * Replaces the printer's notify groups by deleting them all and then inserting one valid row
     * per non-blank id. The connection is in auto-commit, so the delete is committed before the
     * inserts run, and a null or empty list simply clears the groups.
     */
    public void savePrinterNotifyGroups(String printerId, List<String> groupIds) {
        try (Connection conn = _connection()) {
            // 1. 删除该打印机所有现有的通讯组关系
            String deleteSql = "DELETE FROM t_opm_printer_notify_group_relation WHERE printer_id = ?";
            try (PreparedStatement ps = conn.prepareStatement(deleteSql)) {
                ps.setString(1, printerId);
                ps.executeUpdate();
            }
            
            // 2. 为每个选中的通讯组插入新记录
            if (groupIds != null && !groupIds.isEmpty()) {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                String insertSql = "INSERT INTO t_opm_printer_notify_group_relation " +
                    "(printer_id, group_id, is_valid, created_time, updated_time) " +
                    "VALUES (?, ?, ?, ?, ?)";
                try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                    for (String groupId : groupIds) {
                        // Blank ids are skipped; no deduplication is done here, so each id given
                        // is inserted.
                        if (StringUtils.isNotBlank(groupId)) {
                            ps.setString(1, printerId);
                            ps.setString(2, groupId);
                            ps.setInt(3, 1); // is_valid = 1
                            ps.setTimestamp(4, now);
                            ps.setTimestamp(5, now);
                            ps.addBatch();
                        }
                    }
                    ps.executeBatch();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("保存打印机通讯组关系失败", e);
        }
    }
    
    /**
     * Returns only rows with is_valid = 1. Errors are logged, and whatever was collected so far,
     * often an empty list, is returned instead of an exception.
     */
    @Override
    public List<String> getPrinterNotifyGroupIds(String printerId) {
        List<String> groupIds = new ArrayList<>();
        try (Connection conn = _connection()) {
            String sql = "SELECT group_id FROM t_opm_printer_notify_group_relation " +
                "WHERE printer_id = ? AND is_valid = 1";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, printerId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        groupIds.add(rs.getString("group_id"));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询打印机通讯组关系失败: " + printerId, e);
        }
        return groupIds;
    }
    
    /**
     * Lists the printer's status history, newest first, each entry with the meter counts recorded
     * alongside it. A blank id returns an empty list without touching the database, and errors are
     * logged and give a partial or empty list.
     */
    public List<java.util.Map<String, Object>> listOnlineStatusHistory(String printerId) {
        List<java.util.Map<String, Object>> list = new ArrayList<>();
        if (StringUtils.isBlank(printerId)) {
            return list;
        }
        try (Connection conn = _connection()) {
            String sql = "SELECT h.printer_name, h.status_time, h.online_status, " +
                "m.origin_mono, m.origin_color, m.adjust_mono, m.adjust_color " +
                "FROM t_opm_printer_status_history h " +
                "LEFT JOIN t_webprinter_opm_meter_history m ON h.meter_id = m.meter_id " +
                "WHERE h.printer_id = ? " +
                "ORDER BY h.status_time DESC";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, printerId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        java.util.Map<String, Object> item = new java.util.HashMap<>();
                        item.put("printerId", printerId);
                        item.put("printerName", rs.getString("printer_name"));
                        item.put("operateTime", rs.getTimestamp("status_time"));
                        item.put("onlineStatus", rs.getInt("online_status"));
                        
                        // 从 meter_history 表获取印量（优先使用原始值，如果没有则使用调整值）
                        Integer originMono = (Integer) rs.getObject("origin_mono");
                        Integer originColor = (Integer) rs.getObject("origin_color");
                        Integer adjustMono = (Integer) rs.getObject("adjust_mono");
                        Integer adjustColor = (Integer) rs.getObject("adjust_color");
                        
                        item.put("originMono", originMono);
                        item.put("originColor", originColor);
                        item.put("adjustMono", adjustMono);
                        item.put("adjustColor", adjustColor);
                        
                        // 优先使用原始值，如果原始值为空则使用调整值
                        item.put("mono", originMono != null ? originMono : adjustMono);
                        item.put("color", originColor != null ? originColor : adjustColor);
                        
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("查询设备上线/下线历史失败: " + printerId, e);
        }
        return list;
    }
    
    /**
     * Stores the flag as 1 or 0. pageClientIntf hides flagged rows unless includeIgnored is set,
     * and a later re-report through updateClientIntf keeps the flag. An unknown id updates nothing
     * and raises no error.
     */
    public void ignoreClientIntf(String clientIntfId, boolean ignored) {
        try (Connection conn = _connection()) {
            String sql = "UPDATE t_opm_client_intf SET is_ignored = ?, updated_time = ? WHERE client_intf_id = ?";
            Timestamp now = new Timestamp(System.currentTimeMillis());
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setInt(1, ignored ? 1 : 0);
                ps.setTimestamp(2, now);
                ps.setString(3, clientIntfId);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            throw new RuntimeException(ignored ? "忽略设备失败" : "取消忽略设备失败", e);
        }
    }

    /**
     * Opens a fresh connection from the data source on each call; callers close it through
     * try-with-resources. Forcing auto-commit on means every method starts in the same mode, and
     * the transactional ones switch it off and back before closing.
     */
    private Connection _connection() throws SQLException {
        DataSource dataSource = dsService.getDataSource();
        Connection connection = dataSource.getConnection();
        connection.setAutoCommit(true);
        return connection;
    }
}
