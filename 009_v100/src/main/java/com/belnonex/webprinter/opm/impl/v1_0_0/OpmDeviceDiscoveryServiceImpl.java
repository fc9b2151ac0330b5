/*
 * Runs a background daemon thread that waits one minute, then scans for printers every five
 * minutes and records each one in the t_opm_client_intf table. A scan runs only when the product
 * check for the "opm.meter" and "opm.monitor" features passes. Each distinct address found gets
 * its row, keyed by ip_address, updated with fresh device details if it exists, or else a new row
 * with local host details. Device details come from OpmCommonService.getNetPrinterInfo. init
 * starts the thread, and destroy stops it through the volatile running flag and an interrupt.
 */
package com.belnonex.webprinter.opm.impl.v1_0_0;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.annotation.osgi.v1_0_0.service.OsgiWired;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.webprinter.desktop.api.v1_0_0.DesktopTray;
import com.belnonex.webprinter.license.api.v1_0_0.ProductCheckService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmCommonService;
import com.belnonex.webprinter.opm.api.v1_0_0.OpmService;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.utils.NetworkUtil;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUdpServer;
import com.belnonex.webprinter.utils.v1_0_0.s.SnmpUtils;
import com.belnonex.webprinter.utils.WebprinterIdentity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * OPM设备自动发现任务服务
 * 定期扫描网络中的打印机设备并自动入库
 */
@OsgiService
public class OpmDeviceDiscoveryServiceImpl implements BeanLifeCycle {

    @OsgiWired
    private Log logger;

    @OsgiWired
    private DataSourceService dsService;

    @OsgiWired
    private IdService idService;

    @OsgiWired
    private ProductCheckService productCheckService;

    @OsgiWired
    private DesktopTray desktopTray;

    @OsgiWired
    private OpmService opmService;

    @OsgiWired
    private OpmCommonService opmCommonService;

    /** 运行状态标志 */
    private volatile boolean running = false;

    /** 发现任务线程 */
    private Thread discoveryThread;

    /** 发现间隔时间：5分钟 */
    private static final long DISCOVERY_INTERVAL = 5 * 60 * 1000;

    /** 发现超时时间：30秒 */
    private static final int DISCOVERY_TIMEOUT= 30 * 1000;

    /**
     * Bean初始化方法
     * 启动设备发现任务
     */
    @Override
    public void init() {
        logger.info("初始化设备自动发现服务...");
        // The flag must be set before the thread starts, because the task loop exits at once when
        // it reads false.
        running = true;
        
        // 创建并启动发现线程
        discoveryThread = new Thread(new DiscoveryTask(), "OpmDeviceDiscovery");
        // As a daemon the thread does not keep the JVM alive if destroy is never called.
        discoveryThread.setDaemon(true);
        discoveryThread.start();
        
        logger.info("设备自动发现服务已启动，每5分钟执行一次，超时时间30秒");
    }

    /**
     * Bean销毁方法
     * 停止设备发现任务
     */
    @Override
    public void destroy() {
        logger.info("停止设备自动发现服务...");
        // Clearing the flag alone would only take effect after the current sleep; the interrupt
        // below wakes the thread from Thread.sleep so it exits promptly.
        running = false;
        
        if (discoveryThread != null) {
            discoveryThread.interrupt();
            try {
                // Waits at most 5000 ms; if a scan or database call is still running, destroy
                // returns while the thread may continue until it next checks running.
                discoveryThread.join(5000); // 等待5秒
            } catch (InterruptedException e) {
                logger.warn("等待发现线程结束被中断", e);
            }
        }
        
        logger.info("设备自动发现服务已停止");
    }

