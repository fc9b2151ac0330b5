/*
 * Keeps one endpoint record per client IP (serial number, password, endpoint name, connection
 * source and update time) in an embedded HSQLDB file database under the webprinter directory. init
 * opens a single shared connection and creates the table, every lookup and write then goes through
 * connection() on that connection, and destroy closes it. So init must run before any other call.
 * Passwords pass through SelfCipher.enc on the way in and SelfCipher.dec on the way out, so
 * callers only ever see plain text. Every SQL failure is logged rather than thrown, and callers
 * get null, an empty list or no change.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.ClientSettingService;
import com.belnonex.webprinter.wdr.model.v1_0_0.ClientToEndpoint;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.jdbcDriver;

/**
 * Runs as a lifecycle bean: the container's init and destroy calls bound the window in which the
 * query methods work.
 */
public class ClientSettingServiceImpl implements ClientSettingService,BeanLifeCycle {

    /**
     * Appended to the webprinter directory to form the HSQLDB file path, so the database files sit
     * under that directory.
     */
    private static final String DB = "/data/wdr/client/data";

    private Log logger = LogFactory.getLog(getClass());

    private static final String TABLE_CLIENT_CONNECT_ENDPOINT = "t_client_connect_endpoint";

    /**
     * The one connection used by every method. It stays null when init fails, and destroy closes
     * it without setting it back to null.
     */
    private Connection conn;

    @Override
    public void destroy() {
        closeDatabase();
    }

    @Override
    public void init() {
        initDatabase();
    }

