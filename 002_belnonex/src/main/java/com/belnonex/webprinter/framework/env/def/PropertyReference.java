package com.belnonex.webprinter.framework.env.def;

import java.io.Serializable;

/**
 * One place that uses a property, with the comment it gives the property.
 */
public class PropertyReference implements Serializable
{
	private static final long	serialVersionUID	= -4190236829811675524L;

	private String				comment;

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}
}