    /**
     * 设备发现任务
     */
    private class DiscoveryTask implements Runnable {
        @Override
        public void run() {
            try {
                // The first scan waits one minute after startup; an interrupt during this wait, as
                // destroy sends, ends the task before any scan.
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // Each iteration is one scan followed by a 5-minute sleep; exceptions inside a scan
            // are logged so the loop survives to the next round.
            while (running) {
                try {
                    // 检查产品功能是否启用
                    boolean check = productCheckService.check(Arrays.asList("opm.meter", "opm.monitor"));
                    // When the check returns false, nothing is scanned this round, but the loop
                    // still sleeps and checks again next time.
                    if (check) {
                        logger.info("开始执行设备发现任务...");

                        // 发现打印机IP地址
                        List<String> discoveredIPs = discoverPrinterIPs();

                        if (discoveredIPs != null && !discoveredIPs.isEmpty()) {
                            logger.info(new StringBuilder("发现 ").append(discoveredIPs.size()).append(" 个IP地址，开始处理...").toString());
                            
                            // 去重处理
                            Set<String> uniqueIPs = new HashSet<>(discoveredIPs);
                            // The HashSet drops repeated addresses, so 6 discovered IPs with 2
                            // repeats are processed as 4; iteration order is not the discovery
                            // order.
                            logger.info(new StringBuilder("去重后共有 ").append(uniqueIPs.size()).append(" 个唯一IP地址").toString());
                            
                            int successCount = 0;
                            int failCount = 0;
                            int skipCount = 0;
                            
                            // 处理每个发现的IP地址
                            for (String ip : uniqueIPs) {
                                // Checking the flag per address lets destroy stop a long pass
                                // between devices rather than only between rounds.
                                if (!running) {
                                    break; // 如果服务停止，跳出循环
                                }
                                
                                try {
                                    // processPrinterIP returns false only for blank or loopback
                                    // addresses, which are counted as skipped; any database or
                                    // lookup failure throws and is counted as failed.
                                    if (processPrinterIP(ip)) {
                                        successCount++;
                                    } else {
                                        skipCount++;
                                    }
                                } catch (Exception e) {
                                    failCount++;
                                    logger.warn(new StringBuilder("处理IP ").append(ip).append(" 时出错").toString(), e);
                                }
                            }
                            
                            logger.info(String.format("设备发现任务完成 - 成功: %d, 跳过: %d, 失败: %d", 
                                successCount, skipCount, failCount));
                        } else {
                            logger.info("未发现任何打印机IP地址");
                        }
                    }

                } catch (Exception e) {
                    logger.error("设备发现任务执行出错", e);
                }

                // 等待下次执行
                try {
                    Thread.sleep(DISCOVERY_INTERVAL);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag and breaking ends the task, since an interrupt
                    // during the wait is how destroy stops it.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * 发现打印机IP地址
     * 调用SnmpUtils.lookupAllPrinterIps()方法发现网络中的打印机
     * 
     * @return 发现的打印机IP地址列表，如果发现失败返回空列表
     */
    private List<String> discoverPrinterIPs() {
        try {
            // DISCOVERY_TIMEOUT (30 seconds) is passed as the lookup timeout; a null result or any
            // exception becomes an empty list, so the caller only has to test for empty.
            List<String> ips = SnmpUtils.lookupAllPrinterIps(DISCOVERY_TIMEOUT);
            return ips != null ? ips : new ArrayList<>();
        } catch (Exception e) {
            logger.error("发现打印机IP地址时出错", e);
            return new ArrayList<>();
        }
    }

    /**
     * 处理打印机IP地址
     */
    private boolean processPrinterIP(String ip) {
        // These addresses are never written to the table and are reported to the caller as
        // skipped.
        if(StringUtils.isBlank(ip) || "127.0.0.1".equals(ip)){
            return false;
        }
        // One auto-commit connection serves the existence check and the following write, and
        // try-with-resources closes it on every path.
        try (Connection conn = _connection()) {
            // 检查IP是否已存在
            if (isIPExists(conn, ip)) {
                // 存在，执行更新操作
                logger.debug(new StringBuilder("IP ").append(ip).append(" 已存在，执行更新操作").toString());
                updateClientIntf(conn, ip);
                logger.info(new StringBuilder("成功更新设备 - IP: ").append(ip).toString());
            } else {
                // 不存在，获取打印机信息并入库
                SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(ip);
                insertClientIntf(conn, ip, netPrinterInfo);
                logger.info(new StringBuilder("成功发现并入库设备 - IP: ").append(ip).toString());
            }
            return true;
        } catch (Exception e) {
            logger.error(new StringBuilder("处理打印机IP ").append(ip).append(" 时出错").toString(), e);
            // Errors are logged here and rethrown wrapped, so the caller's loop counts them as
            // failures.
            throw new RuntimeException(new StringBuilder("处理打印机IP失败: ").append(ip).toString(), e);
        }
    }

    /**
     * 检查IP地址是否已存在于数据库中
     *
     * @param conn 数据库连接
     * @param ip 要检查的IP地址
     * @return true表示IP已存在，false表示IP不存在
     * @throws SQLException 数据库操作异常
     */
    private boolean isIPExists(Connection conn, String ip) throws SQLException {
        String sql = "SELECT COUNT(*) FROM t_opm_client_intf WHERE ip_address = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, ip);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // COUNT(*) without GROUP BY yields one row, so any count above zero, including
                    // duplicates, means the address is present.
                    return rs.getInt(1) > 0;
                }
                return false;
            }
        }
    }

    /**
     * 检查打印机序列号是否已存在于数据库中
     *
     * @param conn 数据库连接
     * @param serial 要检查的打印机序列号
     * @return true表示序列号已存在，false表示序列号不存在
     * @throws SQLException 数据库操作异常
     */
    private boolean isSerialExists(Connection conn, String serial) throws SQLException {
        // Same counting pattern as isIPExists, but matched on the intf_serial column.
        String sql = "SELECT COUNT(*) FROM t_opm_client_intf WHERE intf_serial = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, serial);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1) > 0;
                }
                return false;
            }
        }
    }

    /**
     * 执行更新操作
     * 更新更新时间和打印机信息
     *
     * @param conn 数据库连接
     * @param ip 打印机IP地址
     * @throws SQLException 数据库操作异常
     */
    private void updateClientIntf(Connection conn, String ip) throws SQLException {
        // The timestamp is taken before the network lookup, so updated_time marks when the update
        // began, which can be earlier than the write by the lookup's duration.
        Timestamp now = new Timestamp(new Date().getTime());

        // 获取最新的打印机信息
        SnmpUdpServer.NetPrinterInfo netPrinterInfo = opmCommonService.getNetPrinterInfo(ip);

        // 执行更新操作
        String updateSql = "UPDATE t_opm_client_intf SET updated_time = ?, intf_serial = ?, model_name = ?, make_name = ? WHERE ip_address = ?";
        try (PreparedStatement ps = conn.prepareStatement(updateSql)) {
            // Parameter indexes advance with i++, so the setter order must match the column order
            // in the SQL.
            int i = 1;
            ps.setTimestamp(i++, now);
            // When no info is found, serial, model and make are set to null; only updated_time and
            // these three columns change.
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getMacAddress() : null);
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getProduct() : null);
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getManufacturer() : null);
            ps.setString(i++, ip);

            ps.executeUpdate();
        }
    }

    /**
     * 插入新打印机接口信息到数据库
     *
     * @param conn 数据库连接
     * @param ip 打印机IP地址
     * @param netPrinterInfo 获取到的打印机信息
     * @throws SQLException 数据库操作异常
     */
    private void insertClientIntf(Connection conn, String ip, SnmpUdpServer.NetPrinterInfo netPrinterInfo) throws SQLException {
        // 生成主键
        String clientIntfId = Long.toHexString(idService.nextval());
        // Created and updated times share one value, so a new row starts with equal timestamps.
        Timestamp now = new Timestamp(new Date().getTime());

        // 构建插入SQL
        String insertSql = "INSERT INTO t_opm_client_intf (client_intf_id, client_sn, printer_name, driver_name, port_type, port_name, ip_address, intf_serial, model_name, make_name, client_ip, client_sys_os, client_sys_name, client_os_user, intf_type, created_time, updated_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
            int i = 1;
            ps.setString(i++, clientIntfId);
            // client_sn holds this installation's serial from WebprinterIdentity, and the
            // printer's IP fills both port_name and ip_address.
            ps.setString(i++, WebprinterIdentity.get().getSn());
            ps.setString(i++, null); // printerName
            ps.setString(i++, null); // driverName
            ps.setString(i++, "NET"); // portType
            ps.setString(i++, ip); // portName
            ps.setString(i++, ip); // ipAddress
            // intf_serial takes getMacAddress, which holds the serial number when the web page
            // gave one and otherwise the MAC address.
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getMacAddress() : null); // intfSerial
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getProduct() : null); // modelName
            ps.setString(i++, netPrinterInfo != null ? netPrinterInfo.getManufacturer() : null); // makeName

            String localIp = null;
            List<String> ips=null;
            try {
               // A failure listing local addresses is printed to stderr and leaves client_ip null;
               // otherwise the first listed address is used.
               ips= NetworkUtil.getLocalIpAddress();
            } catch (IOException ioe) {
                System.err.println(ioe);
            }

            if(ips!=null && !ips.isEmpty()){
                localIp=ips.get(0);
            }
            ps.setString(i++, localIp); // clientIp
            ps.setString(i++, OSUtil.getOSName()); // clientSysOs
            ps.setString(i++, OSUtil.getHostname()); // clientSysName
            ps.setString(i++, OSUtil.getOSUserName()); // clientOsUser
            ps.setString(i++, "NET"); // intfType (网络打印机)
            ps.setTimestamp(i++, now); // createdTime
            ps.setTimestamp(i++, now); // updatedTime

            ps.executeUpdate();

            // The tray notice appears only after the insert has succeeded and only when printer
            // info was found.
            if(netPrinterInfo!=null){
                desktopTray.trayInfo("发现新设备" + netPrinterInfo.getProduct() + "(" + ip+")");
            }
        }
    }

    /**
     * 获取数据库连接
     *
     * @return 数据库连接
     * @throws SQLException 数据库连接异常
     */
    private Connection _connection() throws java.sql.SQLException {
        DataSource dataSource = dsService.getDataSource();
        Connection connection = dataSource.getConnection();
        // Auto-commit is set explicitly so each update or insert takes effect as soon as it runs,
        // with no commit call needed.
        connection.setAutoCommit(true);
        return connection;
    }
}
