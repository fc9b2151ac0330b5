package com.belnonex.webprinter.framework.env;

import com.belnonex.webprinter.framework.env.loader.Value;

import java.util.Map;
import java.util.Properties;

/**
 * One source of settings for {@link GlobalEnvironment}: it loads its properties, hands them out,
 * and, where it is editable, keeps changes and saves them.
 */
public interface PropertiesLoader
{
	String getName();

	void setName(String name);

	/**
	 * Loads the properties anew; the initial properties tell the loader where to look.
	 */
	void loadProperties(Properties initials);

	Properties getProperties();

	Map<String, Value> getData();

	void setProperty(String key, String value);

	boolean editable();

	void save();
}
