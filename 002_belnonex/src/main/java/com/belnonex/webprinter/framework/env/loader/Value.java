package com.belnonex.webprinter.framework.env.loader;

import java.io.Serializable;

/**
 * A property value as a loader holds it.
 */
public class Value implements Serializable
{
	private static final long	serialVersionUID	= 3591640744405566420L;

	private String				value;

	public Value(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return this.value;
	}
}
