/*
 * Keeps property definitions in an in-memory list and searches it by name; callers get a read-only
 * view, while add and remove change the backing list.
 */
package com.belnonex.webprinter.framework.env.def;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultPropertyDefinitionFactory implements PropertyDefinitionFactory
{
	private List<PropertyDefinition>	definitions	= new ArrayList<PropertyDefinition>();

	@Override
	public List<PropertyDefinition> getAllDefinitions()
	{
		return Collections.unmodifiableList(this.definitions);
	}

	@Override
	public PropertyDefinition getDefinition(String name)
	{
		// The first definition with an equal name wins, so later duplicates are never returned; no
		// match yields null.
		for (PropertyDefinition pd : this.definitions)
		{
			if (pd.getName().equals(name))
			{
				return pd;
			}
		}

		return null;
	}

	public void addDefinition(PropertyDefinition pd)
	{
		this.definitions.add(pd);
	}

	public void removeDefinition(String name)
	{
		// An unknown name gives null here, which then removes nothing unless a null was added.
		PropertyDefinition pd = getDefinition(name);

		removeDefinition(pd);
	}

	public void removeDefinition(PropertyDefinition pd)
	{
		this.definitions.remove(pd);
	}

}
