/*
 * Stand-in for the platform host's data source service (the host is not part of this product): the
 * platform's database, which the OPM services query.
 */
package com.belnonex.webprinter.uniman.api.v1_0_0;

import javax.sql.DataSource;

public interface DataSourceService {

	DataSource getDataSource();
}
