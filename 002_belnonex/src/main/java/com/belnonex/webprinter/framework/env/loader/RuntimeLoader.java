/*
 * Always loads an empty set, so each load clears its data; values come only from setProperty, and
 * save keeps nothing.
 */
package com.belnonex.webprinter.framework.env.loader;

import java.util.Properties;

public class RuntimeLoader extends AbstractPropertiesLoader
{
	public static final String NAME="RUNTIME";
	
	@Override
	protected Properties doLoadProperties(String nodeId, Properties initials) throws Exception
	{
		Properties properties = new Properties();

		return properties;
	
	}

	@Override
	public boolean editable()
	{
		return true;
	}

	@Override
	public void save()
	{
		
	}

}
