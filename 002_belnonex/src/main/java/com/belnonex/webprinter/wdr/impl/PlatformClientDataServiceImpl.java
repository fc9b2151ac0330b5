/*
 * Keeps the platform users bound to this device in a local HSQLDB file table, and tells a remote
 * client over the WDR service whenever a binding changes. init opens one connection in auto-commit
 * mode and creates the table, every query then shares that connection, and destroy closes it. save
 * replaces whatever is stored for a platform code: delete reads the old row, removes all rows for
 * that code and sends an unbind, then insert writes the new row under a generated id and
 * onlineBind sends the bind. The data-access methods log SQL errors instead of throwing, so
 * callers get null, zero or an empty list.
 */
package com.belnonex.webprinter.wdr.impl;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.IdService;
import com.belnonex.webprinter.wdr.api.PlatformClientDataService;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.OnlineBindClientWithUserCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.remote.OnlineUnbindClientWithUserCommand;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlatformClientDataServiceImpl implements PlatformClientDataService, BeanLifeCycle {

	/**
	 * Appended to the webprinter directory to form the database file location, and quoted in the
	 * error raised by connection().
	 */
	public static final String LOCAL_PLATFORM_CLIENT_DB = "/data/platform/client/data";
	/**
	 * Set by initDatabase and left null when opening fails; closed by closeDatabase.
	 */
	private Connection conn;
	private static final String TABLE_PLATFORM_CLIENT_USER = "t_platform_client_user";

	/**
	 * Both collaborators are obtained from BeanContext when the instance is constructed, before
	 * init runs.
	 */
	private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);
	private Log logger = LogFactory.getLog(getClass());

	private IdService idService = BeanContext.newInstance(IdService.class);

	@Override
	public void init()
	{
		initDatabase();
	}

	@Override
	public void destroy() {
		closeDatabase();
	}

	private void initDatabase() {
		try {
	        // Loading the driver class registers it with DriverManager so the hsqldb URL below can
	        // be resolved.
	        Class.forName("org.hsqldb.jdbcDriver"); 
	
	        File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
	        // With shutdown=true, HSQLDB shuts the database down when its last connection closes,
	        // so closeDatabase also writes the file out; the password is the identity key.
	        conn = DriverManager.getConnection(
	        		"jdbc:hsqldb:file:" + wpdir + LOCAL_PLATFORM_CLIENT_DB + ";shutdown=true", "sa",
	        		WebprinterIdentity.get().getKey());
	        // Each statement commits on its own, and no method here groups several writes into one
	        // transaction.
	        conn.setAutoCommit(true);
	        
	        StringBuffer sql = new StringBuffer();
	        sql.append("CREATE TABLE IF NOT EXISTS ")
	        	.append(TABLE_PLATFORM_CLIENT_USER)
	        	.append(" (\n");
	        
    		sql.append("id varchar(64) not null ,").append("\n");
    		sql.append("platform_code varchar(50) not null,").append("\n");
        	sql.append("union_id varchar(128) not null,").append("\n");
        	sql.append("open_id varchar(128),").append("\n");
        	sql.append("name varchar(256),").append("\n");
        	sql.append("en_name varchar(256),").append("\n");
        	sql.append("nick_name varchar(256),").append("\n");
        	sql.append("tenant_id  varchar(64),").append("\n");
        	sql.append("avatar  varchar(256),").append("\n");
        	sql.append("updated_date datetime,").append("\n");
    		sql.append("primary key (id), ").append("\n");
    		// The unique rule covers the pair, so one platform code may hold several rows with
    		// different union ids; insert relies on it to reject an exact duplicate.
    		sql.append("unique (platform_code, union_id)").append("\n");
    		sql.append(")");
    		
    		executeSchema(sql.toString());
    		
    		// The leader column is added in a separate step so that an older table gains it; once
    		// the column exists this statement fails, and executeSchema only logs a warning.
    		executeSchema("alter table "+ TABLE_PLATFORM_CLIENT_USER +" ADD COLUMN leader boolean;");
		}
		catch(ClassNotFoundException | SQLException e) {
			// Failures are logged, not thrown, so init returns even if no connection was opened;
			// the calls below then fail as their own SQL errors do.
			logger.error("", e);
		}
	}

	/**
	 * The open connection, or an SQLException when init could not open the database.
	 */
	private Connection connection() throws SQLException {
		if (conn == null) {
			throw new SQLException("database " + LOCAL_PLATFORM_CLIENT_DB + " is not open");
		}
		return conn;
	}

	/**
	 * Runs one DDL statement and logs every error so a failing step does not stop init; if conn is
	 * null, createStatement throws and the outer catch logs that too.
	 */
	private void executeSchema(String sql) {
		try {
			Statement stmt = conn.createStatement();
			try {
				stmt.execute(sql);
			} catch (Exception e) {
				logger.warn(sql+","+e);
			}finally {
				stmt.close();
			}
		} catch (Exception e) {
			logger.warn(e);
		}
		
	}

	private void closeDatabase() {
		if(conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.error("", e);
			}
		}
	}
	
	@Override
	public void insert(PlatformUser user) {
		// union_id is not null in the schema, so a missing union id is stored as the literal
		// "none", and getUser must then be called with "none" to find the row.
		if (user.getUnionId() == null)
			user.setUnionId("none");
		
		String sql = "insert into "+ TABLE_PLATFORM_CLIENT_USER +"(id , " 
				+ "platform_code , " 
				+ "union_id , " 
				+ "open_id , "
				+ "name , " 
				+ "en_name , " 
				+ "nick_name , " 
				+ "tenant_id , " 
				+ "avatar , " 
				+ "updated_date, "
				+"leader "
				+ ")"
				+"values (? , "
				+ "?  ,"
				+ "? , "
				+ "? , "
				+ "? , "
				+ "?  ,"
				+ "? , "
				+ "?  , "
				+ "? , "
				+ "?, "
				+"?)";
		
		// Row id is "PU" plus the snowflake id in hexadecimal; for example, id 255 gives "PUff",
		// and no 64-bit value needs more than 16 hex digits, well within varchar(64).
		String uid = "PU" + Long.toHexString(idService.nextval());
		
		try(PreparedStatement ps = connection().prepareStatement(sql)) {
			ps.setString(1, uid);
			ps.setString(2, user.getPlatformCode());
			ps.setString(3, user.getUnionId());
			ps.setString(4, user.getOpenId());
			ps.setString(5, user.getName());
			ps.setString(6, user.getEnName());
			ps.setString(7, user.getNickName());
			ps.setString(8, user.getTenantId());
			ps.setString(9, user.getAvatar());
			// updated_date records the insert time; list relies on it to decide which row wins for
			// a platform code.
			ps.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.setBoolean(11, user.getLeader());
			
			ps.executeUpdate();
		}
		catch(SQLIntegrityConstraintViolationException scve) {
			logger.warn( "Add  share device, duplicate data", scve);
		}catch (SQLException e) {
			logger.warn("", e);
		}
	}

	/**
	 * Looks up the single row for the pair and returns null when none matches or the query fails;
	 * platform code and union id are copied from the arguments, not from the row.
	 */
	@Override
	public PlatformUser getUser(String platformCode, String unionId) {
		String sql = "select id , "
				+ "platform_code , " + "union_id , " + "open_id , " + "name , " + "en_name , " + "nick_name , "
				+ "tenant_id , " + "avatar, leader " + "from "
				+ TABLE_PLATFORM_CLIENT_USER + " " + "where "
				+ "platform_code = ? and  union_id = ?";
		PlatformUser returnVal = null;
		try(PreparedStatement ps = connection().prepareStatement(sql);) {
			ps.setString(1, platformCode);
			ps.setString(2, unionId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					returnVal = new PlatformUser();
					returnVal.setAvatar(rs.getString("avatar"));
					returnVal.setEnName(rs.getString("en_name"));
					returnVal.setName(rs.getString("name"));
					returnVal.setNickName(rs.getString("nick_name"));
					returnVal.setOpenId(rs.getString("open_id"));
					returnVal.setPlatformCode(platformCode);
					returnVal.setTenantId(rs.getString("tenant_id"));
					returnVal.setUnionId(unionId);
					returnVal.setLeader(rs.getBoolean("leader"));
				}
			} catch (SQLException e) {
				logger.warn("", e);
			}
		} catch (SQLException e) {
			logger.warn("", e);
		}

		return returnVal;
	}
	
	/**
	 * Returns the first row found for the platform code, or null; since uniqueness covers code and
	 * union id together, several rows can match, and with no order by clause the database decides
	 * which comes first.
	 */
	@Override
	public PlatformUser get(String platformCode) {
		String sql = "select id , "
				+ "platform_code , " + "union_id , " + "open_id , " + "name , " + "en_name , " + "nick_name , "
				+ "tenant_id , " + "avatar, leader " + "from "
				+ TABLE_PLATFORM_CLIENT_USER + " " + "where "
				+ "platform_code = ?";
		PlatformUser returnVal = null;
		try(PreparedStatement ps = connection().prepareStatement(sql);) {
			ps.setString(1, platformCode);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					returnVal = new PlatformUser();
					returnVal.setAvatar(rs.getString("avatar"));
					returnVal.setEnName(rs.getString("en_name"));
					returnVal.setName(rs.getString("name"));
					returnVal.setNickName(rs.getString("nick_name"));
					returnVal.setOpenId(rs.getString("open_id"));
					returnVal.setPlatformCode(platformCode);
					returnVal.setTenantId(rs.getString("tenant_id"));
					returnVal.setUnionId(rs.getString("union_id"));
					returnVal.setLeader(rs.getBoolean("leader"));
				}
			} catch (SQLException e) {
				logger.warn("", e);
			}
		} catch (SQLException e) {
			logger.warn("", e);
		}

		return returnVal;
	}

	@Override
	public void save(PlatformUser user) {
		String platformCode = user.getPlatformCode();
		
		// delete clears every row for the code and sends an unbind for the previously stored user,
		// so the bind that follows replaces the old binding instead of adding to it.
		delete(platformCode);
		
		insert(user);
		
		onlineBind(user);
	}

	@Override
	public int delete(String platformCode) {
		// The stored user is read before its rows are removed so the unbind message can carry its
		// data; the unbind is sent whenever a row existed, whether or not the delete succeeded.
		PlatformUser dbUser = get(platformCode);
		
		String sql = "delete from "+ TABLE_PLATFORM_CLIENT_USER +" where "
				+ "platform_code = ?";
		int ret = 0;
		
		try(PreparedStatement ps = connection().prepareStatement(sql)) {
			ps.setString(1, platformCode);
			ret = ps.executeUpdate();
			
		} catch (SQLException e) {
			logger.warn("", e);
		}
		
		if (dbUser != null) {
			onlineUnbind(dbUser);
		}
		
		// Number of rows removed; zero when none matched or the delete failed.
		return ret;
	}

	@Override
	public List<PlatformUser> list() {
		String sql = "select id , "
				+ "platform_code , " + "union_id , " + "open_id , " + "name , " + "en_name , " + "nick_name , "
				+ "tenant_id , " + "avatar  , leader "
				+ "from "+ TABLE_PLATFORM_CLIENT_USER +" order by updated_date asc";
		
		List<PlatformUser> list = new ArrayList<>();
		Map<String, PlatformUser> map = new HashMap<>();
		
		PlatformUser returnVal = null;
		try(PreparedStatement ps = connection().prepareStatement(sql);) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String platformCode = rs.getString("platform_code");
					
					returnVal = new PlatformUser();
					returnVal.setAvatar(rs.getString("avatar"));
					returnVal.setEnName(rs.getString("en_name"));
					returnVal.setName(rs.getString("name"));
					returnVal.setNickName(rs.getString("nick_name"));
					returnVal.setOpenId(rs.getString("open_id"));
					returnVal.setPlatformCode(platformCode);
					returnVal.setTenantId(rs.getString("tenant_id"));
					returnVal.setUnionId(rs.getString("union_id"));
					Boolean isLeader = rs.getBoolean("leader");
					returnVal.setLeader(isLeader);
					
					// Rows arrive oldest first, so a later row for the same platform code
					// overwrites an earlier one: rows for code X written at t1 < t2 leave only the
					// t2 row. The returned order follows the HashMap, not the dates.
					map.put(platformCode, returnVal);
				}
				
				// Without rows the empty list created above is returned.
				if (map.size() > 0) {
					list = new ArrayList<>(map.values());
				}
			} catch (SQLException e) {
				logger.warn("", e);
			}
		} catch (SQLException e) {
			logger.warn("", e);
		}

		return list;
	}

	@Override
	public void onlineBind(PlatformUser user) {
		
		OnlineBindClientWithUserCommand command = new OnlineBindClientWithUserCommand();
		command.setPlatformUser(user);
		command.setSn(WebprinterIdentity.get().getSn());
		
		// Wraps the user and this device's serial number in a request for the fixed client id;
		// onlineUnbind below does the same with the unbind command.
		WdrMessage<OnlineBindClientWithUserCommand> request = WdrMessage.newRequest();
  		request.setBody(command);
  		wdrClientService.sendToClient("Anyprinter_Cloud", request, null);
	}
	
	@Override
	public void onlineUnbind(PlatformUser user) {
		
		OnlineUnbindClientWithUserCommand command = new OnlineUnbindClientWithUserCommand();
		command.setPlatformUser(user);
		command.setSn(WebprinterIdentity.get().getSn());
		
		WdrMessage<OnlineUnbindClientWithUserCommand> request = WdrMessage.newRequest();
  		request.setBody(command);
  		wdrClientService.sendToClient("Anyprinter_Cloud", request, null);
	}
}
