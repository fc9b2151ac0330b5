/*
 * Copies the JVM system properties at each load, so later System.setProperty calls show only after
 * a reload; it reports itself not editable.
 */
package com.belnonex.webprinter.framework.env.loader;

import java.util.Properties;

public class SystemLoader extends AbstractPropertiesLoader {

	public static final String	NAME	= "SYSTEM";

	@Override
	protected Properties doLoadProperties(String nodeId, Properties initials) throws Exception
	{

		return System.getProperties();
	}

	@Override
	public boolean editable()
	{
		return false;
	}

	@Override
	public void save()
	{
	}

}