    private void initDatabase(){
        try {
            // Loading the HSQLDB driver class registers it with DriverManager before getConnection
            // looks up the jdbc:hsqldb URL.
            Class.forName(jdbcDriver.class.getName());
            File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
            logger.info("wpdir = " + wpdir);
            // The database password is the key from WebprinterIdentity. shutdown=true makes HSQLDB
            // shut the database down when this last connection closes, so closeDatabase is what
            // writes it out cleanly.
            conn = DriverManager.getConnection("jdbc:hsqldb:file:" + wpdir
                    + DB + ";shutdown=true", "sa",
                    WebprinterIdentity.get().getKey());
            // With auto-commit on, each insert, update and delete persists on its own with no
            // explicit commit.
            conn.setAutoCommit(true);

            StringBuffer sql = new StringBuffer();
            // IF NOT EXISTS lets init run against an existing file without touching stored rows.
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CLIENT_CONNECT_ENDPOINT).append("\n");
            sql.append("(").append("\n");
            sql.append("ip varchar(64) not null,").append("\n");
            sql.append("sn varchar(64) not null,").append("\n");
            sql.append("password varchar(255),").append("\n");
            sql.append("endpoint_name varchar(100) not null,").append("\n");
            sql.append("connection_source integer not null, ").append("\n");
            sql.append("updated_date datetime,").append("\n");
            // ip is the key, so each client IP has at most one row; saveEndpoint relies on this to
            // choose between update and insert.
            sql.append("PRIMARY KEY(ip)").append("\n");
            sql.append(")");
            executeSchema(sql.toString());
        } catch (ClassNotFoundException | SQLException e) {
            // Failures are only logged and init still returns; the calls below then fail as
            // their own SQL errors do.
            logger.error("", e);
        }
    }

    /**
     * The open connection, or an SQLException when init could not open the database.
     */
    private Connection connection() throws SQLException {
        if (conn == null) {
            throw new SQLException("database " + DB + " is not open");
        }
        return conn;
    }

    /**
     * Uses conn directly and only logs a warning on any failure, so a schema error does not stop
     * init.
     */
    private void executeSchema(String sql) {
        try {
            Statement stmt = conn.createStatement();
            try {
                stmt.execute(sql);
            }finally {
                stmt.close();
            }
        } catch (Exception e) {
            logger.warn(e);
        }
    }

    private void closeDatabase() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("", e);
            }
        }
    }

    @Override
    public ClientToEndpoint getEndpoint(String ip) {
        ClientToEndpoint endpoint = null;
        String sql = "SELECT sn, ip, password, endpoint_name, connection_source FROM t_client_connect_endpoint where ip = ?";
        ResultSet rs = null;
        try  {
            try (PreparedStatement ps = connection().prepareStatement(sql);){
                ps.setString(1, ip);
                rs = ps.executeQuery();
                if (rs.next()) {
                    endpoint = new ClientToEndpoint();
                    String endpointIp = rs.getString("ip");
                    if (StringUtils.equals(ip, endpointIp)) {
                        endpoint.setSn(rs.getString("sn"));
                        endpoint.setIp(rs.getString("ip"));
                        endpoint.setName(rs.getString("endpoint_name"));
                        endpoint.setConnectSource(rs.getInt("connection_source"));
                        String password = rs.getString("password");
                        if (StringUtils.isNotEmpty(password)) {
                            // Only non-empty values are decrypted; a null or empty stored password
                            // is passed through unchanged.
                            password = SelfCipher.dec(password);
                        }
                        endpoint.setPassword(password);
                    }
                }
            }
        } catch (SQLException e) {
            logger.error("获取客户端连接失败", e);
        } finally {
            // The result set is also closed with its statement; this explicit close is guarded so
            // a second close cannot throw.
            try {
                if (rs != null && !rs.isClosed()) {
                    rs.close();
                }
            } catch (SQLException e) {}
        }
        return endpoint;
    }

    @Override
    public void saveEndpoint(ClientToEndpoint endpoint) {
        String sql = "SELECT sn, ip, password, endpoint_name, connection_source FROM t_client_connect_endpoint where ip = ?";
        ResultSet rs = null;
        boolean isExist = false;
        String oldPassword = "";
        try {
            try (PreparedStatement ps = connection().prepareStatement(sql);){
                ps.setString(1, endpoint.getIp());
                rs = ps.executeQuery();
                isExist = rs.next();
                if(isExist) {
                    // Kept in its stored, encrypted form so the update branch can write it back
                    // unchanged without encrypting it twice.
                    oldPassword = rs.getString("password");
                }
            }
        } catch (SQLException e) {
            logger.error("获取客户端连接失败", e);
        } finally {
            try {
                if (rs != null && !rs.isClosed()) {
                    rs.close();
                }
            } catch (SQLException e) {}
        }
        if (isExist) {
            sql = "update t_client_connect_endpoint set sn=?, "
                    + "password=?, endpoint_name=?, connection_source=?,"
                    + "updated_date=? where ip = ?";
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                ps.setString(1, endpoint.getSn());
                String password = endpoint.getPassword();
                // an empty password keeps the stored (already encrypted) one
                if (StringUtils.isEmpty(password)) {
                    password = oldPassword;
                } else {
                    password = SelfCipher.enc(password);
                }
                ps.setString(2, password);
                ps.setString(3, endpoint.getName());
                ps.setInt(4, endpoint.getConnectSource());
                // updated_date is refreshed on every save; retrieveAll orders by it.
                ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                ps.setString(6, endpoint.getIp());
                ps.executeUpdate();
            } catch (SQLException e) {
                logger.error("更新网关连接失败", e);
            }
        } else {
            sql = "INSERT INTO t_client_connect_endpoint (" + "IP, SN, "
                    + "PASSWORD, ENDPOINT_NAME, CONNECTION_SOURCE, UPDATED_DATE) VALUES "
                    + "(? , ? , ? , ? , ?, ? )";
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                ps.setString(1, endpoint.getIp());
                ps.setString(2, endpoint.getSn());
                String password = endpoint.getPassword();
                // A null or empty password is inserted as given, without encryption, matching the
                // read side, which skips decryption for empty values.
                if (StringUtils.isNotEmpty(password)) {
                    password = SelfCipher.enc(password);
                }
                ps.setString(3, password);
                ps.setString(4, endpoint.getName());
                ps.setInt(5, endpoint.getConnectSource());
                ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            } catch (SQLException e) {
                logger.error("添加网关连接失败", e);
            }
        }
    }

    @Override
    public List<ClientToEndpoint> retrieveAll() {
        List<ClientToEndpoint> list = new ArrayList<ClientToEndpoint>();
        ClientToEndpoint tmp;
        String password;
        String sql = "SELECT sn, ip, password, endpoint_name, connection_source "
                + "FROM t_client_connect_endpoint order by updated_date desc ";
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    tmp = new ClientToEndpoint();
                    tmp.setSn(rs.getString("sn"));
                    tmp.setIp(rs.getString("ip"));
                    password = rs.getString("password");
                    if (StringUtils.isNotEmpty(password)) {
                        password = SelfCipher.dec(password);
                    }
                    tmp.setPassword(password);
                    tmp.setName(rs.getString("endpoint_name"));
                    tmp.setConnectSource(rs.getInt("connection_source"));
                    list.add(tmp);
                }
            }
        } catch (SQLException e) {
            logger.error("获取客户端连接失败", e);
        }
        return list;
    }

    @Override
    public void deleteEndpoint(String ip) {
        String sql = "delete from t_client_connect_endpoint where ip = ?";
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            ps.setString(1, ip);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("获取客户端连接失败", e);
        }
    }
}
