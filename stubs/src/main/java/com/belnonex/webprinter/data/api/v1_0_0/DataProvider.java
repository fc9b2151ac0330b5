/*
 * Stand-in for the platform host's data provider contract (the host is not part of this product): a
 * plugin's lists of choices, by id, for the console's pages.
 */
package com.belnonex.webprinter.data.api.v1_0_0;

import java.util.List;
import java.util.Map;

public interface DataProvider {

	List<String> supportDataIds();

	/**
	 * The choices of a list, each a map of "text" and "value".
	 */
	List<Map<String, String>> getData(String dataId);
}
