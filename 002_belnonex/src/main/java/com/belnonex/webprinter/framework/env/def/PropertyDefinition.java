/*
 * Serializable description of one property: its name, its ConfigItem type, an evaluate flag and a
 * list of references. addReference creates the reference list lazily, and getComment takes its
 * text from the first reference that has one.
 */
package com.belnonex.webprinter.framework.env.def;

import com.belnonex.webprinter.framework.env.annotation.ConfigItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyDefinition implements Serializable
{
	private static final long		serialVersionUID	= -1495507992067762228L;

	private String					name;

	private ConfigItem.Type			type;

	/**
	 * Defaults to true, matching ConfigItem.evaluate.
	 */
	private boolean					evaluate			= true;

	/**
	 * Null until addReference or setReferences is called; the getter returns this list itself.
	 */
	private List<PropertyReference>	references;

	public List<PropertyReference> getReferences()
	{
		return this.references;
	}

	public void setReferences(List<PropertyReference> references)
	{
		this.references = references;
	}

	public boolean isEvaluate()
	{
		return this.evaluate;
	}

	public void setEvaluate(boolean evaluate)
	{
		this.evaluate = evaluate;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ConfigItem.Type getType()
	{
		return this.type;
	}

	public void setType(ConfigItem.Type type)
	{
		this.type = type;
	}

	/**
	 * Synchronized so that concurrent first calls do not each create a list.
	 */
	public synchronized void addReference(PropertyReference ref)
	{
		if (this.references == null)
		{
			this.references = new ArrayList<PropertyReference>();
		}
		this.references.add(ref);
	}

	public synchronized void deleteReference(PropertyReference ref)
	{
		if (this.references != null)
		{
			this.references.remove(ref);
		}
	}

	public String getComment()
	{
		List<PropertyReference> refs = getReferences();
		// Scans in list order and skips null comments; with no list, or no comment at all, the
		// result is the empty string.
		if (refs != null)
		{
			for (PropertyReference ref : refs)
			{
				String comment = ref.getComment();
				if (comment != null)
				{
					return comment;
				}
			}
		}

		return "";
	}
}
