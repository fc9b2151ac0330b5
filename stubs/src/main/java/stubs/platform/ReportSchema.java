/*
 * Part of the stand-in for the platform host (the host is not part of this product): the schema of
 * the host's report of print tasks, one row a task that its endpoint handled, which OPM's
 * statistics read. Its columns are those that the statistics' queries name. The host's task
 * handling writes the rows.
 */
package stubs.platform;

import com.belnonex.webprinter.uniman.api.v1_0_0.IDatabaseSchema;

import java.util.Arrays;
import java.util.List;

public class ReportSchema implements IDatabaseSchema {

	@Override
	public List<String> getSqlStatmentAtStartup() {
		return Arrays.asList("CREATE TABLE IF NOT EXISTS t_webprinter_report_task (\n"
				+ "  task_id varchar(64) NOT NULL,\n"
				+ "  task_name varchar(255) DEFAULT NULL,\n"
				+ "  task_status varchar(32) DEFAULT NULL,\n"
				+ "  task_from varchar(64) DEFAULT NULL,\n"
				+ "  device_name varchar(255) DEFAULT NULL,\n"
				+ "  device_alias varchar(255) DEFAULT NULL,\n"
				+ "  device_type varchar(64) DEFAULT NULL,\n"
				+ "  control_sn varchar(64) DEFAULT NULL,\n"
				+ "  connect_sn varchar(64) DEFAULT NULL,\n"
				+ "  connect_os_name varchar(255) DEFAULT NULL,\n"
				+ "  orig_sys_ip varchar(64) DEFAULT NULL,\n"
				+ "  platform_code varchar(64) DEFAULT NULL,\n"
				+ "  open_id varchar(255) DEFAULT NULL,\n"
				+ "  en_name varchar(255) DEFAULT NULL,\n"
				+ "  name varchar(255) DEFAULT NULL,\n"
				+ "  dept_id varchar(64) DEFAULT NULL,\n"
				+ "  created_time datetime DEFAULT NULL,\n"
				+ "  PRIMARY KEY (task_id),\n"
				+ "  KEY idx_created_time (created_time)\n"
				+ ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
	}

	@Override
	public List<String> getSqlStatmentByTime() {
		return null;
	}
}
