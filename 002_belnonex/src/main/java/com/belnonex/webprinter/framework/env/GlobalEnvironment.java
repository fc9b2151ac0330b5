package com.belnonex.webprinter.framework.env;

import com.belnonex.webprinter.framework.env.loader.ClassPathResourceLoader;
import com.belnonex.webprinter.framework.env.loader.ConfigFilePropertiesLoader;
import com.belnonex.webprinter.framework.env.loader.SystemLoader;
import com.belnonex.webprinter.framework.env.loader.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The program's settings, read through its loaders. The first loader that holds a key gives the
 * value: SYSTEM (the JVM's system properties as they are at the first call), CONFIG (the settings
 * file in the kernel's configuration directory) and CLASSPATH (the settings that ship with the
 * program). References of the form ${key} in a value are resolved through the same lookup.
 */
public class GlobalEnvironment
{
	/**
	 * The settings file in the configuration directory; the one on the class path has the same
	 * name (ClassPathResourceLoader's default).
	 */
	public static final String			SETTINGS	= "strato_env.properties";

	private static GlobalEnvironment	instance;

	private final List<PropertiesLoader>	loaders;

	GlobalEnvironment(Properties initials, List<PropertiesLoader> loaders)
	{
		this.loaders = new ArrayList<PropertiesLoader>(loaders);
		for (PropertiesLoader loader : this.loaders)
		{
			loader.loadProperties(initials);
		}
	}

	public static synchronized GlobalEnvironment getInstance()
	{
		if (instance == null)
		{
			SystemLoader system = new SystemLoader();
			system.setName(SystemLoader.NAME);
			ConfigFilePropertiesLoader config = new ConfigFilePropertiesLoader();
			config.setName("CONFIG");
			config.setFilename(SETTINGS);
			ClassPathResourceLoader classpath = new ClassPathResourceLoader();
			classpath.setName("CLASSPATH");
			instance = new GlobalEnvironment(new Properties(),
					Arrays.<PropertiesLoader> asList(system, config, classpath));
		}
		return instance;
	}

	/**
	 * The value with its references resolved, or null when no loader holds the key.
	 */
	public String get(String key)
	{
		return get(key, null);
	}

	public String get(String key, String defaultValue)
	{
		String value = lookup(key);
		if (value == null)
		{
			return defaultValue;
		}
		List<String> resolving = new ArrayList<String>();
		resolving.add(key);
		return resolve(value, resolving);
	}

	/**
	 * Replaces each ${key} with its value, itself resolved; a key that no loader holds, or that
	 * refers back to itself, is left as it stands.
	 */
	public String resolveString(String s)
	{
		return resolve(s, new ArrayList<String>());
	}

	private String resolve(String s, List<String> resolving)
	{
		if (s == null || s.indexOf("${") == -1)
		{
			return s;
		}
		StringBuilder buf = new StringBuilder();
		int from = 0;
		int start;
		while ((start = s.indexOf("${", from)) != -1)
		{
			int end = s.indexOf('}', start + 2);
			if (end == -1)
			{
				break;
			}
			String key = s.substring(start + 2, end);
			String value = resolving.contains(key) ? null : lookup(key);
			buf.append(s, from, start);
			if (value == null)
			{
				buf.append(s, start, end + 1);
			} else
			{
				resolving.add(key);
				buf.append(resolve(value, resolving));
				resolving.remove(resolving.size() - 1);
			}
			from = end + 1;
		}
		buf.append(s.substring(from));
		return buf.toString();
	}

	private String lookup(String key)
	{
		for (PropertiesLoader loader : this.loaders)
		{
			Value value = loader.getData().get(key);
			if (value != null)
			{
				return value.getValue();
			}
		}
		return null;
	}
}
