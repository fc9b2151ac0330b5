/*
 * Looks up all property definitions, or one of them by its name.
 */
package com.belnonex.webprinter.framework.env.def;

import java.util.List;

public interface PropertyDefinitionFactory
{
	List<PropertyDefinition> getAllDefinitions();

	PropertyDefinition getDefinition(String path);
}
