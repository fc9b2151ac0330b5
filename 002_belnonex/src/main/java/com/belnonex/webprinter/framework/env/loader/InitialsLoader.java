/*
 * Serves the Properties given to the constructor and ignores the set passed at load time. It
 * reports itself editable, but save keeps nothing, so edits live only in memory.
 */
package com.belnonex.webprinter.framework.env.loader;

import java.util.Properties;

public class InitialsLoader extends AbstractPropertiesLoader
{

	public static final String	NAME	= "INITIAL";

	private Properties			initials;

	public InitialsLoader(Properties initials)
	{
		this.initials = initials;
	}

	@Override
	protected Properties doLoadProperties(String nodeId, Properties props) throws Exception
	{

		return this.initials;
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
