/*
 * Part of the stand-in for the platform host (the host is not part of this product): the schema of
 * the host's endpoint, its table of the clients that have connected to it (one row a client's
 * serial number), which OPM's terminal management reads and deletes from. The host's WDR side
 * writes the rows.
 */
package stubs.platform;

import com.belnonex.webprinter.uniman.api.v1_0_0.IDatabaseSchema;

import java.util.Arrays;
import java.util.List;

public class EndpointSchema implements IDatabaseSchema {

	@Override
	public List<String> getSqlStatmentAtStartup() {
		return Arrays.asList("CREATE TABLE IF NOT EXISTS t_endpoint_connected_client (\n"
				+ "  sn varchar(64) NOT NULL,\n"
				+ "  ip varchar(64) DEFAULT NULL,\n"
				+ "  client_name varchar(255) DEFAULT NULL,\n"
				+ "  os varchar(255) DEFAULT NULL,\n"
				+ "  os_user varchar(255) DEFAULT NULL,\n"
				+ "  cur_version varchar(64) DEFAULT NULL,\n"
				+ "  driver_installed varchar(64) DEFAULT NULL,\n"
				+ "  updated_date datetime DEFAULT NULL,\n"
				+ "  PRIMARY KEY (sn)\n"
				+ ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
	}

	@Override
	public List<String> getSqlStatmentByTime() {
		return null;
	}
}
