/*
 * Part of the stand-in for the platform host (the host is not part of this product): its
 * DataSourceService, the platform's database on MariaDB (MariaDB's JDBC driver), and its schema
 * runner, which the kernel stand-in calls at start with every IDatabaseSchema service.
 * The platform's settings (GlobalEnvironment) name the server, the database and the account:
 * uniman.db.url (jdbc:mariadb://127.0.0.1:3306/), uniman.db.name (webprinter), uniman.db.user
 * (root), uniman.db.password (empty). The database is created where it is missing.
 */
package stubs.platform;

import com.belnonex.logging.v1_0_0.api.Log;
import com.belnonex.logging.v1_0_0.api.LogFactory;
import com.belnonex.webprinter.framework.env.GlobalEnvironment;
import com.belnonex.webprinter.uniman.api.v1_0_0.DataSourceService;
import com.belnonex.webprinter.uniman.api.v1_0_0.IDatabaseSchema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

public class Database implements DataSourceService {

	/**
	 * The schemas' SQL is MySQL 8's; MariaDB lacks this one collation of it.
	 */
	private static final String MYSQL_COLLATION = "utf8mb4_0900_ai_ci";

	/**
	 * MariaDB's collation of the same kind (Unicode collation algorithm, accent and case
	 * insensitive).
	 */
	private static final String MARIADB_COLLATION = "utf8mb4_uca1400_ai_ci";

	private static final Log log = LogFactory.getLog(Database.class);

	private final String server = setting("uniman.db.url", "jdbc:mariadb://127.0.0.1:3306/");

	private final String name = setting("uniman.db.name", "webprinter");

	private final String user = setting("uniman.db.user", "root");

	private final String password = setting("uniman.db.password", "");

	private MariaDbDataSource dataSource;

	private static String setting(String key, String defaultValue) {
		return GlobalEnvironment.getInstance().get(key, defaultValue);
	}

	@Override
	public synchronized DataSource getDataSource() {
		if (dataSource == null) {
			try {
				try (Connection connection = DriverManager.getConnection(server, user, password); Statement statement = connection.createStatement()) {
					statement.execute("CREATE DATABASE IF NOT EXISTS `" + name.replace("`", "``") + "`");
				}
				// Read committed, as OPM's transactions expect: changeOnlineStatus reads, inside its
				// transaction, the meter that another connection has just saved.
				MariaDbDataSource ds = new MariaDbDataSource(server + name + "?transactionIsolation=READ_COMMITTED");
				ds.setUser(user);
				ds.setPassword(password);
				dataSource = ds;
			} catch (SQLException e) {
				throw new IllegalStateException("The platform's database " + name + " at " + server + " is not available", e);
			}
		}
		return dataSource;
	}

	/**
	 * Runs each schema's start statements in their order. They are not repeatable (a second start
	 * finds the tables and columns there), so a statement that fails is logged and the next one
	 * runs.
	 */
	public void runSchemas(List<IDatabaseSchema> schemas) {
		try (Connection connection = getDataSource().getConnection(); Statement statement = connection.createStatement()) {
			for (IDatabaseSchema schema : schemas) {
				int done = 0;
				List<String> sqls = schema.getSqlStatmentAtStartup();
				for (String sql : sqls) {
					try {
						statement.execute(sql.replace(MYSQL_COLLATION, MARIADB_COLLATION));
						done++;
					} catch (SQLException e) {
						log.info("Schema statement of " + schema.getClass().getSimpleName() + " not run: " + e.getMessage());
					}
				}
				log.info("Schema of " + schema.getClass().getName() + ": " + done + " of " + sqls.size() + " statements run");
			}
		} catch (RuntimeException | SQLException e) {
			log.error("The schemas were not run", e);
		}
	}
}
