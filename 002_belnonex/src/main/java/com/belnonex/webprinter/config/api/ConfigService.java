/*
 * Contract for setting and reading string settings and fetching cloud settings.
 */
package com.belnonex.webprinter.config.api;

import java.util.Map;

public interface ConfigService {

	public void set(String key, String value, boolean thread);

	public String get(String key, boolean fromCache);

	public Map<String, String> getCloudConfig();

}
