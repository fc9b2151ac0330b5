/*
 * Serves client and printer management data over JDBC as an OSGi service. It pages the
 * connected-client table and marks each client online when the injected session store returns a
 * session for its serial. It lists a client's printer interfaces, with alarm items built from the
 * newest monitor row and from lookup lists fetched from the data provider. It also inserts meter
 * readings in one transaction and deletes client rows. Each method opens its own connection
 * through _connection and turns any SQLException into a logged RuntimeException.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.data.api.v1_0_0.DataProvider;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmClientService;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.SnowflakeIdWorker;
import com.belnonex.webprinter.wdr.api.v1_0_0.WdrSessionStore;
import com.belnonex.webprinter.wdr.model.v1_0_0.PageRespVo;
import com.belnonex.webprinter.wdr.model.v1_0_0.ep.ClientInfo;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientMeter;

import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

@OsgiService
public class OpmClientServiceImpl implements OpmClientService {

    /**
     * Injected logger; every failure path logs here before rethrowing.
     */
    @OsgiWired
    private Log logger;

    /**
     * Holds the DataSource; _connection asks it for the DataSource again on every call.
     */
    @OsgiWired
    private DataSourceService dataSource;

    /**
     * The session store chosen by the id filter; pageClients counts any non-null getBySn result as
     * online.
     */
    @OsgiWired(query = "(id=WdrMemorySessionStore)")
    private WdrSessionStore clientSessionStore;

    /**
     * Supplies lookup lists; getClientPrinters reads "alarmDesc" and "alarmLevelMap", whose items
     * are maps with "value" and "text" keys.
     */
    @OsgiWired(query = "(id=OpmDataProvider)")
    private DataProvider dataProvider;

    /**
     * 分页查询客户端信息，包含在线/离线状态
     */
    public PageRespVo<ClientInfo> pageClients(int pageNo, int pageSize) {
        // Both queries share this connection, which try-with-resources closes on every exit,
        // including exceptions.
        try (Connection conn = _connection()) {
            // Counts the whole table in a separate query; if no row comes back, totalCount stays
            // 0.
            String countSql = "SELECT COUNT(*) FROM t_endpoint_connected_client";
            int totalCount = 0;
            try (PreparedStatement stmt = conn.prepareStatement(countSql);
                 ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    totalCount = rs.getInt(1);
                }
            }

            // Ceiling division with a 1-based pageNo: 25 rows at pageSize 10 gives (25+9)/10 = 3
            // pages, and pageNo 3 gives offset 20.
            int totalPages = (totalCount + pageSize - 1) / pageSize;
            int offset = (pageNo - 1) * pageSize;

            // Most recently updated clients come first, so page contents depend on updated_date
            // order.
            String sql = "SELECT sn, ip, client_name, os, os_user, updated_date, cur_version, driver_installed " +
                    "FROM t_endpoint_connected_client " +
                    "ORDER BY updated_date DESC " +
                    "LIMIT ? OFFSET ?";
            List<ClientInfo> clients = new ArrayList<>();
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, pageSize);
                stmt.setInt(2, offset);
                
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        ClientInfo client = new ClientInfo();
                        client.setSn(rs.getString("sn"));
                        client.setIp(rs.getString("ip"));
                        client.setName(rs.getString("client_name"));
                        client.setOs(rs.getString("os"));
                        client.setOsUser(rs.getString("os_user"));
                        client.setVersion(rs.getString("cur_version"));
                        client.setDriverInstalled(rs.getString("driver_installed"));
                        client.setUpdatedDate(rs.getTimestamp("updated_date"));
                        
                        //从 clientSessionStore 判断客户端状态
                        WdrSessionStore.WdrClientInfo sessionInfo = clientSessionStore.getBySn(client.getSn());
                        if (sessionInfo != null) {
                            client.setStatus(1); // 在线
                        } else {
                            client.setStatus(0); // 离线
                        }
                        
                        clients.add(client);
                    }
                }
            }
            
            PageRespVo<ClientInfo> pageResp = new PageRespVo<>();
            // pageNo and pageSize are echoed back exactly as passed, without clamping.
            pageResp.setCurPageNo(pageNo);
            pageResp.setPageSize(pageSize);
            pageResp.setTotalRow(totalCount);
            pageResp.setTotalPage(totalPages);
            pageResp.setResultList(clients);
            return pageResp;
        } catch (SQLException e) {
            logger.error("分页查询客户端信息失败", e);
            // Wraps the checked SQLException so callers of the interface do not have to declare
            // it.
            throw new RuntimeException("分页查询客户端信息失败", e);
        }
    }

    /**
     * 查询指定客户端的所有打印机列表
     */
    public List<OpmClientIntf> getClientPrinters(String clientSn) {
        // Returned empty when the client has no interface rows.
        List<OpmClientIntf> printers = new ArrayList<>();
        try (Connection conn = _connection()) {
            // Columns are read by name below, so the SELECT * only needs to contain them.
            String sql = "SELECT * FROM t_opm_client_intf WHERE client_sn = ? ORDER BY created_time DESC";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, clientSn);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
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
                        
                        // 查询监控数据，设置告警项
                        String monitorSql = "SELECT monitor_json, alarm_level FROM t_opm_client_intf_monitor " +
                                           "WHERE client_intf_id = ? ORDER BY created_time DESC";
                        try (PreparedStatement monitorStmt = conn.prepareStatement(monitorSql)) {
                            monitorStmt.setString(1, intf.getClientIntfId());
                            try (ResultSet monitorRs = monitorStmt.executeQuery()) {
                                // 将所有监控项收集到一个列表
                                List<String> allMonitorItems = new ArrayList<>();
                                
                                // Only the newest monitor row of this interface is read, since
                                // older rows hold past status. Duplicate codes are kept as
                                // separate alarm items.
                                if (monitorRs.next()) {
                                    String monitorJson = monitorRs.getString("monitor_json");
                                    if (monitorJson != null && !monitorJson.isEmpty()) {
                                        try {
                                            // 解析JSON数组
                                            Gson gson = new Gson();
                                            Type listType = new TypeToken<List<String>>(){}.getType();
                                            // Expects a JSON array of strings; a JSON literal null
                                            // parses to a null list, which is why the null check
                                            // follows.
                                            List<String> monitorList = gson.fromJson(monitorJson, listType);
                                            if (monitorList != null) {
                                                allMonitorItems.addAll(monitorList);
                                            }
                                        } catch (Exception e) {
                                            // A bad JSON value is only logged, so this interface
                                            // is still returned, with no alarm items, and the
                                            // other rows still load.
                                            logger.warn("解析监控JSON失败: " + monitorJson, e);
                                        }
                                    }
                                }
                                

                                // 从数据服务查询告警描述和级别映射
                                Map<String, String> alarmDescMap = new HashMap<>();
                                Map<String, String> alarmLevelMap = new HashMap<>();

                                // 查询告警描述映射
                                List<Map<String, String>> alarmDescData = dataProvider.getData("alarmDesc");
                                for (Map<String, String> item : alarmDescData) {
                                    alarmDescMap.put(item.get("value"), item.get("text"));
                                }

                                // 查询告警级别映射
                                List<Map<String, String>> alarmLevelData = dataProvider.getData("alarmLevelMap");
                                for (Map<String, String> item : alarmLevelData) {
                                    alarmLevelMap.put(item.get("value"), item.get("text"));
                                }

                                // 构建告警项列表（仅包含非Normal状态）
                                List<Map<String, Object>> alarmItems = new ArrayList<>();
                                for (String status : allMonitorItems) {
                                    // Example: ["Normal","A"], where A is in neither map, yields
                                    // one item with code A, desc "正常" and level "NORMAL".
                                    if (status != null && !"Normal".equals(status)) {
                                        Map<String, Object> alarmItem = new HashMap<>();
                                        alarmItem.put("code", status);
                                        alarmItem.put("desc", alarmDescMap.getOrDefault(status, "正常"));
                                        alarmItem.put("level", alarmLevelMap.getOrDefault(status, "NORMAL"));
                                        alarmItems.add(alarmItem);
                                    }
                                }

                                // An empty list is set when there is no monitor row, no valid
                                // JSON, or only Normal codes.
                                intf.setAlarmItems(alarmItems);
                            }
                        }
                        
                        printers.add(intf);
                    }
                }
            }
        } catch (SQLException e) {
            logger.error("查询客户端打印机列表失败: " + clientSn, e);
            throw new RuntimeException("查询客户端打印机列表失败", e);
        }
        return printers;
    }

    /**
     * 批量保存客户端抄表数据
     */
    @Override
    public void batchCreateClientMeters(List<OpmClientMeter> meters) {
        // Null or empty input returns without opening a connection.
        if (meters == null || meters.isEmpty()) {
            return;
        }
        
        String sql = "INSERT INTO t_opm_client_meter (client_meter_id, client_sn, device_name, printer_serial, mono_cnt, color_cnt, created_time, updated_time) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        
        try (Connection conn = _connection()) {
            // Auto-commit is turned off so the whole batch commits or rolls back as one unit.
            conn.setAutoCommit(false);
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (OpmClientMeter meter : meters) {
                    // 检查客户端抄表ID是否为空，为空则生成
                    String clientMeterId = meter.getClientMeterId();
                    // Only blank IDs are replaced. The new ID is written back into the caller's
                    // object and stays there even if the batch later rolls back.
                    if (StringUtils.isBlank(clientMeterId)) {
                        SnowflakeIdWorker idWorker = SnowflakeIdWorker.getInstance(0L, 0L);
                        long nextId = idWorker.nextId();
                        // Radix 32 turns the Snowflake long into a shorter string made of the
                        // digits 0-9 and the letters a-v.
                        clientMeterId = Long.toString(nextId, 32);
                        meter.setClientMeterId(clientMeterId);
                    }
                    
                    stmt.setString(1, meter.getClientMeterId());
                    stmt.setString(2, meter.getClientSn());
                    stmt.setString(3, meter.getDeviceName());
                    stmt.setString(4, meter.getPrinterSerial());
                    stmt.setObject(5, meter.getMonoCnt());
                    stmt.setObject(6, meter.getColorCnt());
                    // A fresh timestamp is taken for each meter, so a meter missing both times
                    // gets the same instant in both columns.
                    Timestamp now = new Timestamp(System.currentTimeMillis());
                    if (meter.getCreatedTime() != null) {
                        // Timestamps are rebuilt from epoch milliseconds, so any Date subtype the
                        // model holds is accepted.
                        stmt.setTimestamp(7, new Timestamp(meter.getCreatedTime().getTime()));
                    } else {
                        stmt.setTimestamp(7, now);
                    }
                    if (meter.getUpdatedTime() != null) {
                        stmt.setTimestamp(8, new Timestamp(meter.getUpdatedTime().getTime()));
                    } else {
                        stmt.setTimestamp(8, now);
                    }
                    stmt.addBatch();
                }
                stmt.executeBatch();
                conn.commit();
            } catch (SQLException e) {
                // Rolls back and rethrows, so the outer catch logs and wraps the error just as it
                // does for connection errors.
                conn.rollback();
                throw e;
            } finally {
                // Restores auto-commit before try-with-resources closes the connection, so the
                // connection is not closed with auto-commit still off.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            logger.error("批量保存客户端抄表数据失败", e);
            throw new RuntimeException("批量保存客户端抄表数据失败", e);
        }
    }

    /**
     * 删除指定客户端
     */
    public void deleteClient(String clientSn) {
        if (StringUtils.isBlank(clientSn)) {
            // A blank SN is rejected before any database access.
            throw new IllegalArgumentException("客户端SN不能为空");
        }

        String sql = "DELETE FROM t_endpoint_connected_client WHERE sn = ?";

        try (Connection conn = _connection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, clientSn);
            int rowsAffected = stmt.executeUpdate();
            // A missing client is logged as a warning rather than treated as an error, so repeated
            // deletes succeed quietly.
            if (rowsAffected == 0) {
                logger.warn("未找到要删除的客户端: " + clientSn);
            } else {
                logger.info("成功删除客户端: " + clientSn);
            }
        } catch (SQLException e) {
            logger.error("删除客户端失败: " + clientSn, e);
            throw new RuntimeException("删除客户端失败", e);
        }
    }

    /**
     * The only place connections are created; callers own and must close them. Forcing auto-commit
     * on makes each statement commit alone unless a method turns it off, as
     * batchCreateClientMeters does.
     */
    private Connection _connection() throws SQLException {
        DataSource ds = this.dataSource.getDataSource();
        Connection conn = ds.getConnection();
        conn.setAutoCommit(true);
        return conn;
    }
}
