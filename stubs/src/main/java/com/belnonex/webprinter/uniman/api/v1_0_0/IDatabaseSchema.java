/*
 * Stand-in for the platform host's schema contract (the host is not part of this product): a plugin's
 * SQL that the host runs on the platform's database at start, and by time.
 */
package com.belnonex.webprinter.uniman.api.v1_0_0;

import java.util.List;

public interface IDatabaseSchema {

	List<String> getSqlStatmentAtStartup();

	List<String> getSqlStatmentByTime();
}
