/*
 * Base for property sources: a subclass supplies raw Properties through doLoadProperties, and
 * loadProperties copies them into a key-to-Value map. getProperties, getData and setProperty then
 * read and change that map. A load builds the whole new map first and swaps it in under this
 * object's lock, so a failed load keeps the old data.
 */
package com.belnonex.webprinter.framework.env.loader;

import com.belnonex.webprinter.framework.env.PropertiesLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public abstract class AbstractPropertiesLoader implements PropertiesLoader
{
	protected String				name;
	
	public void setName(String name)
	{
		this.name=  name;
	}
	
	public String getName()
	{
		return this.name;
	}
	/**
	 * Starts out empty and sorted; each successful load replaces it with a new map.
	 */
	private Map<String, Value>	data	= new TreeMap<String, Value>();

	@Override
	public Properties getProperties()
	{

		Properties p = new Properties();

		Iterator<Map.Entry<String, Value>> iter = this.data.entrySet().iterator();
		while (iter.hasNext())
		{
			java.util.Map.Entry<String, Value> entry = iter.next();

			String key = entry.getKey();
			Value value = entry.getValue();

			p.setProperty(key, value.getValue());
		}

		return p;
	}

	public void loadProperties(Properties initials)
	{

		// load properties and replace the current data

		try
		{
			Map<String, Value> newData = new HashMap<String, Value>();

			// The node id comes from the initial properties and is null when absent.
			String nodeId = initials.getProperty("strato.node.id");

			Properties properties = doLoadProperties(nodeId,initials);

			Iterator<Map.Entry<Object, Object>> iter = properties.entrySet().iterator();

			while (iter.hasNext())
			{
				Map.Entry<Object, Object> entry = iter.next();

				// A non-String key or value throws ClassCastException here; the catch below prints
				// it and leaves the previous data in place.
				String key = (String) entry.getKey();

				String value = (String) entry.getValue();

				newData.put(key, new Value(value));

			}

			synchronized (this)
			{
				this.data = newData;
			}

		} catch (Exception e)
		{
			System.err.println(new StringBuilder("Error loading properties").append(e).toString());
			e.printStackTrace();
		}

	}

	@Override
	public Map<String, Value> getData()
	{
		return this.data;
	}

	@Override
	public void setProperty(String key, String value)
	{
		// A null value deletes the key instead of storing null.
		if (value == null)
		{
			this.data.remove(key);
		} else
		{
			this.data.put(key, new Value(value));
		}
	}
	
	/**
	 * Example: with name "db" and key "url", this reads "strato.env.loader.db.url" from the
	 * initials, or else returns defaultValue.
	 */
	protected final String getInitialProperty(Properties initials,String key,String defaultValue)
	{
		return initials.getProperty(new StringBuilder("strato.env.loader.").append(this.name).append(".").append(key).toString(), defaultValue);
		
	}
	
	
	protected abstract Properties doLoadProperties(String nodeId,Properties initials)throws Exception ;
	

}
